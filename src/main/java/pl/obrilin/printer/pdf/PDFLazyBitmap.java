/*
 * Defers rendering of one strip of a PDF page until getBitmap is called; each call renders the
 * strip again through the item, and nothing is cached.
 */
package pl.obrilin.printer.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import pl.obrilin.printer.core.LazyBitmap;

public class PDFLazyBitmap extends LazyBitmap {

	private PDFImageItem imageItem;
	private int partNumber;
	private Context context;
	private int width;
	private int height;
	
	public PDFLazyBitmap(Context context, PDFImageItem imageItem, int partNumber){
		super();
		this.imageItem = imageItem;
		this.partNumber = partNumber;
		this.context = context;
	}
	
	public Bitmap getBitmap() {
		Bitmap bitmap = imageItem.getBitmap(context, partNumber);
		return bitmap;
	}
}
