/*
 * Converts a picture into a raster print job for a printer 832 dots wide. The bitmap is blurred,
 * optionally dithered, turned to grayscale and then to black and white by threshold, and scaled to
 * width 832. It is then packed into raster bytes and emitted in 104-byte rows, each preceded by a
 * command header. Every image setting comes from the inherited prefs, and the whole job is
 * buffered before a single write to the connection.
 */
package pl.obrilin.printer.devices;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pl.obrilin.printer.core.ByteUtil;
import pl.obrilin.printer.core.PrinterException;
import pl.obrilin.printer.core.Writable;
import pl.obrilin.printer.graphics.BitmapUtil;

public class VLine_112 extends AbstractPrinter {

    @Override
    public void sendImageFile(Writable conn, Bitmap bitmap) throws PrinterException {

        try {
            // The whole job is held in memory, so an OutOfMemoryError here is turned into a
            // PrinterException and callers deal with one exception type.
            ByteArrayOutputStream out = getOutFromBitmap(bitmap);
            conn.write(out.toByteArray());

        } catch (OutOfMemoryError e) {
            throw new PrinterException("Out of Memory.");
        }
    }

    @Override
    public ByteArrayOutputStream getOutFromBitmap(Bitmap bitmap) throws PrinterException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // If blurring throws, the exception is only printed and the unblurred bitmap goes on
            // through the rest of the pipeline.
            bitmap = BitmapUtil.blur(context, bitmap, prefs.blurRadius);
        } catch (Exception ex) {
            System.out.println(ex);
        }

        if (prefs.dither) {
            bitmap = BitmapUtil.getDitheredBitmap(bitmap, prefs);
        }

        // posterize      
        bitmap = BitmapUtil.getGrayscaleBitmap(bitmap);
        bitmap = BitmapUtil.getBlackAndWhiteBitmap(bitmap, prefs.treshold);

        int reqHeight = BitmapUtil.getHeight(bitmap.getWidth(), bitmap.getHeight(), getMaxWidth());
        // The bitmap is scaled to exactly getMaxWidth() wide, with the height taken from
        // BitmapUtil.getHeight for that width.
        byte[] bytes = BitmapUtil.getRasterBitImage(Bitmap.createScaledBitmap(bitmap, getMaxWidth(), reqHeight, false));

        // 104 is 832 / 8, one row of getMaxWidth() dots at one bit per dot; the same buffer is
        // reused for every row.
        byte[] line = new byte[104];

        try {
            for (int i = 0; i < bytes.length; i += 1) {
                line[i % 104] = bytes[i];

                // A row is written only after its 104th byte (i % 104 == 103). For example, 250
                // raster bytes emit rows at i = 103 and i = 207, and the last 42 bytes are not
                // written.
                if (i % 104 == 103) {
                    if (prefs.compress) {
                        // The row is compressed with prefs.maxCompressBytes as the limit and sent
                        // behind a 4-byte header that differs from the uncompressed header.
                        byte[] commpressedLine = ByteUtil.compressLine(line, prefs.maxCompressBytes).toByteArray();

                        out.write(new byte[]{27, 118, 1, 104});
                        out.write(commpressedLine);
                    } else {
                        // An uncompressed row goes out as this 4-byte header followed by the raw
                        // 104 bytes.
                        byte[] sendCommand = new byte[]{0x1B, 0x56, 1, 0};
                        out.write(sendCommand);
                        out.write(line);
                    }
                }
            }
        } catch (IOException e) {
            throw new PrinterException(e);
        }
        return out;
    }

    @Override
    public void sendCommands(Writable conn, ByteArrayOutputStream out) {
        conn.write(out.toByteArray());
    }

    @Override
    public int getMaxWidth() {
        // Used both as the scaling target and, through 832 / 8, as the 104-byte row size of the
        // loop above.
        return 832;
    }

    @Override
    public int getMaxHeight() {
        // -1 is reported as the height limit; ImageItem.getPrintTask passes it unchanged into
        // decodeSampledBitmapFromURI.
        return -1;
    }

}
