// Stand-in for the outside Facebook SDK (an ad/app-events service), written from the app's calls only.
package com.facebook;

import android.content.Context;

/** Does nothing. */
public final class FacebookSdk {
    private FacebookSdk() { }

    public static void sdkInitialize(Context applicationContext) { }
}
