// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, which no registry
// serves), with only what the push code calls. GCM itself is a plain stand-in here: register()
// makes a new registration id and delivers it to the app as GCM does, in a REGISTRATION
// broadcast to the app's receiver, which starts <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException on a device too old for GCM (below Android 2.2). */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Throws IllegalStateException unless the manifest declares and asks for
     * <package>.permission.C2D_MESSAGE, asks for c2dm.permission.RECEIVE, and has a receiver guarded
     * by c2dm.permission.SEND for both GCM actions.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        PackageInfo info;
        try {
            pm.getPermissionInfo(permission, 0);
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        List<String> requested = info.requestedPermissions == null ? Arrays.<String>asList() : Arrays.asList(info.requestedPermissions);
        for (String needed : new String[] {permission, "com.google.android.c2dm.permission.RECEIVE"}) {
            if (!requested.contains(needed)) {
                throw new IllegalStateException("Application does not request permission " + needed);
            }
        }
        for (String action : new String[] {INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE}) {
            boolean found = false;
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0);
            for (ResolveInfo resolved : receivers) {
                ActivityInfo receiver = resolved.activityInfo;
                found |= receiver != null && PERMISSION_GCM_INTENTS.equals(receiver.permission);
            }
            if (!found) {
                throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS + " for action " + action);
            }
        }
    }

    /** The stored registration id, or "" before one has arrived. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Asks GCM for a registration id. The answer comes later, as GCM's does: a REGISTRATION
     * broadcast to the app's receiver, which hands it on to onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
