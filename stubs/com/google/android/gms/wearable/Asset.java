// Stand-in for the Wearable data layer's Asset: a paired watch cannot run here and items carry no
// assets; this only exists as PutDataRequest.getAsset's return type.
package com.google.android.gms.wearable;

public final class Asset {

    private Asset() {
    }
}
