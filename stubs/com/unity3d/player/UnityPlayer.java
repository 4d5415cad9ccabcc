/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. It holds only the members
 * this project calls: the activity the host sets, and the message channel to the game's scripts,
 * which here logs each delivery so that a run shows what reached the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unlike Unity, which calls the named method on the named GameObject, this stub only logs.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
