/*
 * Pins the facts that Match3GamesWrapper reports to the game: the persistent ID, manifest
 * meta-data, the signature hash and build details. setUp starts the activity as the game does. It
 * also opens Match3GamesPrefs, where the persistent ID is expected under PersistentUUID, so tests
 * can seed that store or read it directly.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.zentafen.three.cake.mania.bear.escape.BuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Match3GamesWrapperTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = UnityBridgeTest.startAsTheGameDoes();
        prefs = activity.getSharedPreferences("Match3GamesPrefs", Activity.MODE_PRIVATE);
    }

    @Test
    public void persistentIdComesFromAndroidIdAndIsKept() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Derives the expected ID: take the SHA-256 of the ANDROID_ID string's UTF-8 bytes, use
        // the first 8 bytes as the UUID's high long and the next 8 as its low long, and leave the
        // last 16 unused.
        ByteBuffer hash = ByteBuffer.wrap(MessageDigest.getInstance("SHA-256")
                .digest("9774d56d682e549c".getBytes(StandardCharsets.UTF_8)));
        String expected = new UUID(hash.getLong(), hash.getLong()).toString();

        assertEquals(expected, Match3GamesWrapper.getPersistentUUID());
        // The advertising-ID lookup is expected to fail here and to be logged under Match3Games
        // before ANDROID_ID is used.
        assertTrue(UnityBridgeTest.logged("Match3Games").contains("Error retrieving advertising ID"));
        assertEquals(expected, prefs.getString("PersistentUUID", null));

        // Once the ID is stored, a changed ANDROID_ID must not change the answer.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertEquals(expected, Match3GamesWrapper.getPersistentUUID());
    }

    @Test
    public void persistentIdWithoutAndroidIdIsRandomAndReplacesAnInvalidOne() {
        // A null ANDROID_ID together with a stored value that does not parse as a UUID must give a
        // fresh random ID, and that ID must overwrite the bad value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        prefs.edit().putString("PersistentUUID", "not-a-uuid").commit();

        String id = Match3GamesWrapper.getPersistentUUID();
        // The round trip through UUID.fromString holds only for a well-formed UUID in canonical
        // lower-case form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, prefs.getString("PersistentUUID", null));
    }

    @Test
    public void metaDataValueOrNull() {
        assertEquals("CM_ANDROID_ORIG", Match3GamesWrapper.getMetaDataValue("CP_CHN"));
        // An absent key gives null, not an empty string.
        assertNull(Match3GamesWrapper.getMetaDataValue("NO_SUCH_KEY"));
    }

    @Test
    public void signatureHashIsThatOfItsBase64() {
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        app.signatures = null;
        // With no signatures, the wrapper must answer -1.
        assertEquals(-1, Match3GamesWrapper.getPackageSignatureHashCode());

        app.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // Bytes 1, 2, 3 encode in Base64 as AQID, so the hash is taken over the encoded text, not
        // the raw bytes.
        assertEquals("AQID".hashCode(), Match3GamesWrapper.getPackageSignatureHashCode());
    }

    @Test
    public void appAndDeviceFacts() {
        // ShadowBuild sets Build.MODEL, which getDeviceModel must return unchanged.
        ShadowBuild.setModel("Match3 Phone");
        assertEquals(BuildConfig.APPLICATION_ID, Match3GamesWrapper.getAndroidPackageName());
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), Match3GamesWrapper.getVersionCode());
        assertEquals(BuildConfig.VERSION_NAME, Match3GamesWrapper.getVersionName());
        assertEquals("Match3 Phone", Match3GamesWrapper.getDeviceModel());
        assertEquals(7, Match3GamesWrapper.addThree(4));
    }
}
