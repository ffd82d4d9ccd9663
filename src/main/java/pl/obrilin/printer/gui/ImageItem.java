/*
 * One image in the selection list. It holds a display name, a selected flag, a source Uri and the
 * Prefs used for its preview. showBitmap starts a background preview load 300 wide, and the task
 * caches the result in bitmap. getPrintTask wraps the item in a BitmapPrintTask whose bitmap is
 * decoded only when the print task asks for it, at the printer's size limits.
 */
package pl.obrilin.printer.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import pl.obrilin.printer.core.BitmapPrintTask;
import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrintTask;
import pl.obrilin.printer.core.Writable;
import pl.obrilin.printer.devices.AbstractPrinter;
import pl.obrilin.printer.graphics.BitmapUtil;

public class ImageItem {
    public ImageItem(String id, Boolean selected, Uri path, Prefs prefs) {
        super();
        this.id = id;
        this.selected = selected;
        this.path = path;
        this.prefs = prefs;
    }

    /**
     * This constructor leaves path null, and both getBitmap and the preview loader decode from
     * path.
     */
    public ImageItem(String id, Boolean selected, Prefs prefs) {
        super();
        this.id = id;
        this.selected = selected;
        this.prefs = prefs;
    }

    public String id;
    public Boolean selected;
    public Uri path;
    /**
     * Holds only the cached preview from ImageLoadTask; getBitmap decodes a new bitmap on every
     * call and never reads or writes this field.
     */
    public Bitmap bitmap;
    public ImageLoadTask loader = null;
    public Prefs prefs;

    public Bitmap getBitmap(Context mContext, int width, int heigth) {
        Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromURI(mContext, path, width, heigth);
        return bitmap;
    }

    public int numberOfParts = 1;

    public void showBitmap(Context mContext, ImageView imageViewItem) {

        ImageLoadTask task = new ImageLoadTask();
        task.context = mContext;
        task.height = -1;
        // The preview is requested at width 300 with height -1, and both values go to
        // decodeSampledBitmapFromURI.
        task.width = 300;
        task.setImageView(imageViewItem);
        task.imageItem = this;
        task.prefs = prefs;
        // The thread-pool executor lets several rows decode at the same time; the task reads its
        // item from the imageItem field.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    // return single PrintTask with selected prefs
    public PrintTask getPrintTask(Context context, AbstractPrinter printer, Writable writable) {

        BitmapPrintTask bitmapTask = new BitmapPrintTask(printer, writable);
        // The lazy wrapper delays decoding until printing, using the printer's getMaxWidth() and
        // getMaxHeight() as the decode size.
        bitmapTask.addBitmap(new ImageItemLazyBitmap(context, this, printer.getMaxWidth(), printer.getMaxHeight()));
        return bitmapTask;
    }
}
