package pl.obrilin.printer.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;

import pl.obrilin.printer.core.Prefs;

/**
 * Image steps of the print pipeline. Every method that takes a bitmap leaves it untouched and
 * returns a new ARGB_8888 bitmap (blur with a radius of 0 or less returns its input), so immutable
 * bitmaps are fine. Wherever a grey value is read, the pixel is first composited over white, since
 * transparent areas print as the white paper.
 */
public class BitmapUtil {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Decodes encoded image bytes (PNG, JPEG, ...). Returns null for null or empty bytes, or when
     * BitmapFactory can't decode them.
     */
    public static Bitmap toBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes the Uri in two passes: the first reads only the size, the second decodes with the
     * largest power-of-two inSampleSize that keeps the result at least reqWidth wide and at least
     * reqHeight high. A bound of 0 or less (the printer's -1) is no bound. Returns null when the
     * stream can't be opened or read.
     */
    public static Bitmap decodeSampledBitmapFromURI(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                BitmapFactory.decodeStream(in, null, options);
            }

            options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Height that keeps the aspect ratio at reqWidth: height * reqWidth / width, rounded, at least 1.
     */
    public static int getHeight(int width, int height, int reqWidth) {
        // The double keeps height * reqWidth from overflowing. Example: 800x600 at 384 gives 600 *
        // 384 / 800 = 288.
        return (int) Math.max(1, Math.round((double) height * reqWidth / width));
    }

    /**
     * Box blur, a horizontal then a vertical pass over a window of 2 * ceil(radius) + 1 pixels,
     * cut short at the edges (only pixels inside the image are averaged). A radius of 0 or less
     * returns the same bitmap. The context is not used.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        // Written as !(radius > 0) so that NaN also returns the input.
        if (bitmap == null || !(radius > 0)) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a radius of 1.5 gives r = 2, a window of 5 pixels. The clamp to the longer side
        // keeps r bounded.
        int r = (int) Math.min(Math.ceil(radius), Math.max(width, height));
        int[] pixels = getPixels(bitmap);
        int[] tmp = new int[pixels.length];
        // Horizontal: rows of pixels into tmp; vertical: columns of tmp back into pixels.
        for (int y = 0; y < height; y++) {
            boxLine(pixels, tmp, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            boxLine(tmp, pixels, x, width, height, r);
        }
        return createBitmap(pixels, width, height);
    }

    /**
     * Grey of 0.299 R + 0.587 G + 0.114 B (rounded), read with the pixel composited over white.
     * The alpha of each pixel is kept, so a fully transparent pixel becomes 0x00FFFFFF.
     */
    public static Bitmap getGrayscaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance(pixels[i]);
            pixels[i] = (pixels[i] & 0xFF000000) | (grey << 16) | (grey << 8) | grey;
        }
        return createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Grey (over white) below the treshold becomes opaque black, the rest opaque white.
     */
    public static Bitmap getBlackAndWhiteBitmap(Bitmap bitmap, int treshold) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = luminance(pixels[i]) < treshold ? BLACK : WHITE;
        }
        return createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Pure black and white by prefs.ditherMode: DITHER_HALFTONE gives halftone dots, anything else
     * error diffusion (see the private helpers). Null prefs count as new Prefs().
     */
    public static Bitmap getDitheredBitmap(Bitmap bitmap, Prefs prefs) {
        if (bitmap == null) {
            return null;
        }
        if (prefs == null) {
            prefs = new Prefs();
        }
        if (Prefs.DITHER_HALFTONE.equals(prefs.ditherMode)) {
            return halftone(bitmap, prefs.halftoneRadius);
        }
        return errorDiffusion(bitmap, prefs.treshold, prefs.ditherLevel, prefs.serpentineDither);
    }

    /**
     * One bit a pixel, 1 for black (grey over white below 128), most significant bit first, top
     * row first. Each row takes ceil(width / 8) bytes, padded with 0 bits.
     */
    public static byte[] getRasterBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a width of 10 gives 2 bytes a row; pixel 10 goes in byte 1 under mask 0x80 >>>
        // 2 = 0x20.
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[rowBytes * height];
        int[] pixels = getPixels(bitmap);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luminance(pixels[y * width + x]) < 128) {
                    out[y * rowBytes + (x >> 3)] |= (byte) (0x80 >>> (x & 7));
                }
            }
        }
        return out;
    }

    /**
     * Floyd-Steinberg (7/16 ahead, 3/16 below behind, 5/16 below, 1/16 below ahead) to black
     * under the treshold, white otherwise. Only ditherLevel / 10 of each quantisation error is
     * passed on (level clamped to 0..10), so level 0 equals getBlackAndWhiteBitmap. With
     * serpentine, odd rows (1, 3, ...) run right to left with the weights mirrored.
     */
    private static Bitmap errorDiffusion(Bitmap bitmap, int treshold, int ditherLevel, boolean serpentine) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a level of 7 passes on 0.7 of each error.
        float share = Math.max(0, Math.min(10, ditherLevel)) / 10f;
        int[] pixels = getPixels(bitmap);
        float[] errors = new float[width];
        float[] nextErrors = new float[width];
        for (int y = 0; y < height; y++) {
            boolean reverse = serpentine && (y & 1) == 1;
            int dir = reverse ? -1 : 1;
            int x = reverse ? width - 1 : 0;
            for (int n = 0; n < width; n++, x += dir) {
                int i = y * width + x;
                // errors holds what is due to this row and nextErrors what is due to the row
                // below; the two swap at each row's end.
                float value = luminance(pixels[i]) + errors[x];
                boolean black = value < treshold;
                pixels[i] = black ? BLACK : WHITE;
                float error = (value - (black ? 0 : 255)) * share;
                if (error == 0) {
                    continue;
                }
                int ahead = x + dir;
                int behind = x - dir;
                if (ahead >= 0 && ahead < width) {
                    errors[ahead] += error * 7 / 16;
                    nextErrors[ahead] += error * 1 / 16;
                }
                if (behind >= 0 && behind < width) {
                    nextErrors[behind] += error * 3 / 16;
                }
                nextErrors[x] += error * 5 / 16;
            }
            float[] swap = errors;
            errors = nextErrors;
            nextErrors = swap;
            // After the swap, nextErrors is the array just used, cleared here so it can collect
            // the next row.
            Arrays.fill(nextErrors, 0);
        }
        return createBitmap(pixels, width, height);
    }

    /**
     * The image is cut into square cells of max(2, round(halftoneRadius * 8)) pixels
     * from the top left; the last column and row of cells are cut off by the image edge. In each
     * cell the k pixels nearest the full cell's centre turn black and the rest white, where
     * k = round(sum over the cell's pixels of (255 - grey) / 255), so the dot's area is the mean
     * darkness times the cell's pixel count: white cells stay white, black cells stay black.
     */
    private static Bitmap halftone(Bitmap bitmap, float halftoneRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The slider gives 0 to 5 (2 to 40 pixels).
        int cell = Math.max(2, Math.round(halftoneRadius * 8));
        int[] order = getDotOrder(cell);
        int[] pixels = getPixels(bitmap);
        for (int top = 0; top < height; top += cell) {
            for (int left = 0; left < width; left += cell) {
                int right = Math.min(left + cell, width);
                int bottom = Math.min(top + cell, height);
                long darkness = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int i = y * width + x;
                        darkness += 255 - luminance(pixels[i]);
                        pixels[i] = WHITE;
                    }
                }
                // Rounds to the nearest dot. Example: a 2x2 cell of grey 128 gives darkness 4 *
                // 127 = 508, and (508 + 127) / 255 = 2 dots.
                long dots = (darkness + 127) / 255;
                for (int k = 0; k < order.length && dots > 0; k++) {
                    int x = left + order[k] % cell;
                    int y = top + order[k] / cell;
                    // In cells cut by the edge, offsets outside the image are skipped and the next
                    // nearest is used, so the dot count still lands.
                    if (x < right && y < bottom) {
                        pixels[y * width + x] = BLACK;
                        dots--;
                    }
                }
            }
        }
        return createBitmap(pixels, width, height);
    }

    /** Offsets (y * cell + x) of a cell's pixels, nearest the centre first, ties in row order. */
    private static int[] getDotOrder(int cell) {
        long[] keys = new long[cell * cell];
        for (int y = 0; y < cell; y++) {
            for (int x = 0; x < cell; x++) {
                // Doubled coordinates keep the centre (cell - 1) / 2 an integer.
                long dx = 2 * x - (cell - 1);
                long dy = 2 * y - (cell - 1);
                // The squared distance sits in the high 32 bits and the offset in the low 32 bits,
                // so one sort orders by distance, then by offset. In a 2x2 cell all four pixels
                // are at distance 2 and keep the order 0, 1, 2, 3.
                keys[y * cell + x] = ((dx * dx + dy * dy) << 32) | (y * cell + x);
            }
        }
        Arrays.sort(keys);
        int[] order = new int[keys.length];
        for (int k = 0; k < keys.length; k++) {
            // The cast keeps the low 32 bits, which hold the offset.
            order[k] = (int) keys[k];
        }
        return order;
    }

    /** Largest power of two that keeps width / size >= reqWidth and height / size >= reqHeight. */
    private static int getSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int size = 1;
        if (width <= 0 || height <= 0 || (reqWidth <= 0 && reqHeight <= 0)) {
            return size;
        }
        // Example: 4000x3000 with 384 and -1 stops at 8, since 4000 / 16 = 250 < 384. The result
        // is 500 wide.
        while ((reqWidth <= 0 || width / (size * 2) >= reqWidth)
                && (reqHeight <= 0 || height / (size * 2) >= reqHeight)) {
            size *= 2;
        }
        return size;
    }

    /** One pass of the box blur along a line of count pixels, step apart from start. */
    private static void boxLine(int[] src, int[] dst, int start, int step, int count, int r) {
        int a = 0, red = 0, green = 0, blue = 0, n = 0;
        // The first window covers pixels 0 to r only, because the left edge cuts it short.
        for (int k = 0; k <= r && k < count; k++) {
            int c = src[start + k * step];
            // Alpha is read with >>> so it stays 0 to 255; the other channels are masked.
            a += c >>> 24;
            red += (c >> 16) & 0xFF;
            green += (c >> 8) & 0xFF;
            blue += c & 0xFF;
            n++;
        }
        for (int k = 0; k < count; k++) {
            // Adding n / 2 rounds the average instead of truncating it.
            int half = n / 2;
            dst[start + k * step] = ((a + half) / n << 24) | ((red + half) / n << 16)
                    | ((green + half) / n << 8) | ((blue + half) / n);
            // The window slides: pixel k + r + 1 comes in and k - r goes out, so the next output
            // averages k + 1 - r to k + 1 + r within the line.
            int in = k + r + 1;
            if (in < count) {
                int c = src[start + in * step];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
                n++;
            }
            int out = k - r;
            if (out >= 0) {
                int c = src[start + out * step];
                a -= c >>> 24;
                red -= (c >> 16) & 0xFF;
                green -= (c >> 8) & 0xFF;
                blue -= c & 0xFF;
                n--;
            }
        }
    }

    /** Rounded 0.299 R + 0.587 G + 0.114 B of the colour composited over white, 0 to 255. */
    private static int luminance(int c) {
        int a = c >>> 24;
        int r = (c >> 16) & 0xFF;
        int g = (c >> 8) & 0xFF;
        int b = c & 0xFF;
        if (a != 255) {
            // Compositing over white: half-transparent black (a = 128) gives (255 * 127 + 127) /
            // 255 = 127.
            int white = 255 * (255 - a);
            r = (r * a + white + 127) / 255;
            g = (g * a + white + 127) / 255;
            b = (b * a + white + 127) / 255;
        }
        // The weights sum to 1000, so white stays 255. Adding 500 rounds the result.
        return (299 * r + 587 * g + 114 * b + 500) / 1000;
    }

    private static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static Bitmap createBitmap(int[] pixels, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
