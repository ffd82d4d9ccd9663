/*
 * Converts one bitmap to printer output off the UI thread for a BitmapPrintTask. The pre- and
 * post-execute callbacks run on the UI thread and keep PrintQueue.runningCount at the number of
 * running conversions. The post-execute callback also sets completed and out, which the parent's
 * isReady and print read.
 */
package pl.obrilin.printer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

public class PrepareImageOutAsyncTask extends AsyncTask<LazyBitmap, Integer, ByteArrayOutputStream> {

	public BitmapPrintTask parentTask;
	public PrintManagerHandler handler;
	public Context context;
	public LazyBitmap bitmap;
	public Boolean completed = false;
	public int taskId = 0;
	public ByteArrayOutputStream out = null;
	public boolean isStarted = false;

	public PrepareImageOutAsyncTask() {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// can use UI thread here
	@Override
	protected void onPreExecute() {
		PrintQueue.runningCount++;
		isStarted = true;
	    super.onPreExecute();
	}

	// can use UI thread here
	@Override
	protected void onPostExecute(ByteArrayOutputStream result) {
		PrintQueue.runningCount--;
		completed = true;
		out = result;
	    super.onPostExecute(result);
	}

	// automatically done on worker thread (separate from UI thread)
    @Override
    protected ByteArrayOutputStream doInBackground(LazyBitmap... params) {
    	
		ByteArrayOutputStream out = null;
		try {
			// The image comes from the bitmap field, not from the execute arguments, and a
			// successful conversion recycles it, so it cannot be drawn again. After a
			// PrinterException, out stays null, yet the task still completes.
			Bitmap bit = bitmap.getBitmap();
			out = this.parentTask.printer.getOutFromBitmap(bit);
			bit.recycle();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
		return out;
    }
}
