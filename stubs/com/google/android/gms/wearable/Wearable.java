// Stand-in for Google Play services' Wearable entry point: the Play services app and a paired
// watch cannot run here; API marks the client and DataApi is the stand-in data layer
// (WatchStandIn).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new WatchStandIn.Layer();

    private Wearable() {
    }
}
