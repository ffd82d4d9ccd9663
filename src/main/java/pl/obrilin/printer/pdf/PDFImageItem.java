/*
 * Represents one PDF page and renders it for printing in horizontal strips, so that no single
 * bitmap exceeds a fixed pixel budget. getPartsCount and getBitmap derive the same width, strip
 * height and total height from the prefs and the page size, so each part index from the first is
 * valid for the second. getPrintTask wraps each index in a lazy bitmap that calls getBitmap later,
 * while showBitmap renders thumbnails separately.
 */
package pl.obrilin.printer.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFCore;

import pl.obrilin.printer.core.BitmapPrintTask;
import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.Writable;
import pl.obrilin.printer.devices.AbstractPrinter;
import pl.obrilin.printer.graphics.BitmapUtil;
import pl.obrilin.printer.gui.ImageItem;

public class PDFImageItem extends ImageItem {

	public MuPDFCore mCore;
	public int page;
	/**
	 * Pixel budget per strip: at four bytes per ARGB_8888 pixel this is about 7.2 MB.
	 */
	private static final int MAX_MEM = 1800000;
	private float minQuality = 0.1f;
	public PDFImageItem(String id, Boolean selected, MuPDFCore mCore, int page, Prefs prefs) {
		super(id, selected, prefs);

		this.mCore = mCore;
		this.page = page;

	}

	@Override
	public void showBitmap(Context mContext, ImageView imageViewItem) {
		// Thumbnails are 300 pixels wide, and the thread pool lets several load at once.
		PDFImageLoadTask task = new PDFImageLoadTask();
		task.context = mContext;
		task.height = -1;
		task.width = 300;
		task.setImageView(imageViewItem);
		task.imageItem = this;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	public int getPartsCount() {
		float quality = prefs.pdfQuality;
		if(quality<minQuality){
			quality = minQuality;
		}
		final int reqWidth = (int) (prefs.maxHeight*quality);
		final int partHeight = MAX_MEM/reqWidth;

		PointF pageSize = mCore.getPageSize(page);
		final int reqHeight = BitmapUtil.getHeight((int)pageSize.x, (int)pageSize.y, reqWidth);

		// Ceiling division: a width of 300 gives strips of 6000 rows, so a 13000-row page needs 2
		// full strips plus a remainder, giving 3.
		final int partsNumber = (reqHeight / partHeight);		
		if(partsNumber*partHeight<reqHeight){
			return partsNumber+1;
		}else{
			return partsNumber;
		}
	}
	
	public Bitmap getBitmap(Context mContext, int part) {
		float quality = prefs.pdfQuality;
		if(quality<minQuality){
			quality = minQuality;
		}
		final int reqWidth = (int) (prefs.maxHeight*quality);
		final int partHeight = MAX_MEM/reqWidth;

		PointF pageSize = mCore.getPageSize(page);
		final int reqHeight = BitmapUtil.getHeight((int)pageSize.x, (int)pageSize.y, reqWidth);

		int tempPartHeight = partHeight;
		// Only the last strip can be shorter: part 2 of that 13000-row page gets 13000 - 12000 =
		// 1000 rows.
		if(reqHeight-part*partHeight<partHeight){
			tempPartHeight = reqHeight-part*partHeight;
		}
		Bitmap bm = Bitmap.createBitmap(reqWidth, tempPartHeight, Bitmap.Config.ARGB_8888);
		MuPDFCore.Cookie cookie = mCore.new Cookie(); 		
		// The page is laid out at reqWidth by reqHeight, and only the strip starting at row
		// part*partHeight is drawn into bm.
		mCore.drawPage(bm, page, reqWidth, reqHeight, 0, part*partHeight, reqWidth, tempPartHeight, cookie);
		cookie.destroy();
		return bm;
	}

	public BitmapPrintTask getPrintTask(Context context, AbstractPrinter printer, Writable device){
		int partsCount = getPartsCount();
		BitmapPrintTask task = new BitmapPrintTask(printer, device);
		for(int k = 0; k<partsCount; k++){
			task.addBitmap(new PDFLazyBitmap(context, this, k));
		}
		return task;
	}
}
