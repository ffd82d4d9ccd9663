/*
 * Part of the stand-in phone (Robolectric): starts the app the way Android does for a share and
 * lets the main thread run while the app works. Used by the phone run and the tests.
 */
package pl.obrilin.printer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import pl.obrilin.printer.gui.PrinterActivity;

public class Phone {
    /**
     * The intent that a share of these files sends: none gives the launcher's MAIN, one file
     * SEND, several SEND_MULTIPLE; the type is image/* or application/pdf by file extension.
     */
    public static Intent share(File... files) {
        if (files.length == 0) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String type = files[0].getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "image/*";
        if (files.length == 1) {
            return new Intent(Intent.ACTION_SEND).setType(type)
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(files[0]));
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    /**
     * Starts PrinterActivity with the share of these files and follows it while it restarts
     * itself, as the settings do when they seed the presets on the first start.
     */
    public static PrinterActivity start(File... files) {
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, share(files)).setup().get();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (activity.isFinishing() && next != null
                && PrinterActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(PrinterActivity.class, next).setup().get();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return activity;
    }

    /**
     * Runs the main thread's messages until done holds or ms have passed; tells whether it holds.
     * The main thread's clock moves on too, so posted and delayed work (a dialog's dismiss) runs.
     */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Waits until the printer has been linked and the link closed again.
     */
    public static boolean waitForPrintEnd(long ms) {
        return idleUntil(() -> StandInPrinter.connects() > 0 && !StandInPrinter.linked(), ms);
    }

    /** The titles of the menu items the user sees, the menu built as Android builds it. */
    public static List<CharSequence> visibleMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle());
            }
        }
        return titles;
    }
}
