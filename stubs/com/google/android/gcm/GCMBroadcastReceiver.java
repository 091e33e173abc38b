// Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm, which no
// registry serves): the receiver the manifest names for GCM's REGISTRATION and RECEIVE intents.
// It hands each one on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
