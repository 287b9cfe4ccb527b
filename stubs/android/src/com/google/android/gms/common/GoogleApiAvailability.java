// Stand-in for the outside Google Play services client library, written from the app's calls only.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

/** Logs the error it is asked to show. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    public void showErrorNotification(Context context, int errorCode) {
        Log.w("GoogleApiAvailability", "Play services error " + errorCode);
    }
}
