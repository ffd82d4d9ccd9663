/*
 * Base for printer drivers. A subclass turns a Bitmap into the printer's byte stream in
 * getOutFromBitmap, and writes bytes to a Writable connection in sendImageFile and sendCommands.
 * It also reports the largest image it accepts through getMaxWidth and getMaxHeight. Each instance
 * starts with its own fresh Prefs, and a subclass reads image settings from it while converting.
 * The context field is not set here, so the caller must assign it before any conversion that needs
 * it.
 */
package pl.obrilin.printer.devices;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrinterException;
import pl.obrilin.printer.core.Writable;

public abstract class AbstractPrinter {

    public Prefs prefs;
    public Context context;
    /**
     * These control sequences are static, so every printer instance shares them; the VLine_112
     * conversion builds its row headers inline and does not use any of them.
     */
    public static byte[] CLEAR_LCD = new byte[]{0x1B, 0x53, 0x12, 0x45, 0x1B, 0x47};
    public static byte[] SO = new byte[]{0x0E};
    public static byte[] SI = new byte[]{0x0F};
    public static byte[] DC2 = new byte[]{0x12};
    public static byte[] DC4 = new byte[]{0x14};
    public static byte[] FS = new byte[]{0x1C};
    public static byte[] LF = new byte[]{0x0A, 0x10};
    public static byte[] FF = new byte[]{0x0C, 0x12};
    public static byte[] ESC_J = new byte[]{0x1b, 0x4a};
    public static byte[] ESC_C = new byte[]{0x1b, 0x43};
    public static byte[] ESC_D = new byte[]{0x1b, 0x44};
    public static byte[] STX = new byte[]{0x1b, 0x02};
    public static byte[] GS = new byte[]{0x1d};
    public static byte[] BOLD_ON = new byte[]{0x1B, 0x47};
    public static byte[] BOLD_OFF = new byte[]{0x1B, 0x48};
    public static byte[] CODE_PAGE_WINDOWS_1250 = new byte[]{0x1B, 0x28, 0x00};
    public static byte[] CODE_PAGE_WINDOWS_1251 = new byte[]{0x1B, 0x28, 0x01};
    public static byte[] CODE_PAGE_WINDOWS_1252 = new byte[]{0x1B, 0x28, 0x02};

    {
        // The instance initializer runs before any subclass constructor body, so every printer has
        // a non-null Prefs holding whatever defaults the Prefs constructor sets.
        this.prefs = new Prefs();
    }

    public abstract void sendImageFile(Writable conn, Bitmap bitmap) throws PrinterException;

    public abstract void sendCommands(Writable conn, ByteArrayOutputStream arrayOutputStream);

    /**
     * Must return the complete print job for the bitmap, buffered in memory, so that sendImageFile
     * or sendCommands can write it in one call.
     */
    public abstract ByteArrayOutputStream getOutFromBitmap(Bitmap bitmap) throws PrinterException;

    /**
     * @return The maxWidth of an image that can be send to printer. its different for every printer.
     */
    public abstract int getMaxWidth();

    /**
     * @return The maxHeight of an image that can be send to printer. its different for every printer.
     */
    public abstract int getMaxHeight();

    /**
     * Returns a new, empty buffer on every call; nothing is shared between calls.
     */
    public ByteArrayOutputStream createOut() {
        return new ByteArrayOutputStream();
    }
}
