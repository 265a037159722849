// Stand-in for Google Play services' Result: the Play services app cannot run here; this is the
// outcome of a call, delivered through a PendingResult.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
