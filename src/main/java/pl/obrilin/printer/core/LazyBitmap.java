/*
 * Holds a bitmap for later retrieval; the protected constructor leaves it null for subclasses to
 * fill.
 */
package pl.obrilin.printer.core;

import android.graphics.Bitmap;

public class LazyBitmap {
	Bitmap bitmap = null;
	protected LazyBitmap() {
	}
	public LazyBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	};
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
