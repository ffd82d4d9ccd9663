/*
 * Builds a thumbnail for a PDF page in the background, reading the item set on the task rather
 * than params.
 */
package pl.obrilin.printer.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;

import pl.obrilin.printer.graphics.BitmapUtil;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.gui.ImageLoadTask;

public class PDFImageLoadTask extends ImageLoadTask {

	@Override
	protected Bitmap doInBackground(ImageItem... params) {
		prefs = imageItem.prefs;
		PDFImageItem pdfItem = (PDFImageItem) imageItem;
		PointF pageSize = pdfItem.mCore.getPageSize(pdfItem.page);

		final int reqHeight = BitmapUtil.getHeight((int)pageSize.x, (int)pageSize.y, width);
		// The page is drawn whole at its own size, then scaled to the requested width with a
		// height BitmapUtil.getHeight derives from the page size.
		Bitmap bm = Bitmap.createBitmap((int)pageSize.x, (int)pageSize.y, Bitmap.Config.ARGB_8888);
		MuPDFCore.Cookie cookie = pdfItem.mCore.new Cookie(); 		
		pdfItem.mCore.drawPage(bm, pdfItem.page, (int)pageSize.x, (int)pageSize.y, 0, 0, (int)pageSize.x, (int)pageSize.y, cookie);
		cookie.destroy();

		Bitmap bitmap = Bitmap.createScaledBitmap(bm, width, reqHeight, true);
		bitmap = BitmapUtil.blur(context, bitmap, prefs.blurRadius);

		// With realPreview on, the thumbnail passes through optional dithering, then grayscale and
		// black-and-white thresholding.
		if(prefs.realPreview){
			if(prefs.dither){
				bitmap = BitmapUtil.getDitheredBitmap(bitmap, prefs);
			}
			bitmap = BitmapUtil.getGrayscaleBitmap(bitmap);
			bitmap = BitmapUtil.getBlackAndWhiteBitmap(bitmap, prefs.treshold);
		}

		return bitmap;
	} 

}
