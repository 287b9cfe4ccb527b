// Stand-in for the outside Google Play services client library, written from the app's calls only.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/** Nothing to install here: returns normally. */
public final class ProviderInstaller {
    private ProviderInstaller() { }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException { }
}
