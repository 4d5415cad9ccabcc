/*
 * Exercises UnityBridge, which the game's scripts call with a command name and an argument, and
 * checks the answers that come back through UnityPlayer.UnitySendMessage. It also holds two
 * helpers that the other tests share. startAsTheGameDoes reproduces the game's start-up, and
 * logged reads Robolectric's captured log for one tag. Log lines are how every test here observes
 * what happened.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = startAsTheGameDoes();
    }

    /**
     * setup() creates, starts and resumes the activity. UnityPlayer.currentActivity is set before
     * initialize is called.
     */
    static Activity startAsTheGameDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Match3GamesWrapper.initialize(activity);
        return activity;
    }

    /**
     * Returns only the message texts for the tag, in the order they were logged; an empty list
     * means nothing was logged under it.
     */
    static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void routesKnownCommandsAndLogsMistakes() {
        UnityBridge.onJavaSide("msgfromcsharp", "");
        UnityBridge.onJavaSide("ShowBannerAd", "");
        UnityBridge.onJavaSide("Tracer", "{\"action\":\"level\",\"param1\":\"3\",\"param2\":\"won\"}");
        // Known commands, including a well-formed Tracer, must not log any line starting with
        // Unknown.
        assertTrue(logged("Match3Games").stream().noneMatch(msg -> msg.startsWith("Unknown")));

        UnityBridge.onJavaSide("Nonsense", "");
        assertTrue(logged("Match3Games").contains("Unknown script command: Nonsense"));

        // With the callback cleared, GetAppChn must only log the missing callback under
        // UnityBridge and must send nothing to the game.
        UnityBridge.setCallback(null);
        UnityBridge.onJavaSide("GetAppChn", "");
        assertTrue(logged("UnityBridge").contains("onScript Callback not set."));
        assertTrue(logged("Unity").isEmpty());
    }

    @Test
    public void getAppChnAnswersTheGameWithTheChannel() {
        UnityBridge.onJavaSide("GetAppChn", "");
        // CP_CHN in the meta-data is CM_ANDROID_ORIG, so the answer carries that channel as its
        // type, with message "-" and code 200.
        assertEquals(List.of("NativeJavaCallbackHelper.GetAppChn({\"type\":\"CM_ANDROID_ORIG\",\"message\":\"-\",\"code\":200})"),
                logged("Unity"));

        // An empty meta-data Bundle shows that a missing channel gives an empty string, not null.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = new Bundle();
        assertEquals("", Match3GamesWrapper.getAppChannel());
    }

    @Test
    public void tracerWithMalformedJsonThrows() {
        // Malformed JSON is not caught: Gson's JsonSyntaxException reaches the caller.
        assertThrows(JsonSyntaxException.class, () -> UnityBridge.onJavaSide("Tracer", "{\"action\":"));
    }

    @Test
    public void sendToUnityReachesTheGame() {
        UnityBridge.sendToUnity("Board", "OnMatch", "3");
        // The three arguments arrive as object.method(message).
        assertEquals(List.of("Board.OnMatch(3)"), logged("Unity"));
    }
}
