/*
 * List adapter for the image selection list. Each row shows an ImageItem's name, a preview and a
 * checkbox that mirrors selected. The adapter keeps the same array it hands to ArrayAdapter in
 * data, and the listeners change items directly through it. The checkBoxMaster and refresh fields
 * let those listeners coordinate the select-all checkbox.
 */
package pl.obrilin.printer.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obrilin.printer.R;

public class ImageAdapter extends ArrayAdapter<ImageItem> {
    Context mContext;
    int layoutResourceId;
    ImageItem data[] = null;
    public CheckBox checkBoxMaster;
    /**
     * While this is false, MasterCheckBoxListener ignores master checkbox changes;
     * OnItemClickListenerListViewItem clears it briefly while unchecking the master.
     */
    public boolean refresh = true;

    public ImageAdapter(Context mContext, int layoutResourceId, ImageItem[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // mContext must be an Activity because of this cast; a row is inflated only when no
            // recycled view is offered.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

        }

        ImageItem objectItem = data[position];
        TextView textViewItem = (TextView) row.findViewById(R.id.text_item);
        textViewItem.setText(objectItem.id);
        ImageView imageViewItem = (ImageView) row.findViewById(R.id.image_item);
        // The tag records which item the row currently shows; ImageLoadTask compares it before
        // setting a bitmap, so a recycled row does not get another item's preview.
        imageViewItem.setTag(objectItem);

        if (objectItem.bitmap != null) {
            imageViewItem.setImageBitmap(objectItem.bitmap);
        } else {
            // Until a load finishes and caches bitmap, each getView call for this item starts
            // another background load.
            objectItem.showBitmap(mContext, imageViewItem);
        }
        CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox_item);
        checkbox.setChecked(objectItem.selected);

        return row;

    }

    public void setImage() {
    }

}
