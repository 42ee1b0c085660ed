// Stand-in for com.flurry.android.a_2 (Flurry's FlurryAgent under its shortened name): logs the event through the served FlurryAgent.
package com.flurry.android;

public final class a_2 {
    public static void b(String event) {
        FlurryAgent.logEvent(event);
    }
}
