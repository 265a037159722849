// Stand-in for the Wearable data layer's DataEventBuffer: a paired watch cannot run here; this is
// the list of changes WatchStandIn hands to a DataListener.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
