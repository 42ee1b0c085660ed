package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads images from files at a size that fits the screen or the PDF, scales them within a box and
 * saves them back.
 */
public class BitmapUtils {

    /** The whole image of a file, null when it is missing or not an image. */
    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) { return decodeFile(path); }
    public static Bitmap loadBitmap(String path) { return decodeFile(path); }

    /** The image read in RGB_565 when lowMemory is set, else in full colour. */
    public static Bitmap decodeBitmap(String path, boolean lowMemory) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops transparency.
        options.inPreferredConfig = lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image read at a power-of-two reduction that still covers reqWidth x reqHeight, so a
     * 4000x3000 photo asked for at 400x400 is read at 1000x750.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight for the loop below.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while both halved sides still reach the request. For 4000x3000 at 400x400,
        // sample 4 gives 1000x750, and sample 8 would give a height of 375, which is below 400.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // Must be cleared again, or the second decode would also return only the bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String p, int w, int h) { return decodeSampledBitmap(p, w, h); }
    public static Bitmap decodeFile(String p, int w, int h) { return decodeSampledBitmap(p, w, h); }
    public static Bitmap decodeScaledBitmap(String p, int w, int h) { return decodeSampledBitmap(p, w, h); }

    /** The bitmap shrunk to fit within maxWidth x maxHeight, keeping its shape; smaller ones stay. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // For 2000x1000 in a 500x500 box, this is min(0.25, 0.5) = 0.25, giving 500x250.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Returns the same object, not a copy, so recycling the result also recycles the input.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps a very thin image at least one pixel wide after rounding.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap resizeBitmap(Bitmap b, int w, int h) { return scaleBitmap(b, w, h); }

    /** Saves the bitmap as dir + name (name starts with "/"): PNG for ".png", else JPEG. */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        File file = new File(dir + name);
        // The check ignores case, so ".PNG" is saved as PNG too. PNG is lossless, so its quality
        // of 100 has no effect.
        boolean png = name.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            // A failed save is only logged, and the caller is not told.
            AppLog.logDebug("saveBitmap:" + e);
        }
    }

    /** The rotation the camera wrote into the photo's EXIF data: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored orientations also fall to the
            // default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
