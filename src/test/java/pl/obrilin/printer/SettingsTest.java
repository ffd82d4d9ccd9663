/*
 * Opens AppPreferences under Robolectric and works its preference list as a user would: tapping a
 * row, moving a slider and pressing a dialog button, or picking from the preset list. Values are
 * read back from the default shared preferences, both under the plain keys and as the JSON stored
 * under each preset's name. Every preset change finishes the screen, so choosePreset reopens it
 * through open. The last two tests check that PrinterActivity reloads its previews after the
 * settings return, and that it prints with the new values.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.gui.AppPreferences;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** The settings screen: sliders, presets, reset, and what they change in previews and prints. */
public class SettingsTest extends PairedPhone {
    /**
     * The default shared preferences, where the screen stores every value.
     */
    private SharedPreferences sp;
    /**
     * The settings screen now open; open replaces it, and close tears it down after each test.
     */
    private ActivityController<AppPreferences> screen;

    @Before
    public void openSettings() {
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The first start seeds the presets and restarts the screen.
        open();
        assertTrue(screen.get().isFinishing());
        open();
    }

    @After
    public void close() {
        // Takes the last screen through the rest of its lifecycle, so it is not left running.
        screen.pause().stop().destroy();
    }

    /** Opens the settings anew, as the screen does after each preset change. */
    private void open() {
        if (screen != null) {
            // Takes the previous screen through pause, stop and destroy before the next one is
            // built.
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(AppPreferences.class).setup();
    }

    /** Taps the setting with this key and returns the dialog it opens. */
    private AlertDialog tap(String key) {
        // Finds the list row whose Preference key matches and clicks it. With no match, nothing is
        // clicked and the latest dialog, possibly an older one, is returned.
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void slide(String key, int progress, int button) {
        AlertDialog dialog = tap(key);
        ((SeekBar) dialog.findViewById(R.id.slider_preference_seekbar)).setProgress(progress);
        // The seek bar's progress is stored only when the chosen button commits it.
        dialog.getButton(button).performClick();
        Phone.idleUntil(() -> true, 0);
    }

    private void choosePreset(int index) {
        AlertDialog list = tap("preset");
        shadowOf(list).clickOnItem(index);
        // The list closes itself through a post to its window that runs on a phone's next frame.
        list.dismiss();
        // Choosing a preset finishes the screen; the test waits up to 5 s for that and then opens
        // the screen again.
        Phone.idleUntil(() -> screen.get().isFinishing(), 5000);
        open();
    }

    @Test
    public void slidersStoreFloatsOnOkOnly() {
        // Text is the preset seeded on the first start, and its treshold slider starts at 180.
        assertEquals("Text", sp.getString("preset", null));
        AlertDialog dialog = tap("treshold");
        assertEquals(180, ((SeekBar) dialog.findViewById(R.id.slider_preference_seekbar)).getProgress());
        dialog.dismiss();

        slide("treshold", 200, AlertDialog.BUTTON_POSITIVE);
        // OK stores the value as a float under its key and also in the current preset's JSON.
        assertEquals(200f, sp.getFloat("treshold", 0), 0);
        assertEquals(200, Prefs.fromJson(sp.getString("Text", null)).treshold);

        // Cancel leaves the stored 200 untouched.
        slide("treshold", 50, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(200f, sp.getFloat("treshold", 0), 0);

        // pdfQuality: min 1, max 8, mod 0.5
        AlertDialog quality = tap("pdfQuality");
        assertEquals(7, ((SeekBar) quality.findViewById(R.id.slider_preference_seekbar)).getMax());
        quality.dismiss();
        slide("pdfQuality", 7, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4f, sp.getFloat("pdfQuality", 0), 0);
    }

    @Test
    public void eachPresetKeepsItsOwnValuesAndPause() {
        // Index 1 of the preset list is Graphics, with its own treshold, dither on and halftone
        // mode.
        choosePreset(1);
        assertEquals("Graphics", sp.getString("preset", null));
        assertEquals(220f, sp.getFloat("treshold", 0), 0);
        assertTrue(sp.getBoolean("dither", false));
        assertEquals(Prefs.DITHER_HALFTONE, sp.getString("ditherMode", null));

        // A pause set while Graphics is chosen stays with Graphics: Text shows 0, and Graphics
        // gets its 2 back.
        slide("pauseLine", 2, AlertDialog.BUTTON_POSITIVE);
        choosePreset(0);
        assertEquals(180f, sp.getFloat("treshold", 0), 0);
        assertEquals(0f, sp.getFloat("pauseLine", -1), 0);

        choosePreset(1);
        assertEquals(2f, sp.getFloat("pauseLine", 0), 0);
        // The stored float 2 is read into Prefs as the whole number 2.
        assertEquals(2, Prefs.getStoredPrefs(sp).pauseAfterEachLine);
    }

    @Test
    public void resetRestoresTheCurrentPresetsDefaults() {
        choosePreset(1);
        // Moves Graphics away from its default, so the reset has something to undo.
        slide("treshold", 100, AlertDialog.BUTTON_POSITIVE);

        AlertDialog confirm = tap("reset_button");
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idleUntil(() -> true, 0);

        // Reset brings back the preset's default of 220, both under the key and in the Graphics
        // JSON.
        assertEquals(220f, sp.getFloat("treshold", 0), 0);
        assertEquals(220, Prefs.fromJson(sp.getString("Graphics", null)).treshold);
    }

    @Test
    public void previewsAndPrintFollowNewSettings() throws Exception {
        PrinterActivity activity = Phone.start(TestImages.file(tmp.getRoot(), "g.png", TestImages.gradient(416, 100)));
        GridView grid = (GridView) activity.findViewById(R.id.gridView_item);
        ImageItem item = (ImageItem) grid.getAdapter().getItem(0);
        assertTrue(Phone.idleUntil(() -> item.bitmap != null, 10000));
        Bitmap before = item.bitmap;

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The values change while the settings screen is the started activity; the result that
        // follows makes PrinterActivity reload its previews.
        sp.edit().putBoolean("realPreview", true).putBoolean("compress", false).commit();
        shadowOf(activity).receiveResult(settings, 0, null);

        // A new bitmap object must replace the old preview.
        assertTrue(Phone.idleUntil(() -> item.bitmap != null && item.bitmap != before, 10000));
        int grey = item.bitmap.getPixel(200, 50);
        // With realPreview, a pixel in the middle of the gradient is pure black or white.
        assertTrue(grey == Color.BLACK || grey == Color.WHITE);

        shadowOf(activity).clickMenuItem(R.id.print);
        assertTrue(Phone.waitForPrintEnd(30000));
        // With compress off, the print starts with the uncompressed row header.
        assertArrayEquals(new byte[] {0x1B, 0x56, 1, 0}, Arrays.copyOf(StandInPrinter.received(), 4));
    }

    @Test
    public void printInSettingsModeSendsTheScreen() {
        // With no file to show, the screen shows the settings, and printing sends that screen as
        // raster rows.
        PrinterActivity activity = Phone.start();
        sp.edit().putBoolean("compress", false).commit();
        shadowOf(activity).clickMenuItem(R.id.print);
        assertTrue(Phone.waitForPrintEnd(30000));

        byte[] out = StandInPrinter.received();
        // Each uncompressed row is 108 bytes, since compress was turned off above.
        int rows = out.length / 108;
        assertTrue(rows > 100);
        int inked = 0;
        // Counts the rows with at least one inked byte after the 4 header bytes; a screen print
        // must have some rows inked and some blank.
        for (int row = 0; row < rows; row++) {
            for (int i = 4; i < 108; i++) {
                if (out[row * 108 + i] != 0) {
                    inked++;
                    break;
                }
            }
        }
        assertTrue(inked > 0 && inked < rows);
    }
}
