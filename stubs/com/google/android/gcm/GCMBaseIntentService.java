// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, which no
// registry serves): the service GCMBroadcastReceiver starts. On its worker thread it dispatches a
// REGISTRATION intent to onRegistered (storing the id), onUnregistered or onError, and a RECEIVE
// intent (a push) to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /** The sender ids are GCM's to check; this stand-in takes them as the callers give them. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else {
                onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
