// Stand-in for the outside Facebook SDK (an ad/app-events service), written from the app's calls only.
package com.facebook.appevents;

import android.app.Application;

/** Does nothing. */
public final class AppEventsLogger {
    private AppEventsLogger() { }

    public static void activateApp(Application application) { }
}
