package guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The guide bubble of the business switcher, kept clear of the status bar by its top margin.
 */
public class BusinessGuideComponent extends GuideViewComponent {
    private final int topMargin;

    public BusinessGuideComponent(int layoutId, CharSequence text, int topMargin) {
        super(layoutId, text);
        this.topMargin = topMargin;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = super.getView(inflater);
        // Adds to the existing top padding, so the bubble keeps its own padding and its content
        // moves down by topMargin pixels.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + topMargin, view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
