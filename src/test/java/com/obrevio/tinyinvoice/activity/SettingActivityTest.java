/*
 * Drives settings screens the way a finger would. tapRow finds a label's text in the laid-out
 * window and climbs to the nearest ancestor that has a click listener. The swatch test sends a
 * real down and up touch at the swatch's centre. Each test then checks either the screen that was
 * started or the colour stored in preferences.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Settings screens: a row is tapped where its label shows, as a finger does, and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Taps the row under the label: the nearest view holding the label that takes clicks. */
    private static void tapRow(Activity screen, int label) {
        // The window is measured and laid out at a fixed 1080 by 1920 so that every view has a
        // size and position before the search.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // several views may be found. If none are found, get(0) throws.
        root.findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // An exact text match is preferred, and the last exact match wins; if there is none, the
        // first containing match is kept.
        for (View v : found) if (((TextView) v).getText().toString().equals(screen.getString(label))) row = v;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    private static String next(Activity screen) {
        // Takes the next started intent off the queue and returns only its class name.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tappingTheTrashRowOpensTheTrash() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow(activity, R.string.trash);
        assertEquals(TrashActivity.class.getName(), next(activity));
    }

    @Test
    public void tappingTheCurrencyRowOpensTheCurrencyList() {
        Country_CurrencyActivity activity = Robolectric.buildActivity(Country_CurrencyActivity.class).setup().get();
        tapRow(activity, R.string.missing_currency);
        assertEquals(CurrencyActivity.class.getName(), next(activity));
    }

    /** Template style: a colour swatch is tapped where it shows, as a finger does, and becomes the PDF colour. */
    @Test
    public void tappingAColourSwatchPicksThePdfColour() {
        // visible() attaches the window, so the swatch gets a real size and a location in the
        // window.
        DefulatStyleActivity style = Robolectric.buildActivity(DefulatStyleActivity.class).setup().visible().get();
        View red = style.findViewById(R.id.defulatstlye_pdfcolor4);
        int[] at = new int[2];
        red.getLocationInWindow(at);
        // The swatch's centre in window coordinates, taken from its top-left corner plus half its
        // width and height.
        float x = at[0] + red.getWidth() / 2f, y = at[1] + red.getHeight() / 2f;
        View window = style.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, with no meta state, make up
        // one tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The default of 10 is returned if no colour was stored; swatch pdfcolor4 must store 4.
        assertEquals(4, style.getSharedPreferences("tinyinvoice", 0).getInt("DEFULAT_PDFCOLOR", 10));
    }
}
