package app.util;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obrevio.tinyinvoice.activity.MyApplication;

/**
 * The rating prompt: Play's in-app review, and the events of the app's own rating dialog (shown,
 * stars given, feedback sent or cancelled).
 */
public class RateManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RateManager instance;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager();
        }
        return instance;
    }

    /** Asks Play for its review card over the screen in front; nothing shows when Play declines. */
    public void showRate(MyApplication app) {
        // With no screen in front there is nothing to show the card over, so no request is made.
        final Activity activity = app.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The manager is created for the activity captured here, and the completion listener
        // launches the flow on that same activity.
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // launchReviewFlow needs the ReviewInfo from a successful request; a failed request ends
        // quietly with nothing shown.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }

    public void logEvent(MyApplication app, String from, String event) {
        AnalyticsTracker.getInstance().trackStatus(app, from, event);
    }

    public void onRateDialogShown(MyApplication app) {
        AnalyticsTracker.getInstance().trackStatus(app, "RATE", "_SHOW");
    }

    /** The stars (1 to 5) a user gave, with who gave them ("not_login" when signed out). */
    public void submitRating(MyApplication app, String user, int stars) {
        // The star count becomes the event name, so 4 stars is logged as "_4".
        AnalyticsTracker.getInstance().trackStatus(app, "RATE", "_" + stars);
        // Only the latest rating and its user are kept. Each call overwrites both keys, and apply
        // writes them in the background.
        AppUtils.prefs(app).edit().putInt("rate_stars", stars).putString("rate_user", user).apply();
    }

    public void onFeedbackSubmitted(MyApplication app) {
        AnalyticsTracker.getInstance().trackStatus(app, "RATE", "_FEEDBACK");
    }

    public void onFeedbackCancelled(MyApplication app) {
        // Cancelling goes through its own tracker call rather than trackStatus with a "RATE"
        // event.
        AnalyticsTracker.getInstance().trackRateCancel(app);
    }
}
