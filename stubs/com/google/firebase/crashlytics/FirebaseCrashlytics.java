// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: reports go to the device log, as no crash service is reached here.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal (user " + userId + ")", throwable);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
