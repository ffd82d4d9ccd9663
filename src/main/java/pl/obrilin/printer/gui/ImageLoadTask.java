/*
 * Decodes a list preview in the background. doInBackground decodes the item's image at the
 * requested size and blurs it. When realPreview is set, it also dithers if enabled and applies the
 * black-and-white threshold, as VLine_112 does. On the UI thread, onPostExecute caches the result
 * in the item and shows it if the ImageView still belongs to that item. The caller must set the
 * context, imageItem, width, height and image view fields before execute.
 */
package pl.obrilin.printer.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.graphics.BitmapUtil;

public class ImageLoadTask extends AsyncTask<ImageItem, Integer, Bitmap> {
    /**
     * A weak reference lets the row's view be garbage-collected while decoding runs.
     */
    protected WeakReference<ImageView> imageViewReference = null; // using weak
    // reference
    public Context context;
    public Prefs prefs;
    public ImageItem imageItem;
    public int width ;
    public int height;

    @Override
    protected Bitmap doInBackground(ImageItem... params) {
        
        // The prefs field is replaced with the item's own Prefs, whatever the caller assigned.
        this.prefs = imageItem.prefs;
        Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromURI(context, imageItem.path, width, height);
        // Unlike VLine_112, a blur failure is not caught here, so it ends the background work with
        // an exception.
        bitmap = BitmapUtil.blur(context, bitmap, prefs.blurRadius);

        if (prefs.realPreview) {
            if (prefs.dither) {
                bitmap = BitmapUtil.getDitheredBitmap(bitmap, prefs);
            }
            // This preview skips the grayscale step that VLine_112 applies before thresholding.
            bitmap = BitmapUtil.getBlackAndWhiteBitmap(bitmap, prefs.treshold);
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap bitmap) {

        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = getImageView();
            // A row view reused for another item meanwhile keeps that item's preview.
            if (imageView != null && imageView.getTag() == imageItem) {
                imageView.setImageBitmap(bitmap);
            }
            // The item caches the preview even when the view is gone or shows another item, so a
            // later getView can use it at once.
            imageItem.bitmap = bitmap;
        }
    }

    public ImageView getImageView() {
        return imageViewReference.get();
    }

    public void setImageView(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

}
