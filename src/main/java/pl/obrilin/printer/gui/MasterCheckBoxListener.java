/*
 * Applies the master checkbox state to every item and then asks the adapter to redraw the rows.
 * Changes that arrive while adapter.refresh is false are ignored, so a row click can uncheck the
 * master without clearing every selection.
 */
package pl.obrilin.printer.gui;

import android.widget.CompoundButton;

public class MasterCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    public ImageAdapter adapter;
    
    
    public MasterCheckBoxListener(ImageAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    // check master checkbox
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.refresh) {
            for(int i =0; i<adapter.data.length ; i++){
                ImageItem img = adapter.data[i];
                img.selected = isChecked;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
