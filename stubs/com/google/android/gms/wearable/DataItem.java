// Stand-in for the Wearable data layer's DataItem: a paired watch cannot run here; this is an item
// held by WatchStandIn (read its map with DataMapItem.fromDataItem).
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {

    Uri getUri();

    /** The stand-in keeps items as DataMaps, not bytes: may return null. */
    byte[] getData();
}
