package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.activity.ProfitLossActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A screen rotated while its loading spinner shows is rebuilt, not a crash, and no spinner is left over.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    @Test
    public void theProfitAndLossScreenSurvivesARotationWhileItsSpinnerShows() throws InterruptedException {
        // The first load shows the spinner; the rotation comes before the load hides it.
        ActivityController<ProfitLossActivity> screen = Robolectric.buildActivity(ProfitLossActivity.class).setup();
        screen.recreate();
        for (int i = 0; i < 50; i++) { // the rebuilt screen's load finishes and hides its spinner
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        boolean left = false;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            left |= fragment instanceof ProgressDialogFragment;
        }
        assertFalse(left);
    }
}
