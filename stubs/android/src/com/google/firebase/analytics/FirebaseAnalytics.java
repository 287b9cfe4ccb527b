// Stand-in for the outside analytics library (Firebase Analytics), written from the app's calls only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Writes each event and its parameters to the log instead of sending them anywhere. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private FirebaseAnalytics() { }

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        if (params != null)
            for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.get(key));
        Log.i("FirebaseAnalytics", sb.toString());
    }
}
