/*
 * Builds the test bitmaps (a half-black image and a grey gradient), turns them into PNG bytes or
 * files to share, and rebuilds the exact byte stream the printer should receive for half(), with
 * or without line compression. Tests can join such expected chunks in order with concat.
 */
package pl.obrilin.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.obrilin.printer.core.ByteUtil;

/** Images to share and the printer bytes they should give. */
public class TestImages {
    /** 416 x 100, black on its left half and white on its right: 832 x 200 once printed. */
    public static Bitmap half() {
        Bitmap bitmap = Bitmap.createBitmap(416, 100, Bitmap.Config.ARGB_8888);
        // White comes first, so only the columns 0 to 207 set below turn black, exactly half of
        // the 416.
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 208; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    /** A grey gradient from black on the left to white on the right. */
    public static Bitmap gradient(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // The left column gets 0 and the last gets 255; integer division rounds down, so with
            // width 5 column 2 gets 510 / 4 = 127.
            int grey = x * 255 / (width - 1);
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        return bitmap;
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the image survives the round trip pixel for pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static File file(File dir, String name, Bitmap bitmap) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An existing file of that name is overwritten.
            out.write(png(bitmap));
        }
        return file;
    }

    /** What the printer gets for half(): 200 rows of 52 bytes FF and 52 bytes 00. */
    public static byte[] halfRows(boolean compress) {
        // 832 printed dots at 8 per byte give 104 bytes; the first 52 bytes, all set, cover the
        // black left half.
        byte[] line = new byte[104];
        for (int i = 0; i < 52; i++) {
            line[i] = (byte) 0xFF;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each of the 100 image rows is doubled to give 200 identical printed rows.
        for (int row = 0; row < 200; row++) {
            if (compress) {
                // The compressed row's header carries 104, the unpacked length, before the packed
                // bytes.
                out.write(new byte[] {0x1B, 0x76, 1, 104}, 0, 4);
                byte[] packed = ByteUtil.compressLine(line, 104).toByteArray();
                out.write(packed, 0, packed.length);
            } else {
                out.write(new byte[] {0x1B, 0x56, 1, 0}, 0, 4);
                out.write(line, 0, 104);
            }
        }
        return out.toByteArray();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
