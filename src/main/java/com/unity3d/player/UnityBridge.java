/*
 * Static relay: calls to onJavaSide go to the one ICallback held in a static field, and
 * sendToUnity sends messages out through UnityPlayer.UnitySendMessage.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityBridge {

    private static ICallback callback;

    public interface ICallback {
        void onJavaSide(String command, String data);
    }

    public static void setCallback(final ICallback cbk) {
        callback = cbk;
    }

    public static void onJavaSide(String command, String data) {
        Log.i("onJavaSide", "onScript  arg0= "+command );
        // Commands that arrive before setCallback are logged and dropped, not queued.
        if (callback != null) {
            Log.w("UnityBridge", "onScript callback != null");
            callback.onJavaSide(command, data);
        } else {
            Log.w("UnityBridge", "onScript Callback not set.");
        }
    }

    public static void sendToUnity(String gameObject, String methodName, String arg) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, arg);
    }
}
