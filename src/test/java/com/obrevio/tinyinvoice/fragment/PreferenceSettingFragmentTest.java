/*
 * Signs up a Parse user, marks the application logged in, hosts PreferenceSettingFragment in a
 * bare FragmentActivity, queues a 300 ms task on SyncManager's executor, and clicks sign out. The
 * flag is read right after performClick returns. So the test passes only if the sign-out click
 * waits for the queued task and then shows the dialog with the areyousuretosignout message.
 */
package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingFragmentTest {

    /** An upload still queued when the user signs out is finished before the confirm dialog. */
    @Test
    public void signOutLetsQueuedUploadsFinishFirst() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ParseUser user = new ParseUser();
        user.setUsername("owner@example.com");
        user.setPassword("secret");
        user.signUp();
        app.setLoggedIn(true);
        // commitNow attaches the fragment at once, so its setting_signout view can be found right
        // after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PreferenceSettingFragment()).commitNow();

        // An AtomicBoolean, since the flag is set on the executor's thread and read on the test
        // thread.
        AtomicBoolean uploaded = new AtomicBoolean();
        SyncManager.getExecutor().execute(() -> {
            try {
                Thread.sleep(300); // a local change on its way up
                uploaded.set(true);
            } catch (InterruptedException e) {
                // stopped before it was sent
            }
        });
        host.findViewById(R.id.setting_signout).performClick();

        assertTrue(uploaded.get());
        assertEquals(app.getString(R.string.areyousuretosignout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
