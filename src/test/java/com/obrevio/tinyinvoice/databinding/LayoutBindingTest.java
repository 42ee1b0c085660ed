package com.obrevio.tinyinvoice.databinding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import com.obrevio.tinyinvoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Inflates layouts through their binding classes: bind throws when a layout lacks a view its binding needs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutBindingTest {

    @Test
    public void layoutsHoldTheViewsTheirBindingsNeed() {
        // A themed context is used so the layouts' theme attributes resolve.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // There is no assertion here: an inflate that does not throw is the check.
        ActivityGuideSubscriptionBinding.inflate(inflater);
        ActivityTimeJournalBinding.inflate(inflater);
        ActivityProfitlossBinding.inflate(inflater);
        DialogGuideSpecialBinding.inflate(inflater);

        DialogLadderSubsItemBinding item = DialogLadderSubsItemBinding.inflate(inflater);
        // The card must be the root view itself, not a child of it.
        assertSame(item.getRoot(), item.cardView);
        // The tablet dialog rounds the corners of this background, so it must be a shape.
        assertTrue(DialogLadderSubscriptionBinding.inflate(inflater).getRoot().getBackground()
                instanceof GradientDrawable);
    }
}
