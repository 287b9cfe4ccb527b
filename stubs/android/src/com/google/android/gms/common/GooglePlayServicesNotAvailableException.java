// Stand-in for the outside Google Play services client library, written from the app's calls only.
package com.google.android.gms.common;

/** Play services are not available on this device. */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
