// Stand-in for the Wearable data layer's DataMapItem: a paired watch cannot run here; this reads
// the DataMap of an item held by WatchStandIn.
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        if (!(dataItem instanceof WatchStandIn.Item))
            throw new IllegalArgumentException("not an item of the data layer: " + dataItem);
        return new DataMapItem(((WatchStandIn.Item) dataItem).map.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
