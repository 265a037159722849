// Stand-in for Google Play services' ConnectionResult: the Play services app and a paired watch
// cannot run here; this keeps the callers' onConnectionFailed(ConnectionResult) signature. The
// stand-in client never fails, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
