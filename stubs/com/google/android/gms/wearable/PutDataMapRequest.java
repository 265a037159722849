// Stand-in for the Wearable data layer's PutDataMapRequest: a paired watch cannot run here; this
// builds a DataMap for a path and turns it into a PutDataRequest for WatchStandIn.
package com.google.android.gms.wearable;

public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/"))
            throw new IllegalArgumentException("a data item path starts with '/': " + path);
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    /** A request holding a copy of the map as it is now. */
    public PutDataRequest asPutDataRequest() {
        PutDataRequest request = new PutDataRequest(path, dataMap.copy());
        return urgent ? request.setUrgent() : request;
    }
}
