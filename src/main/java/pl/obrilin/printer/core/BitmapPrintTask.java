/*
 * Collects one background conversion task per added bitmap and prints them as one job. isReady
 * stays false until every sub-task reports completed, then latches true. print then sends each
 * sub-task's output to the device in the order the bitmaps were added, followed by this task's own
 * out stream.
 */
package pl.obrilin.printer.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import pl.obrilin.printer.devices.AbstractPrinter;

public class BitmapPrintTask  extends PrintTask {
	
	public ArrayList<PrepareImageOutAsyncTask> subTasks =  new ArrayList<PrepareImageOutAsyncTask>();
	private LazyBitmap bitmap;
	private boolean completed = false;
	
	public BitmapPrintTask() {
	};
	public BitmapPrintTask(AbstractPrinter printer, Writable device) {
		this.printer = printer;
		this.device = device;
	};
	
	@Override
	public ByteArrayOutputStream getOut() {
		return new ByteArrayOutputStream();
	}

	@Override
	public boolean isReady() {
		
		if(!completed) {
			for (PrepareImageOutAsyncTask prepareImageOutAsyncTask : subTasks) {
				if (!prepareImageOutAsyncTask.completed) {
					return false;
				}
			}
			completed = true;
		}
		return true;
	}
	@Override
	public void print() {
		for (PrepareImageOutAsyncTask prepareImageOutAsyncTask : subTasks) {
			printer.sendCommands(device,prepareImageOutAsyncTask.out);
		}
		printer.sendCommands(device, this.out);
	}
	public void addBitmap(LazyBitmap bit) {
		PrepareImageOutAsyncTask t = new PrepareImageOutAsyncTask();
		subTasks.add(t);
		// taskId is the 1-based position in subTasks, so the third bitmap added gets 3.
		t.taskId = subTasks.size();
		t.parentTask = this;
		t.bitmap = bit;
	};

}
