// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuItem (SwipeRecyclerView): one button of a swipe menu, under the shortened setter names the callers use.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Only text, text colour, background and size are kept; the library's item also has an icon and a
 * text size, which have no setter here.
 */
public class SwipeMenuItem {
    final Context context;
    String text;
    int textColor;
    int background;
    int backgroundResource;
    int width = -2;
    int height = -2;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** Background colour resource. */
    public SwipeMenuItem k(int colorRes) {
        background = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public SwipeMenuItem n(String text) {
        this.text = text;
        return this;
    }

    /** Background drawable resource. */
    public SwipeMenuItem n(int drawableRes) {
        backgroundResource = drawableRes;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        return n(text);
    }

    public SwipeMenuItem o(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem q(int color) {
        return o(color);
    }

    public SwipeMenuItem p(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem r(int width) {
        return p(width);
    }

    public SwipeMenuItem m(int height) {
        this.height = height;
        return this;
    }
}
