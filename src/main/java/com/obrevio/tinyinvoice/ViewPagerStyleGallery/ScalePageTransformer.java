package com.obrevio.tinyinvoice.ViewPagerStyleGallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the pages beside the current one, so the style in the middle stands out: a page at
 * position 0 is drawn at full size and one a whole page away at MIN_SCALE.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped to 1, so pages further away never go below MIN_SCALE. For example, position -0.5
        // gives 1 - 0.15 * 0.5 = 0.925.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
