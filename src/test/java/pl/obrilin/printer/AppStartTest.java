/*
 * Checks how PrinterActivity starts. Started with nothing shared, it shows the settings fragment
 * and a lone Print menu item. Started with shared PNG files from TestImages in the inherited tmp
 * folder, it shows a grid of ImageItems, each selected. Phone.start launches the activity, and
 * Phone.idleUntil waits for the work that fills the grid. The last test checks that cell clicks
 * toggle single items and that the master checkbox and the items stay in step both ways.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

import pl.obrilin.printer.gui.AppPreferences;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;

/** The two ways the app starts, and selecting what is shared. */
public class AppStartTest extends PairedPhone {

    /**
     * Reads the ImageItem from the adapter rather than from the views, so it works for any
     * position the adapter holds.
     */
    static ImageItem item(GridView grid, int position) {
        return (ImageItem) grid.getAdapter().getItem(position);
    }

    @Test
    public void nothingSharedShowsTheSettingsWithOnlyPrint() {
        PrinterActivity activity = Phone.start();

        // With no grid, the settings fragment fills the content view.
        assertNull(activity.findViewById(R.id.gridView_item));
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof AppPreferences.PrefsFragment);
        assertEquals("[Print]", Phone.visibleMenu(activity).toString());
    }

    @Test
    public void oneSharedImageShowsCheckedWithItsPreview() throws Exception {
        File image = TestImages.file(tmp.getRoot(), "one.png", TestImages.half());
        PrinterActivity activity = Phone.start(image);
        GridView grid = (GridView) activity.findViewById(R.id.gridView_item);

        // Previews arrive later; this waits up to 10000 ms for the first item's bitmap and fails
        // if it never comes.
        assertTrue(Phone.idleUntil(() -> item(grid, 0).bitmap != null, 10000));
        assertEquals(1, grid.getAdapter().getCount());
        // Ids are "image " plus the 1-based position, as "image 3" for the third file below.
        assertEquals("image 1", item(grid, 0).id);
        assertTrue(item(grid, 0).selected);
        ImageView preview = (ImageView) grid.getChildAt(0).findViewById(R.id.image_item);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The two pixels checked come from the half() test image and show it drawn through to the
        // preview.
        assertEquals(Color.BLACK, shown.getPixel(0, 0));
        assertEquals(Color.WHITE, shown.getPixel(415, 99));
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox_item)).isChecked());
        // Three menu items here, against only Print when nothing is shared.
        assertEquals(3, Phone.visibleMenu(activity).size());
    }

    @Test
    public void cellsAndTheMasterBoxSelect() throws Exception {
        File a = TestImages.file(tmp.getRoot(), "a.png", TestImages.half());
        File b = TestImages.file(tmp.getRoot(), "b.png", TestImages.half());
        File c = TestImages.file(tmp.getRoot(), "c.png", TestImages.half());
        PrinterActivity activity = Phone.start(a, b, c);
        GridView grid = (GridView) activity.findViewById(R.id.gridView_item);
        CheckBox master = (CheckBox) activity.findViewById(R.id.checkBox_master);
        // Waits until all three cells are laid out, because getChildAt is used on them below.
        Phone.idleUntil(() -> grid.getChildCount() == 3, 10000);
        assertEquals("image 3", item(grid, 2).id);

        // Clicking the second cell unselects only that item, and the master box clears because not
        // all are selected.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertFalse(item(grid, 1).selected);
        assertTrue(item(grid, 0).selected);
        assertFalse(master.isChecked());

        // A second click reselects it; with all three selected, the master box is checked again.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(item(grid, 1).selected);
        assertTrue(master.isChecked());

        // Setting the master box pushes its state to every item.
        master.setChecked(false);
        for (int i = 0; i < 3; i++) {
            assertFalse(item(grid, i).selected);
        }
        master.setChecked(true);
        for (int i = 0; i < 3; i++) {
            assertTrue(item(grid, i).selected);
        }
    }
}
