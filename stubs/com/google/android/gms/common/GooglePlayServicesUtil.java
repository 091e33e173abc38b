// Stand-in for Google Play services' GooglePlayServicesUtil: on this stand-in device the services
// are installed and current.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
