package util;

import android.app.Activity;

/**
 * The fade of the screens that use it: in when they start, out when they finish.
 */
public class RootContext {
    private static RootContext instance;

    public static synchronized RootContext getInstance() {
        if (instance == null) {
            instance = new RootContext();
        }
        return instance;
    }

    /** Called as a screen starts: it fades in over the one below. */
    public void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Called from finish: the screen fades out. */
    public void applyEnterTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
