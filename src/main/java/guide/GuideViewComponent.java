/*
 * Supplies a first-use guide's bubble view and its placement to the guide library through its
 * Component interface. The setters only store the anchor, offsets and click listener; getView,
 * getAnchor, getXOffset and getYOffset hand them back when the library asks, so they take effect
 * only if set before the guide is shown.
 */
package guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.binioter.guideview.Component;

/**
 * The bubble of a first-use guide: the layout's text view shows the guide text, above or below the
 * highlighted view as the gravity says (below unless TOP), centred, moved sideways by the offset.
 */
public class GuideViewComponent implements Component {
    private final int layoutId;
    private final CharSequence text;
    private int anchor = ANCHOR_BOTTOM;
    private int xOffset;
    private int yOffset;
    private View.OnClickListener clickListener;

    public GuideViewComponent(int layoutId, CharSequence text) {
        this.layoutId = layoutId;
        this.text = text;
    }

    public void setGravity(int gravity) {
        // Compares exact values, so Gravity.TOP gives ANCHOR_TOP, but a combined value such as TOP
        // | START falls to ANCHOR_BOTTOM just as BOTTOM does.
        anchor = gravity == Gravity.TOP ? ANCHOR_TOP : gravity == Gravity.START || gravity == Gravity.LEFT
                ? ANCHOR_LEFT : gravity == Gravity.END || gravity == Gravity.RIGHT ? ANCHOR_RIGHT : ANCHOR_BOTTOM;
    }

    public void setAlignment(int anchor) {
        this.anchor = anchor;
    }

    /**
     * Sets only the sideways offset; yOffset keeps its earlier value.
     */
    public void setOffset(int x) {
        xOffset = x;
    }

    public void setOffset(int x, int y) {
        xOffset = x;
        yOffset = y;
    }

    public void setOffsetY(int y) {
        yOffset = y;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(layoutId, null);
        // The text goes to the layout's root if that is a TextView, else to its android.R.id.text1
        // child; with neither, the view is returned without text.
        TextView label = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        if (label != null) {
            label.setText(text);
        }
        view.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public int getAnchor() {
        return anchor;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }
}
