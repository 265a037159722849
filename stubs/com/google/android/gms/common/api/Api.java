// Stand-in for Google Play services' Api: the Play services app cannot run here; this is the
// marker that names an API (Wearable.API) added to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {

    public Api() {
    }
}
