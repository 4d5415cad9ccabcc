/*
 * Runs the whole Java side in one pass. It sends commands as the game's scripts would, prints each
 * wrapper query, sends a message back to the game, and ends with the referrer path through a bound
 * Play Store host. ShadowLog.stream is pointed at System.out first, so log lines from the bridge
 * and the wrapper appear among the printed results in call order.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.InstallReferrerServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity engine's part, as the game's scripts would, and prints the log.
 * It asserts nothing. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGamesPart() {
        // Set before start-up so that lines logged during initialize also print.
        ShadowLog.stream = System.out;
        Activity activity = UnityBridgeTest.startAsTheGameDoes();

        UnityBridge.onJavaSide("msgfromcsharp", "");
        UnityBridge.onJavaSide("GetAppChn", "");
        UnityBridge.onJavaSide("ShowBannerAd", "");
        UnityBridge.onJavaSide("Tracer", "{\"action\":\"level_end\",\"param1\":\"12\",\"param2\":\"won\"}");
        UnityBridge.onJavaSide("OpenShop", "");

        System.out.println("getAppChannel: " + Match3GamesWrapper.getAppChannel());
        System.out.println("getPersistentUUID: " + Match3GamesWrapper.getPersistentUUID());
        // Asked a second time to show that the stored ID comes back unchanged.
        System.out.println("getPersistentUUID again: " + Match3GamesWrapper.getPersistentUUID());
        System.out.println("getMetaDataValue(CP_CHN): " + Match3GamesWrapper.getMetaDataValue("CP_CHN"));
        System.out.println("getPackageSignatureHashCode: " + Match3GamesWrapper.getPackageSignatureHashCode());
        System.out.println("getAndroidPackageName: " + Match3GamesWrapper.getAndroidPackageName());
        System.out.println("getVersionCode: " + Match3GamesWrapper.getVersionCode());
        System.out.println("getVersionName: " + Match3GamesWrapper.getVersionName());
        System.out.println("getDeviceModel: " + Match3GamesWrapper.getDeviceModel());
        System.out.println("addThree(4): " + Match3GamesWrapper.addThree(4));
        UnityBridge.sendToUnity("GameManager", "OnNativeReady", "ok");

        // The store is installed last, just before the referrer call, so every earlier command
        // runs with no store package present.
        PlayStoreHost.install(activity.getApplication(),
                new InstallReferrerServiceStandIn("utm_source=example", 1765800000L, 1765800060L, false, "4.14.01"));
        Match3GamesWrapper.getInstallReferrer();
        // Idling runs the callbacks posted to the main thread, so their log lines print before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
