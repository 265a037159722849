// Stand-in for Google Play services' Status: the Play services app cannot run here; this tells
// whether a stand-in call (e.g. a data item put) succeeded.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final Status SUCCESS = new Status(0, "success");

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
