// Stand-in for Google Play services' Scope: an OAuth scope; br() gives its URI (the accessor
// name the callers use).
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String br() {
        return uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
