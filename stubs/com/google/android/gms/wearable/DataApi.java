// Stand-in for the Wearable data layer's DataApi: a paired watch cannot run here; Wearable.DataApi
// is implemented by WatchStandIn.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DataApi {

    interface DataItemResult extends Result {
        /** The stored item; null when the put failed. */
        DataItem getDataItem();
    }

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);
}
