// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it logs each
// message sent to the game's scripts and keeps it, so the example and the tests can read what
// Unity received.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message as "gameObject.method(message)", oldest first. */
    public static final List<String> received = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", line);
        System.out.println("Unity <- " + line);
        synchronized (received) {
            received.add(line);
        }
    }
}
