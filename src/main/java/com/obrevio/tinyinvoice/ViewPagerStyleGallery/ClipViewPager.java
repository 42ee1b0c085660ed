package com.obrevio.tinyinvoice.ViewPagerStyleGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager for the PDF style gallery: the pages beside the current one stay visible around it,
 * and a page change can be given its own scroll duration.
 */
public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets how long, in milliseconds, a page change scrolls. ViewPager keeps its Scroller in a
     * private field, so a Scroller with a fixed duration is put there.
     */
    public void setSpeedScroller(int duration) {
        try {
            // ViewPager offers no setter for its Scroller, so the private field is looked up by
            // name. If it is missing, the exception is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Each call installs a new scroller with the given duration, replacing any set before.
            field.set(this, new FixedSpeedScroller(getContext(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Scroller subclass only replaces durations; the interpolator below shapes the motion.
     */
    private static class FixedSpeedScroller extends Scroller {
        private final int duration;

        FixedSpeedScroller(Context context, int duration) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Decelerates towards the end: 1 - (1 - t)^5.
                    t -= 1.0f;
                    // At t = 0.5 this gives 1 - 0.5^5 ≈ 0.97, so almost all of the distance is
                    // covered in the first half of the duration.
                    return t * t * t * t * t + 1.0f;
                }
            });
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            // The duration ViewPager passes is dropped, so every page change takes the same fixed
            // time.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Without this override the four-argument call would use Scroller's default duration.
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
