package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The colour and black-and-white filters of the scanned-document preview, at five strengths.
 */
public class SyncHelper {

    /** Filter strength, from the lightest (-2) to the strongest (2). */
    public enum BlurSize {
        BLURSIZE_2M(-2), BLURSIZE_1M(-1), BLURSIZE_BASE(0), BLURSIZE_1(1), BLURSIZE_2(2);

        private final int value;

        BlurSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The colours with their contrast raised by a quarter per strength step around the base. */
    public static Bitmap applyColor(Context context, BlurSize size, Bitmap source) {
        // Examples: strength -2 gives factor 1.0 and leaves the colours unchanged, 0 gives 1.5,
        // and 2 gives 2.0.
        return filter(source, contrast(1.5f + 0.25f * size.getValue()));
    }

    /** The image in grey with its contrast raised by strength, so text stands out on the page. */
    public static Bitmap applyBlackWhite(Context context, BlurSize size, Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // The grey conversion comes first and the contrast applies to its result. The factors run
        // from 1.25 at -2 to 2.25 at 2.
        matrix.postConcat(contrast(1.75f + 0.25f * size.getValue()));
        return filter(source, matrix);
    }

    /** Scales the colours around the middle grey by the given factor. */
    private static ColorMatrix contrast(float factor) {
        // This shift keeps 128 fixed. Example: at 1.5 the shift is -64, so 200 becomes 236 and 20
        // becomes -34, which is clamped to 0.
        float shift = 128 * (1 - factor);
        return new ColorMatrix(new float[]{
                factor, 0, 0, 0, shift,
                0, factor, 0, 0, shift,
                0, 0, factor, 0, shift,
                0, 0, 0, 1, 0});
    }

    private static Bitmap filter(Bitmap source, ColorMatrix matrix) {
        // A new bitmap of the source's size is returned, and the source is only read.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }
}
