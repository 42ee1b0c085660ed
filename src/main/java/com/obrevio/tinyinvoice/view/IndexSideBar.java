package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Letter bar beside an alphabetical list: A to Z and "#" from top to bottom. Letters that head a
 * group of the list are drawn dark, the others light; touching or sliding over a letter reports
 * it, so the list can scroll to that group.
 */
public class IndexSideBar extends View {

    /**
     * The letters of the bar; a name whose first letter is not among them goes under "#".
     */
    public final List<String> Letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    /**
     * The same list under a second name, not a copy.
     */
    public final List<String> mLetters = Letters;

    /**
     * Only its keys are read here; a letter missing from it is drawn light.
     */
    private LinkedHashMap<String, Integer> groupIndex = new LinkedHashMap<>();
    private OnTouchingLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 while no finger is down; then no letter is bold.
     */
    private int touchedIndex = -1;

    public IndexSideBar(Context context) {
        this(context, null);
    }

    public IndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The groups of the list, each letter mapped to the list position where its group starts.
     */
    public void setLetterss(LinkedHashMap<String, Integer> groupIndex) {
        this.groupIndex = groupIndex;
        invalidate();
    }

    public void setOnTouchingLetterChangeListener(OnTouchingLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 27 equal cells; at a height of 540 px each cell is 20 px.
        float cellHeight = getHeight() / (float) Letters.size();
        for (int i = 0; i < Letters.size(); i++) {
            String letter = Letters.get(i);
            paint.setColor(groupIndex.containsKey(letter) || i == touchedIndex ? 0xFF222222 : 0xFFBBBBBB);
            paint.setFakeBoldText(i == touchedIndex);
            // ascent is negative, so this centres the text vertically in its cell.
            float baseline = cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(letter, getWidth() / 2f, baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At a height of 540 px, y = 270 gives 13.5, which truncates to 13, "N"; touches above or
        // below the bar clamp to "A" or "#".
        int index = (int) (event.getY() / getHeight() * Letters.size());
        index = Math.max(0, Math.min(Letters.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each letter is reported once as the finger passes it.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(Letters.get(index));
                    }
                }
                return true;
            default:
                // Any other action ends the touch, so the next press reports its letter even if it
                // is the same one.
                touchedIndex = -1;
                invalidate();
                return true;
        }
    }

    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String letter);
    }
}
