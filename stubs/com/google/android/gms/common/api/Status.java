// Stand-in for Google Play services' Status: a call's status code.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only code 0 succeeds here; Play services also accepts negative codes.
     */
    public boolean isSuccess() {
        return statusCode == CommonStatusCodes.SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
