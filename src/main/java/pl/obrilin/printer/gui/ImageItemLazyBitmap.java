/*
 * Defers decoding an ImageItem's image until getBitmap is called, using the context, width and
 * height captured at construction. Each call decodes again and nothing is cached.
 */
package pl.obrilin.printer.gui;

import android.content.Context;
import android.graphics.Bitmap;

import pl.obrilin.printer.core.LazyBitmap;

public class ImageItemLazyBitmap extends LazyBitmap {
    private ImageItem imageItem;
    private int width ;
    private int height;
    private Context context;
    
    public ImageItemLazyBitmap(Context context,ImageItem imageItem,int width,int height){
        this.imageItem = imageItem;
        this.width=width;
        this.height=height;
        this.context = context;
    }

    @Override
    public Bitmap getBitmap() {        
        return imageItem.getBitmap(context, width, height);
    }

}
