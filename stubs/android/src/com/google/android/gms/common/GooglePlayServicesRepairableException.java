// Stand-in for the outside Google Play services client library, written from the app's calls only.
package com.google.android.gms.common;

/** Play services are missing or out of date but the user could fix that. */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return connectionStatusCode; }
}
