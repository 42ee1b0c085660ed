package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the report screens that are open, so they can all be closed together.
 */
public class ActivityTracker {
    private static ActivityTracker instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
