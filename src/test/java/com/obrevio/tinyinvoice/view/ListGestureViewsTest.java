/*
 * Drives a SlidingMenu row and an IndexSideBar with hand-made touch events, using only the
 * application context. A row dragged under half open must snap shut. One dragged past half must
 * open and report itself to the shared adapter, and a touch on another row of that adapter must
 * ask it to close the open one. A sweep down the bar must report each letter once.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-delete rows and the letter bar of the client and item lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListGestureViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a single-pointer event at x = 5 with a down time of 0; only the action and y vary.
     */
    private static MotionEvent event(int action, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0);
    }

    /**
     * A 300 × 50 row with a 300-px content cell and a 100-px menu cell side by side, so the menu
     * lies past the right edge and is uncovered by scrolling right.
     */
    private SlidingMenu row(SlidingMenu.SlidingMenuAdapter adapter) {
        SlidingMenu menu = new SlidingMenu(context);
        LinearLayout cells = new LinearLayout(context);
        cells.addView(new View(context), new LinearLayout.LayoutParams(300, 50));
        cells.addView(new View(context), new LinearLayout.LayoutParams(100, 50));
        menu.addView(cells);
        menu.setSlidingMenuAdapter(adapter);
        menu.setwidth(300);
        menu.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 300, 50);
        return menu;
    }

    /**
     * Records the row last reported open and counts closeMenu calls.
     */
    static class Adapter implements SlidingMenu.SlidingMenuAdapter {
        SlidingMenu open;
        int closed;

        @Override
        public void setOpenMenu(SlidingMenu menu) {
            open = menu;
        }

        @Override
        public void closeMenu() {
            closed++;
        }
    }

    @Test
    public void rowOpensPastHalfTheMenuAndTouchingAnotherRowClosesTheOpenOne() {
        Adapter adapter = new Adapter();
        SlidingMenu first = row(adapter);
        // 40 of the menu's 100 px is under half, so lifting leaves the row closed.
        first.scrollTo(40, 0);
        first.onTouchEvent(event(MotionEvent.ACTION_UP, 10));
        assertFalse(first.isMenuOpen());
        assertEquals(null, adapter.open);

        first.scrollTo(60, 0);
        first.onTouchEvent(event(MotionEvent.ACTION_UP, 10));
        assertTrue(first.isMenuOpen());
        assertSame(first, adapter.open);

        // A second row sharing the adapter; a touch down on it must close the open one through the
        // adapter.
        row(adapter).onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        assertEquals(1, adapter.closed);

        first.setMenu(false);
        assertFalse(first.isOpen());
    }

    @Test
    public void letterBarReportsEachLetterOnceAsTheFingerPasses() {
        IndexSideBar bar = new IndexSideBar(context);
        // Laid out 20 × 270 without measuring; the expected list shows that y 5 and 8 fall on A,
        // 15 on B and 269, the last pixel, on #.
        bar.layout(0, 0, 20, 270);
        List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangeListener(letters::add);
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 8));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 269));
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 269));
        assertEquals(List.of("A", "B", "#"), letters);
    }
}
