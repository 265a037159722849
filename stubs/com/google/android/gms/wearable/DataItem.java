// Stand-in for the Wearable data layer's DataItem: a paired watch cannot run here; this is an item
// held by WatchStandIn (read its map with DataMapItem.fromDataItem).
package com.google.android.gms.wearable;

public interface DataItem {
}
