/*
 * Holds print tasks in a bounded queue and drains them on a consumer thread. start connects the
 * printer and launches the consumer only if connectPrinter returns true; the producer then offers
 * tasks and sets tasksInserted. On each pass the consumer starts bitmap preparation subtasks, then
 * prints the head task once the service is connected and the task is ready. When the queue is
 * empty after insertion, it reports completion and disconnects unless text mode is on.
 */
package pl.obrilin.printer.core;

import android.os.AsyncTask;

import java.util.concurrent.ArrayBlockingQueue;

public class PrintQueue extends ArrayBlockingQueue<PrintTask> {
	private static final long serialVersionUID = -3653311881867688858L;
	public static int maxRunning = 4;
	public static int runningCount = 0;
	public static int sendCommands = 0;
	public static int maxSendCommands = 4;

	private PrintManager manager;

	PrintConsumer consumer = null;

	/**
	 * Set by the producer after its last offer, so the consumer can tell a finished queue from one
	 * still being filled.
	 */
	public volatile boolean tasksInserted = false;

	public PrintQueue(int size, PrintManager manager) {
		super(size);
		this.manager = manager;
	}

	public void start() {
		if (manager.connectPrinter()) {
			consumer = new PrintConsumer(this);
			Thread t = new Thread(consumer);
			t.start();
		}
	}
	
	/**
	 * Stops the consumer loop at its next check and closes the connection.
	 */
	public void cancel() {
		consumer.cancel();
		this.manager.disconnectPrinter();
	}
	
	class PrintConsumer implements Runnable {

		private final PrintQueue queue;
		private volatile boolean isRunning = true; 

		PrintConsumer(PrintQueue q) {
			queue = q;
		}

		/**
		 * Loops without blocking or sleeping, rechecking subtasks and the connection state on
		 * every pass until isRunning is cleared.
		 */
		public void run() {
			while (isRunning) {
				// start preparing queued bitmaps, limited by maxRunning
				for (PrintTask task : queue) {
					if (task instanceof BitmapPrintTask) {
						BitmapPrintTask pt = (BitmapPrintTask) task;
						for (PrepareImageOutAsyncTask subTask : pt.subTasks) {
							if (!subTask.isStarted
									&& runningCount < maxRunning) {
								subTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										subTask.bitmap);

							}
						}
					}
				}
				if (PrintQueue.this.manager.mBluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
					// Read before the queue, so an empty queue seen after it really is the end.
					boolean inserted = tasksInserted;
					PrintTask task = queue.peek();
					if (null != task) {
						// A task that is not ready stays at the head, so the tasks behind it wait
						// and print order is kept.
						if (task.isReady()) {
							consume(queue.poll());
						}
					} else {
						if (inserted) {
							manager.handler
									.sendEmptyMessage(PrintManager.MESSAGE_TASK_COMPLETED);
							if (!PrintQueue.this.manager.textMode) {
								PrintQueue.this.manager.disconnectPrinter();
							}
							// This is the only way the loop ends apart from cancel.
							isRunning = false;
							
						}
					}
				}
			}
		}

		void consume(PrintTask task) {
			if (task.isReady()) {
				task.print();
			}
		}
		
		void cancel() {
			isRunning = false;
		}
	}
}
