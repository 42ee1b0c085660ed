// Stand-in for com.github.mikephil.charting.utils.Utils (MPAndroidChart): draws one axis label.
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        float width = paint.measureText(text);
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, x - width * anchor.x, y - paint.ascent() - paint.getTextSize() * anchor.y, paint);
        c.restore();
    }
}
