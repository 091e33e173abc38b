/*
 * Receives the GCM library's callbacks for errors, incoming messages, registration and
 * unregistration, and logs each one. Only messages and new registrations go further: each is
 * handed to a newly created GCMUtils, so this service keeps no state between callbacks.
 */
package com.galtevel.actozgcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{		
	@Override
	protected void onError(Context context, String errorId) 
	{
		Log.d("GCMIntentService", "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Log.d("GCMIntentService", "onMessage");
		Log.e("LSG", "onMessage");
		GCMUtils gcm = new GCMUtils();
        gcm.onMessage(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
		Log.d("GCMIntentService", "onRegistered : " + registrationId);
		GCMUtils gcm = new GCMUtils();
        gcm.onRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
		Log.d("GCMIntentService", "onUnregistered : " + registrationId);
	}
}
