package com.unity3d.player;

import android.util.Log;

/**
 * Holds one static callback, and only the last setCallback wins.
 */
public class UnityBridge {

    private static ICallback callback;

    public interface ICallback {
        void onJavaSide(String arg0, String arg1);
    }

    public static void setCallback(final ICallback cbk) {
        callback = cbk;
    }

    /**
     * Entry point for commands. When no callback is set, the command is only logged and then
     * dropped.
     */
    public static void onJavaSide(String arg0, String arg1) {
        Log.i("onJavaSide", "onScript  arg0= "+arg0 );
        if (callback != null) {
            Log.w("UnityBridge", "onScript callback != null");
            callback.onJavaSide(arg0, arg1);
        } else {
            Log.w("UnityBridge", "onScript Callback not set.");
        }
    }

    public static void sendToUnity(String gameObject, String methodName, String arg) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, arg);
    }
}
