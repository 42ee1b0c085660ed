/*
 * Tests the SubscriptionManager singleton: restoring purchases when the store has none, and the
 * access check that lets a user go on or turns them away. JUnit makes a new instance for each
 * test, so each gets a freshly set-up TreatyActivity. That activity is passed as the context from
 * which a refusal starts SubscriptionAllPlanActivity or shows ExpiredSubscriptionDialog. DAY is
 * one day in milliseconds, used to put an expiry date either side of now.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.SubscriptionAllPlanActivity;
import com.obrevio.tinyinvoice.activity.TreatyActivity;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.view.ExpiredSubscriptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SubscriptionManager manager = SubscriptionManager.getInstance();
    private final Activity activity = Robolectric.buildActivity(TreatyActivity.class).setup().get();

    /** The store owns nothing for this user: restoring finds no purchase, and the free limit holds. */
    @Test
    public void anUnpaidUserIsHeldAtTheFreeLimit() {
        List<Integer> replies = new ArrayList<>();
        // The handler records each message's what on the main looper; idleMainLooper runs the
        // pending messages, so the list is complete when it is checked, and exactly one reply is
        // expected.
        manager.restorePurchases(app, activity, new Handler(Looper.getMainLooper(), msg -> replies.add(msg.what)));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(5003), replies);

        TransactionsDao unpaid = new TransactionsDao();
        // The two calls differ only in the second-to-last argument: 1 is allowed and 2 is refused.
        // The refusal is seen as the next activity the shadow recorded.
        assertTrue(manager.checkSubscriptionAccess(app, activity, true, "PAY61_A", "", 0, unpaid, 1, 1));
        assertFalse(manager.checkSubscriptionAccess(app, activity, true, "PAY61_A", "", 0, unpaid, 2, 1));
        assertEquals(SubscriptionAllPlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A stored subscription that has run out counts as unpaid and offers the renewal. */
    @Test
    public void anExpiredSubscriptionCountsAsUnpaid() {
        TransactionsDao pro = new TransactionsDao();
        pro.setBalanceRemain(22);
        // The expiry is written as text with DateFormatter, one day ahead, so this record still
        // counts as paid.
        pro.setExpireDate(DateFormatter.getInstance().formatTimestamp(System.currentTimeMillis() + DAY));
        assertTrue(manager.checkSubscriptionAccess(app, activity, true, "PAY61_A", "", 0, pro, 5, 1));

        // The same record with its expiry moved a day back is refused, and the refusal is seen
        // through ShadowDialog's latest dialog rather than a started activity.
        pro.setExpireDate(DateFormatter.getInstance().formatTimestamp(System.currentTimeMillis() - DAY));
        assertFalse(manager.checkSubscriptionAccess(app, activity, true, "PAY61_A", "", 0, pro, 5, 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpiredSubscriptionDialog);
    }
}
