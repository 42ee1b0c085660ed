package util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings of the invoice editor, applied before its window is set up: no title, and the
 * keyboard resizes the screen instead of covering the fields.
 */
public class ActivityConfigurator {
    private static ActivityConfigurator instance;

    public static synchronized ActivityConfigurator getInstance() {
        if (instance == null) {
            instance = new ActivityConfigurator();
        }
        return instance;
    }

    public void configure(Activity activity) {
        // requestWindowFeature must run before setContentView, or Android throws, so configure has
        // to be called early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard also stays hidden when the screen first opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
