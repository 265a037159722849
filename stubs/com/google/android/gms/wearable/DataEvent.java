// Stand-in for the Wearable data layer's DataEvent: a paired watch cannot run here; this is one
// change to a data item, as WatchStandIn reports it to a DataListener.
package com.google.android.gms.wearable;

public interface DataEvent {

    int TYPE_CHANGED = 1;

    int getType();

    DataItem getDataItem();
}
