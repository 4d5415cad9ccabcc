/*
 * Checks the install-referrer path, from Match3GamesWrapper.getInstallReferrer to the message the
 * game receives. One test runs with a Play Store host bound to an InstallReferrerServiceStandIn,
 * and the other runs with no store at all. Each test starts the activity as the game does and
 * makes the call. It then idles the main looper before reading the Unity log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.InstallReferrerServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityBridgeTest.startAsTheGameDoes();
    }

    @Test
    public void playStoreReferrerSendsMoeChnFailed() {
        PlayStoreHost.install(activity.getApplication(),
                new InstallReferrerServiceStandIn("utm_source=ads", 1700000000L, 1700000100L, false, "4.14.01"));
        Match3GamesWrapper.getInstallReferrer();
        // Idling lets callbacks posted to the main thread run before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected answer is type MoeChnFailed with an empty message and code 0, even though a
        // referrer string was returned.
        assertEquals(List.of("NativeJavaCallbackHelper.GetAppChn({\"type\":\"MoeChnFailed\",\"message\":\"\",\"code\":0})"),
                UnityBridgeTest.logged("Unity"));
    }

    @Test
    public void withoutPlayStoreNothingIsSent() {
        Match3GamesWrapper.getInstallReferrer();
        shadowOf(Looper.getMainLooper()).idle();
        // With no store package installed, nothing may reach the game, not even a failure.
        assertTrue(UnityBridgeTest.logged("Unity").isEmpty());
    }
}
