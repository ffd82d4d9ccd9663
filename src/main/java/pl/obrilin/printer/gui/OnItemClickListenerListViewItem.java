/*
 * Toggles an item when its row is clicked, updates that row's checkbox and keeps the master
 * checkbox in step. If the master is unchecked, it is checked once every item is selected; if it
 * is checked, it is unchecked without touching the items.
 */
package pl.obrilin.printer.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obrilin.printer.R;

public class OnItemClickListenerListViewItem implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageAdapter adapter = (ImageAdapter) parent.getAdapter();
        // The item is changed through adapter.data, the same array the rows are drawn from.
        adapter.data[position].selected = !adapter.data[position].selected;

        TextView textViewItem = (TextView) view.findViewById(R.id.text_item);
        ImageView imageViewItem = (ImageView) view.findViewById(R.id.image_item);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox_item);
        checkbox.setChecked(adapter.data[position].selected);

        // controlling master checkbox:
        // if unchecked, check it once every item is selected,
        // else uncheck it without changing the items
        if (!adapter.checkBoxMaster.isChecked()) {
            boolean allSelected = true;
            for (int i = 0; i < adapter.data.length; i++) {
                ImageItem img = adapter.data[i];
                allSelected = allSelected && img.selected;
            }
            if (allSelected) {
                // Checking the master runs MasterCheckBoxListener with refresh true; it sets every
                // item selected (they already are) and redraws the list.
                adapter.checkBoxMaster.setChecked(true);
            }
        } else {
            // setChecked calls the listener synchronously, so clearing refresh around the call
            // makes MasterCheckBoxListener skip deselecting all items; refresh is restored
            // straight after.
            adapter.refresh = false;
            adapter.checkBoxMaster.setChecked(false);
            adapter.refresh = true;
        }
    }
}
