// Stand-in for Google Play services' ConnectionResult: the Play services app and a paired watch
// cannot run here; this keeps the callers' onConnectionFailed(ConnectionResult) signature.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
