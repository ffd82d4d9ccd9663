/*
 * The start of the app here: a Robolectric run that plays the phone and its user, outside the test
 * suite. It pairs the stand-in printer, registers it as the app's printer, starts PrinterActivity
 * with nothing shared or sharing the files given, can choose one menu item, waits for the print
 * job, writes a screenshot and the printer's bytes under target/ and prints a summary.
 *
 *   mvn -q test -Dtest=PhoneRun -Dshare=a.png,b.png -Dmenu=print
 */
package pl.obrilin.printer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.obrilin.printer.R;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.gui.PrinterActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInPrinter.class)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter.pairAndRegister(app);

        List<File> files = new ArrayList<File>();
        for (String name : System.getProperty("share", "").split(",")) {
            if (!name.trim().isEmpty()) {
                files.add(new File(name.trim()).getAbsoluteFile());
            }
        }
        PrinterActivity activity = Phone.start(files.toArray(new File[0]));
        GridView grid = (GridView) activity.findViewById(R.id.gridView_item);
        // Previews load in the background.
        Phone.idleUntil(() -> previewsShown(grid), 20000);

        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            int id = app.getResources().getIdentifier(menu, "id", app.getPackageName());
            shadowOf(activity).clickMenuItem(id);
            if (id == R.id.print) {
                System.out.println("print ended: " + Phone.waitForPrintEnd(120000));
            }
            Phone.idleUntil(() -> false, 500);
        }

        File out = new File("target");
        out.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream(new File(out, "phone-screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        byte[] received = StandInPrinter.received();
        try (FileOutputStream bin = new FileOutputStream(new File(out, "printer-received.bin"))) {
            bin.write(received);
        }

        System.out.println("items shown: " + items(grid));
        System.out.println("menu: " + Phone.visibleMenu(activity));
        System.out.println("subtitle: " + (activity.getActionBar() == null ? null : activity.getActionBar().getSubtitle()));
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("screen closed: " + activity.isFinishing());
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            System.out.println("started: " + shadowOf(activity).peekNextStartedActivity().getComponent());
        }
        System.out.println("printer received: " + received.length + " bytes (target/printer-received.bin)");
        System.out.println("screenshot: target/phone-screen.png");
    }

    private static boolean previewsShown(GridView grid) {
        if (grid == null || grid.getAdapter() == null) {
            return true;
        }
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ImageItem) adapter.getItem(i)).bitmap == null) {
                return false;
            }
        }
        return true;
    }

    private static String items(GridView grid) {
        List<String> items = new ArrayList<String>();
        if (grid != null && grid.getAdapter() != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ImageItem item = (ImageItem) grid.getAdapter().getItem(i);
                items.add(item.id + (item.selected ? " [x]" : " [ ]") + (item.bitmap != null ? " (preview)" : ""));
            }
        }
        return items.toString();
    }
}
