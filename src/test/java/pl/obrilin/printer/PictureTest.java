/*
 * Checks how VLine_112 turns bitmaps into raster rows, how ImageItem samples large pictures down
 * when loading them, how the dither settings change the output, and what the grid previews show.
 * Expected bytes come from TestImages. Uncompressed output is read dot by dot with black, where a
 * set bit is a black dot. Some tests drive the printer object directly; others go through
 * PrintService or PrinterActivity and StandInPrinter.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrintService;
import pl.obrilin.printer.devices.VLine_112;
import pl.obrilin.printer.gui.ImageAdapter;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** Pictures into printer data: raster rows, sampling, dither, previews. */
public class PictureTest extends PairedPhone {

    @Test
    public void rowsAreScaledTo832DotsBlackIsOne() throws Exception {
        VLine_112 printer = new VLine_112();
        // The copy is immutable, so the conversion has to work without writing into the source
        // bitmap.
        Bitmap immutable = TestImages.half().copy(Bitmap.Config.ARGB_8888, false);
        // The same bitmap must give the uncompressed rows, and then, once compress is set, the
        // compressed rows.
        printer.prefs.compress = false;
        assertArrayEquals(TestImages.halfRows(false), printer.getOutFromBitmap(immutable).toByteArray());
        printer.prefs.compress = true;
        assertArrayEquals(TestImages.halfRows(true), printer.getOutFromBitmap(immutable).toByteArray());
    }

    @Test
    public void imageIntentPrintsTheImage() {
        // The service takes the picture as PNG bytes in the "image" extra.
        Intent intent = new Intent(PrintService.IMAGE_INTENT).putExtra("image", TestImages.png(TestImages.half()));
        Robolectric.buildService(PrintService.class, intent).create().startCommand(0, 1);

        assertTrue(Phone.waitForPrintEnd(30000));
        assertArrayEquals(TestImages.halfRows(false), StandInPrinter.received());
    }

    @Test
    public void loadingSamplesDownOnlyWhileBothBoundsHold() throws Exception {
        File wide = TestImages.file(tmp.getRoot(), "wide.png", TestImages.gradient(3400, 100));
        ImageItem item = new ImageItem("image 1", true, Uri.fromFile(wide), new Prefs());

        // As the asserts show, the width is halved only while the result still reaches the asked
        // width: 3400 / 4 = 850 ≥ 832, but 425 would not; with 300, 425 ≥ 300. With a height bound
        // of 60, the 100 px height can't be halved (50 < 60), so the full 3400 stays.
        assertEquals(850, item.getBitmap(app, 832, -1).getWidth());
        assertEquals(425, item.getBitmap(app, 300, -1).getWidth());
        assertEquals(3400, item.getBitmap(app, 300, 60).getWidth());
    }

    /** Whether the dot at x, y of uncompressed printer data is black. */
    private static boolean black(byte[] out, int x, int y) {
        // Row y starts at y * 108 and skips the 4 header bytes; dot x is in byte x / 8, highest
        // bit first. For example, x = 10, y = 2 reads byte 221 with mask 0x20.
        return (out[y * 108 + 4 + x / 8] & (0x80 >> (x % 8))) != 0;
    }

    /**
     * Counts white dots in columns fromX up to toX across all 64 rows of the gradient print.
     */
    private static int whiteDots(byte[] out, int fromX, int toX) {
        int white = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = fromX; x < toX; x++) {
                white += black(out, x, y) ? 0 : 1;
            }
        }
        return white;
    }

    @Test
    public void ditherModesSpreadDarknessDifferently() throws Exception {
        Bitmap gradient = TestImages.gradient(832, 64);
        VLine_112 printer = new VLine_112();
        printer.prefs.compress = false;
        byte[] plain = printer.getOutFromBitmap(gradient).toByteArray();
        printer.prefs.dither = true;
        printer.prefs.ditherLevel = 0;
        // Dithering at level 0 must give exactly the plain threshold output.
        assertArrayEquals(plain, printer.getOutFromBitmap(gradient).toByteArray());

        printer.prefs.ditherLevel = 10;
        byte[] error = printer.getOutFromBitmap(gradient).toByteArray();
        // At the same level, halftone mode must give output that differs from the mode used just
        // before.
        printer.prefs.ditherMode = Prefs.DITHER_HALFTONE;
        byte[] halftone = printer.getOutFromBitmap(gradient).toByteArray();

        // Dark grey (x 200..400) prints all black under the plain threshold, some white dithered;
        // light grey (x 450..650) the other way round.
        assertEquals(0, whiteDots(plain, 200, 400));
        // A band of 200 columns over 64 rows is 12800 dots, so the light band prints entirely
        // white without dithering.
        assertEquals(200 * 64, whiteDots(plain, 450, 650));
        // Both dither modes must break up the solid bands: some white in the dark band, and some
        // black in the light one.
        for (byte[] out : new byte[][] {error, halftone}) {
            assertTrue(whiteDots(out, 200, 400) > 0);
            assertTrue(whiteDots(out, 450, 650) < 200 * 64);
        }
        assertFalse(java.util.Arrays.equals(error, halftone));
    }

    @Test
    public void realPreviewShowsWhatPrints() throws Exception {
        File photo = TestImages.file(tmp.getRoot(), "photo.png", TestImages.gradient(600, 50));
        // The default preview keeps the picture's greys.
        assertTrue(hasGrey(preview(photo)));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("realPreview", true).putBoolean("dither", true).commit();
        // With realPreview and dither on, the first row shows only black and white dots, as
        // printed.
        assertFalse(hasGrey(preview(photo)));
    }

    @Test
    public void aRowReusedWhileItsPreviewLoadsShowsTheNewItem() throws Exception {
        File a = TestImages.file(tmp.getRoot(), "a.png", TestImages.half());
        PrinterActivity activity = Phone.start(a);
        // Item 1 already holds a bitmap, so only item 0 has a load to finish.
        ImageItem[] items = {new ImageItem("image 1", true, Uri.fromFile(a), new Prefs()),
                new ImageItem("image 2", true, new Prefs())};
        items[1].bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ImageAdapter adapter = new ImageAdapter(activity, R.layout.list_item, items);
        GridView grid = (GridView) activity.findViewById(R.id.gridView_item);
        View row = adapter.getView(0, null, grid);
        // The view made for item 0 is handed back for item 1 while item 0's bitmap is still
        // loading.
        adapter.getView(1, row, grid);

        assertTrue(Phone.idleUntil(() -> items[0].bitmap != null, 10000));
        ImageView image = (ImageView) row.findViewById(R.id.image_item);
        // Once item 0's load ends, the reused row must still show item 1's bitmap rather than the
        // late result.
        assertSame(items[1].bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static Bitmap preview(File file) {
        // Each call starts a new PrinterActivity with the file and waits up to 10 s for the first
        // item's preview.
        GridView grid = (GridView) Phone.start(file).findViewById(R.id.gridView_item);
        ImageItem item = (ImageItem) grid.getAdapter().getItem(0);
        assertTrue(Phone.idleUntil(() -> item.bitmap != null, 10000));
        return item.bitmap;
    }

    private static boolean hasGrey(Bitmap bitmap) {
        // Only row 0 is checked; any pixel other than pure black or white counts as grey.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int c = bitmap.getPixel(x, 0);
            if (c != Color.BLACK && c != Color.WHITE) {
                return true;
            }
        }
        return false;
    }
}
