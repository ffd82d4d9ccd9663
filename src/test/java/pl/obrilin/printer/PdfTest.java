/*
 * Builds a two-page A4 PDF with PDFBox and checks how the app turns it into grid items and printer
 * data. Shared files, content URIs and a file that fails to parse as PDF go through
 * PrinterActivity. The last test calls PDFHelper and PrintManager directly to print one chosen
 * page. The printed bytes are checked row by row: each raster row is ROW bytes, a page is ROWS
 * rows, and a feed follows each page printed from the screen.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.robolectric.Robolectric;

import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.core.PrintTask;
import pl.obrilin.printer.devices.VLine_112;
import pl.obrilin.printer.gui.AppPreferences;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.pdf.PDFHelper;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** A shared or opened PDF: its pages in the grid and on the printer. */
public class PdfTest extends PairedPhone {
    // An A4 page (595 x 841 pt) at the stored pdfQuality 1 is 832 x 1176 dots, in one part.
    private static final int ROWS = 1176;
    /**
     * 4 bytes of row header plus 104 bytes of dots, one bit per dot, for 832 dots.
     */
    private static final int ROW = 108;
    /**
     * Closing bytes sent after each item printed from the screen.
     */
    private static final byte[] FEED = {0x1B, 0x4A, (byte) 140};


    /** Page 1: a black 150 pt square at the top left; page 2: one line of text. */
    private File twoPages() throws Exception {
        File file = tmp.newFile("two.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage square = new PDPage(PDRectangle.A4);
            PDPage text = new PDPage(PDRectangle.A4);
            doc.addPage(square);
            doc.addPage(text);
            // PDF coordinates start at the bottom left, so the top edge is the page height and the
            // square's lower corner sits 150 pt below it.
            float top = PDRectangle.A4.getHeight();
            try (PDPageContentStream s = new PDPageContentStream(doc, square)) {
                s.addRect(0, top - 150, 150, 150);
                s.fill();
            }
            try (PDPageContentStream s = new PDPageContentStream(doc, text)) {
                s.beginText();
                s.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
                // The baseline starts 72 pt from the left and from the top, so the text lands in
                // the band of rows 50 to 149 that the tests check.
                s.newLineAtOffset(72, top - 72);
                s.showText("page two");
                s.endText();
            }
            doc.save(file);
        }
        return file;
    }

    private static GridView grid(PrinterActivity activity) {
        return (GridView) activity.findViewById(R.id.gridView_item);
    }

    /**
     * Collects the id of every grid item in adapter order, such as "page 1".
     */
    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(AppStartTest.item(grid, i).id);
        }
        return ids;
    }

    /** The 104 dots bytes of raster row r in a page's print starting at offset. */
    private static byte[] row(byte[] sent, int offset, int r) {
        // Row r starts r * 108 bytes after offset; for example r = 2 on page 2 starts at 127011 +
        // 216 = 127227. A row that does not begin with the 4-byte header fails the test here.
        int at = offset + r * ROW;
        assertArrayEquals(new byte[] {0x1B, 0x56, 1, 0}, Arrays.copyOfRange(sent, at, at + 4));
        return Arrays.copyOfRange(sent, at + 4, at + ROW);
    }

    /**
     * True when rows from up to, but not including, to carry no inked dot byte; every row is also
     * header-checked through row.
     */
    private static boolean blank(byte[] sent, int offset, int from, int to) {
        for (int r = from; r < to; r++) {
            for (byte b : row(sent, offset, r)) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void sharedFileShowsBothPagesAndPrintsTheirRows() throws Exception {
        PrinterActivity activity = Phone.start(twoPages());
        GridView grid = grid(activity);
        // Waits up to 20 s until both grid rows exist and both items hold a bitmap, before any
        // item is read.
        assertTrue(Phone.idleUntil(() -> grid.getChildCount() == 2
                && AppStartTest.item(grid, 0).bitmap != null && AppStartTest.item(grid, 1).bitmap != null, 20000));
        assertEquals(Arrays.asList("page 1", "page 2"), ids(grid));
        assertTrue(AppStartTest.item(grid, 0).selected && AppStartTest.item(grid, 1).selected);
        // The square covers the top-left corner of page 1, while page 2 is white there.
        assertEquals(Color.BLACK, AppStartTest.item(grid, 0).bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, AppStartTest.item(grid, 1).bitmap.getPixel(0, 0));

        shadowOf(activity).clickMenuItem(R.id.print);
        assertTrue(Phone.waitForPrintEnd(60000));

        byte[] sent = StandInPrinter.received();
        // One page print is 1176 rows of 108 bytes plus the 3 feed bytes, 127011 bytes, which is
        // also where page 2 starts.
        int page2 = ROWS * ROW + FEED.length;
        assertEquals(2 * page2, sent.length);
        assertArrayEquals(FEED, Arrays.copyOfRange(sent, page2 - 3, page2));
        assertArrayEquals(FEED, Arrays.copyOfRange(sent, sent.length - 3, sent.length));
        // 150 pt are 209.6 dots; PDFBox fills a rectangle without antialiasing: dots and rows 0..208.
        byte[] square = new byte[104];
        // 209 dots are 26 full bytes (dots 0 to 207) plus the top bit of byte 26 for dot 208.
        Arrays.fill(square, 0, 26, (byte) 0xFF);
        square[26] = (byte) 0x80;
        for (int r = 0; r < 209; r++) {
            assertArrayEquals("row " + r, square, row(sent, 0, r));
        }
        // Below the square, page 1 stays empty to its last row.
        assertTrue(blank(sent, 0, 209, ROWS));
        // Page 2 has ink only in the band of rows 50 to 149, where its text line is drawn.
        assertTrue(blank(sent, page2, 0, 50));
        assertFalse(blank(sent, page2, 50, 150));
        assertTrue(blank(sent, page2, 150, ROWS));
    }

    @Test
    public void contentUriSharedOrViewedShowsBothPages() throws Exception {
        byte[] pdf = Files.readAllBytes(twoPages().toPath());
        Uri uri = Uri.parse("content://mail/attachments/7");
        // The content resolver shadow gives a fresh stream of the same bytes on each open, so both
        // intents can read the whole document.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(pdf));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");

        // ACTION_SEND carries the URI in EXTRA_STREAM, and ACTION_VIEW carries it as its data;
        // both must lead to the same two pages.
        for (Intent intent : Arrays.asList(send, view)) {
            PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
            assertEquals(intent.getAction(), Arrays.asList("page 1", "page 2"), ids(grid(activity)));
        }
    }

    @Test
    public void aSharedFileThatIsNoPdfShowsTheSettings() throws Exception {
        File notPdf = tmp.newFile("x.pdf");
        // The name ends in .pdf, but the content does not parse as a PDF.
        Files.write(notPdf.toPath(), "just text".getBytes("UTF-8"));
        PrinterActivity activity = Phone.start(notPdf);

        // No grid exists; the screen falls back to the settings fragment.
        assertNull(grid(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof AppPreferences.PrefsFragment);
    }

    @Test
    public void onlyTheChosenPageIsPrinted() throws Exception {
        PrintManager manager = new PrintManager(app, new VLine_112());
        manager.setup(new Handler(Looper.getMainLooper()));
        // Loads the stored printer settings into the manager before tasks are built from the PDF.
        manager.loadSharedPrinterPrefs();
        // The set holds page numbers counted from 1; {2} picks only the text page, so one task
        // comes back.
        ArrayList<PrintTask> tasks = PDFHelper.createPrintTasksFromPDF(manager, Uri.fromFile(twoPages()),
                new HashSet<Integer>(Arrays.asList(2)));
        assertEquals(1, tasks.size());

        manager.print(tasks);
        assertTrue(Phone.waitForPrintEnd(60000));
        byte[] sent = StandInPrinter.received();
        // Printed through PrintManager directly, the task carries just the page rows, with no feed
        // after it.
        assertEquals(ROWS * ROW, sent.length);
        // Page 2: no square in the first rows, the text below them.
        assertTrue(blank(sent, 0, 0, 50));
        assertFalse(blank(sent, 0, 50, 150));
    }
}
