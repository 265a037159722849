// Stand-in for the paired watch and the data layer between phone and watch (Google Play services'
// Wearable data layer): neither the Play services app nor a watch can run here. It keeps each item
// the phone puts at its path (lastItemAt, one log line per put, tag "WatchStandIn") and
// lets a run put an item "from the watch" (putFromWatch) that reaches the phone's DataListeners.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WatchStandIn {

    private static final String TAG = "WatchStandIn";
    private static final Status NOT_CONNECTED = new Status(17, "GoogleApiClient is not connected");

    private static final Map<String, Item> items = new LinkedHashMap<>();
    private static final Map<DataApi.DataListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    private WatchStandIn() {
    }

    /** A copy of the map the phone last put at path, or null. */
    public static synchronized DataMap lastItemAt(String path) {
        Item item = items.get(path);
        return item == null ? null : item.map.copy();
    }

    /** The watch puts an item; each listener whose client is connected gets one TYPE_CHANGED event. */
    public static void putFromWatch(String path, DataMap map) {
        final Item item = new Item(map.copy());
        final Map<DataApi.DataListener, GoogleApiClient> targets;
        synchronized (WatchStandIn.class) {
            targets = new LinkedHashMap<>(listeners);
        }
        Log.i(TAG, "watch put " + path + " " + map);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<DataApi.DataListener, GoogleApiClient> e : targets.entrySet()) {
                    if (!e.getValue().isConnected())
                        continue;
                    DataEvent event = new DataEvent() {
                        @Override
                        public int getType() {
                            return TYPE_CHANGED;
                        }

                        @Override
                        public DataItem getDataItem() {
                            return item;
                        }
                    };
                    e.getKey().onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                }
            }
        });
    }

    /** Clears the items and listeners, for a new run. */
    public static synchronized void reset() {
        items.clear();
        listeners.clear();
    }

    /** An item held by the data layer. */
    static final class Item implements DataItem {
        final DataMap map;

        Item(DataMap map) {
            this.map = map;
        }
    }

    /** Wearable.DataApi. */
    static final class Layer implements DataApi {

        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Status status;
            Item stored = null;
            if (client == null || !client.isConnected()) {
                status = NOT_CONNECTED;
                Log.w(TAG, "put " + request.getPath() + " refused: client not connected");
            } else {
                status = Status.SUCCESS;
                stored = new Item(request.dataMap.copy());
                synchronized (WatchStandIn.class) {
                    items.put(request.getPath(), stored);
                }
                Log.i(TAG, "put " + request.getPath() + " " + stored.map);
            }
            final Item item = stored;
            return new PendingResult<DataItemResult>(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            if (client == null || !client.isConnected())
                return new PendingResult<>(NOT_CONNECTED);
            synchronized (WatchStandIn.class) {
                listeners.put(listener, client);
            }
            return new PendingResult<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            synchronized (WatchStandIn.class) {
                listeners.remove(listener);
            }
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
