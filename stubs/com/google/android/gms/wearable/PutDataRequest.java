// Stand-in for the Wearable data layer's PutDataRequest: a paired watch cannot run here; this
// carries a path and a copy of a DataMap to WatchStandIn.
package com.google.android.gms.wearable;

public class PutDataRequest {

    private final String path;
    final DataMap dataMap;
    private boolean urgent;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }

    public String getPath() {
        return path;
    }

    /** Items carry no assets here. */
    public Asset getAsset(String key) {
        return null;
    }

    @Override
    public String toString() {
        return "PutDataRequest{" + path + (urgent ? ", urgent" : "") + ", " + dataMap + "}";
    }
}
