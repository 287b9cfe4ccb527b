// Stand-in for the outside crash-reporting library (Crashlytics), written from the app's calls only.
package com.crashlytics.android;

import android.util.Log;

/** Writes reported exceptions to the log instead of sending them anywhere. */
public final class Crashlytics {
    private Crashlytics() { }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
