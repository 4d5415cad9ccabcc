/*
 * Bridges a Unity game to Android: it registers a handler with UnityBridge that routes string
 * commands, and offers static queries for app channel, device ID, install referrer, package
 * signature and version data. initialize must run first, because it stores the Context in
 * unityActivity, which most queries dereference. Replies go to the Unity GameObject
 * NativeJavaCallbackHelper as Gson-serialized Data objects through UnitySendMessage. The device ID
 * comes from SharedPreferences when a valid one is cached; otherwise a single-use worker thread
 * computes it while the caller waits up to five seconds.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Match3GamesWrapper {
    private static final String DemoMessageFromCSharp = "msgfromcsharp";  //Demo MessageFromCSharp
    private static final String GetAppChn = "GetAppChn";                  //Get AppChannel
    private static final String ShowBannerAd = "ShowBannerAd";            //Banner
    
    private static final String TAG = "Match3Games";
    /**
     * Null until initialize runs; a method that reads it earlier throws NullPointerException,
     * except getAndroidPackageName, which catches it and returns its fallback.
     */
    private static Context unityActivity;
    private static final String PREFS_NAME = "Match3GamesPrefs";
    private static final String PREFS_UUID_KEY = "PersistentUUID";

    //init
    public static void initialize(Context context) {
        Log.i(TAG, "Match3GamesWrapper init");
        unityActivity = context;
        initMatch3GamesWrapper();
    }

    private static void initMatch3GamesWrapper() {
        Log.i(TAG, "Match3GamesWrapper initMatch3GamesWapper");
        // Replaces any callback already registered in UnityBridge, so calling initialize twice
        // leaves only the latest handler active.
        UnityBridge.setCallback(new UnityBridge.ICallback() {
            @Override
            public void onJavaSide(String command, String data) {
                Log.i(TAG, "Match3GamesWrapper initMatch3GamesWapper arg0= "+command +" arg1= "+data);
                // A switch on a null String throws NullPointerException, so command must not be null.
                switch (command) {
                    case DemoMessageFromCSharp:
                        DemoFunction();
                        break;
                    case GetAppChn:
                        // Replies on the same method name with the channel as the type field, e.g.
                        // a channel "abc" is sent as {"type":"abc","message":"-","code":200}.
                        sendDataToUnity(GetAppChn, getAppChannel());
                        break;
                    case ShowBannerAd:
                        break;
                    // Tracer is declared near the end of the class. It can still be a case label
                    // because it is a static final String set from a literal. data must be JSON
                    // with action, param1 and param2 keys.
                    case Tracer:
                        TracerData tracerData = new Gson().fromJson(data, TracerData.class);
                        break;
                    default:
                        Log.w(TAG, "Unknown script command: " + command);
                        break;
                }
            }
        });
    }
    
     public static void DemoFunction() {
        showDemoFunctionInMainThread();
    }

    public static void showDemoFunctionInMainThread() {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
        });
    }

    /**
     * Builds a success reply with message "-" and code 200; Gson writes the fields in declaration
     * order and, by default, leaves out type when it is null.
     */
    private static void sendDataToUnity(String methodName, String type) {
        Data data = new Data();
        data.type = type;
        data.message = "-";
        data.code = 200;
        Gson gson = new Gson();
        String ret = gson.toJson(data);
        Log.i(TAG, "UnityBridge sendDataToUnity type=" + type + ",ret=" + ret);
        UnityPlayer.UnitySendMessage("NativeJavaCallbackHelper", methodName, ret);
    }

    /**
     * Same as the overload above, but the caller picks the code and message.
     */
    private static void sendDataToUnity(String methodName, String type, int retCode, String message) {
        Data data = new Data();
        data.type = type;
        data.code = retCode;
        data.message = message;
        Gson gson = new Gson();
        String ret = gson.toJson(data);
        Log.i(TAG, "sendDataToUnity type=" + type + ", ret="+ret+", message="+message);
        UnityPlayer.UnitySendMessage("NativeJavaCallbackHelper", methodName, ret);
    }

    // 获取 AppChannel 值
    public static String getAppChannel() {
        // Starting from an empty string means a missing metadata bundle, a missing or empty CP_CHN
        // key, or a NameNotFoundException all return "" rather than null.
        String appChannel = "";
        try {
            ApplicationInfo appInfo = unityActivity.getPackageManager().getApplicationInfo(
                    unityActivity.getPackageName(), PackageManager.GET_META_DATA
            );
            if (appInfo != null && appInfo.metaData != null) {
                appChannel = appInfo.metaData.getString("CP_CHN");
                if (appChannel == null || appChannel.isEmpty()) {
                    Log.e(TAG, "MetaData 'CP_CHN' not found or empty");
                    appChannel = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get AppChannel", e);
        }
        return appChannel;
    }

    // 获取持久唯一用户标识
    public static String getPersistentUUID() {
        SharedPreferences prefs = unityActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null default means a missing key fails the check below and falls through to generating
        // a new ID.
        String cachedUUID = prefs.getString(PREFS_UUID_KEY, null);

        // 如果存在有效的缓存 UUID，直接返回
        if (cachedUUID != null && isValidUUID(cachedUUID)) {
            Log.i(TAG, "Returning stored UUID: " + cachedUUID);
            return cachedUUID;
        }

        // 在后台线程生成新的 UUID 并等待结果
        return fetchUUIDInBackground(prefs);
    }

    private static String fetchUUIDInBackground(SharedPreferences prefs) {
        // A fresh executor per call runs one task; the calling thread blocks below until it
        // finishes or five seconds pass.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The one-element array lets the lambda hand its result to this thread; it stays null if
        // the task has not set it before the wait ends.
        final String[] result = new String[1]; // 用于存储最终结果

        executorService.execute(() -> {
            String androidID = Settings.Secure.getString(unityActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // 获取广告 ID
            try {
                // AdvertisingIdClient.getAdvertisingIdInfo does blocking work and must not run on
                // the main thread, which is one reason the lookup runs on the worker.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(unityActivity);
                // With limit ad tracking on, the advertising ID is skipped and the Android ID path
                // below is used instead.
                if (advertisingIdInfo != null && !advertisingIdInfo.isLimitAdTrackingEnabled()) {
                    String advertisingId = advertisingIdInfo.getId();
                    if (!"00000000-0000-0000-0000-000000000000".equals(advertisingId) && !advertisingId.matches("0+")) {
                        Log.i(TAG, "Returning Advertising ID");
                        result[0] = advertisingId;
                        // This return leaves the lambda before the SharedPreferences write, so an
                        // advertising ID is handed back but not stored, and later calls repeat the
                        // lookup.
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error retrieving advertising ID", e);
            }

            // 生成 Android ID 的 SHA-256 HASH
            if (androidID != null && !androidID.isEmpty()) {
                try {
                    result[0] = generateUUIDFromAndroidID(androidID);
                    Log.i(TAG, "Generated UUID from Android ID: " + result[0]);
                } catch (NoSuchAlgorithmException nsae) {
                    Log.e(TAG, "SHA-256 algorithm not found, falling back to random UUID", nsae);
                }
            }

            // 如果以上方法均失败，生成一个随机 UUID
            if (result[0] == null) {
                result[0] = UUID.randomUUID().toString();
                Log.i(TAG, "Generated random UUID: " + result[0]);
            }

            // 存储生成的 UUID 到 SharedPreferences
            prefs.edit().putString(PREFS_UUID_KEY, result[0]).apply();
            Log.i(TAG, "Stored new UUID: " + result[0]);
        });

        // shutdown accepts no new tasks but lets the queued one finish; without it
        // awaitTermination could only time out.
        executorService.shutdown();

        try {
            // 等待任务完成（最多等待 5 秒）
            if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                Log.e(TAG, "Timeout while generating UUID");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while generating UUID", e);
            Thread.currentThread().interrupt(); // 恢复中断状态
        }

        // Null when the task was still running after five seconds or the wait was interrupted.
        return result[0]; // 返回生成的 UUID
    }


    private static String generateUUIDFromAndroidID(String androidID) throws NoSuchAlgorithmException {
        // SHA-256 yields 32 bytes; only the first 16 reach the UUID, so the same Android ID always
        // maps to the same UUID string.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(androidID.getBytes(StandardCharsets.UTF_8));
        return bytesToUUID(hash).toString();
    }

    /**
     * Packs bytes 0–7 big-endian into the high long and 8–15 into the low long; e.g. bytes 01 02
     * 03 04 05 06 07 08 give 0x0102030405060708. The & 0xff keeps a negative byte from
     * sign-extending over earlier bits. The input needs at least 16 bytes, and the version and
     * variant bits stay as the hash set them.
     */
    private static UUID bytesToUUID(byte[] bytes) {
        long mostSigBits = 0;
        long leastSigBits = 0;
        for (int i = 0; i < 8; i++) {
            mostSigBits = (mostSigBits << 8) | (bytes[i] & 0xff);
        }
        for (int i = 8; i < 16; i++) {
            leastSigBits = (leastSigBits << 8) | (bytes[i] & 0xff);
        }
        return new UUID(mostSigBits, leastSigBits);
    }

    /**
     * Only the parse result counts; the parsed UUID is thrown away.
     */
    private static boolean isValidUUID(String uuid) {
        try {
            UUID.fromString(uuid);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static void getInstallReferrer() {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(unityActivity).build();
        // startConnection returns at once and the listener gets the result later; each path
        // through onInstallReferrerSetupFinished ends the connection.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();                     //get referrer info
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();   //get referrer time
                        long appInstallTime = response.getInstallBeginTimestampSeconds();       //get app time
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam(); //Google Play Instant param
                        String installVersion = response.getInstallVersion();                   //Version at install
                        // The reply to Unity is posted to the UI thread and goes out under the
                        // GetAppChn method name with type "MoeChnFailed", code 0 and an empty
                        // message.
                        UnityPlayer.currentActivity.runOnUiThread(()-> {
                            sendDataToUnity(GetAppChn, "MoeChnFailed", 0, "");
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "getInstallReferrer - error", e);
                    } finally {
                        referrerClient.endConnection();
                    }
                } else {
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getMetaDataValue(String key) {
        // Returned unchanged when there is no metadata bundle or the package lookup fails; a
        // bundle without the key makes getString return null instead.
        String value = "CM_ANDROID_ORIG";
        try {
            PackageManager packManager = unityActivity.getPackageManager();
            ApplicationInfo appInfo = packManager.getApplicationInfo(unityActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if(metaData != null){
                value = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaDataValue - error");
        }
        return value;
    }

    public static int getPackageSignatureHashCode() {
        try {
            PackageInfo packageInfo = unityActivity.getPackageManager().getPackageInfo(
                    unityActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES
            );

            // Only the first signature is hashed; a package with no signatures, or one that cannot
            // be found, returns -1.
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                // NO_WRAP keeps line breaks out of the Base64 text, and String.hashCode is fixed
                // by the Java spec, so the same certificate gives the same number on every run.
                String base64Signature = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP);
                return base64Signature.hashCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e.getMessage(), e);
        }
        return -1;
    }

    public static String getAndroidPackageName() {
        try {
            return unityActivity.getPackageName();
        } catch (Exception e) {
            Log.e(TAG, "getAndroidPackageName - exception");
            // Reached when getPackageName throws, such as when unityActivity is still null.
            return "com.puzzle.*";
        }
    }

    public static String getVersionCode() {
        try {
            PackageInfo packageInfo = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0);
            // getLongVersionCode exists only from API 28 and includes the major version bits;
            // older releases only have the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // For Android 9 (Pie, API level 28) and above
                return String.valueOf(packageInfo.getLongVersionCode());
            } else {
                // For Android versions below 9
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get build number", e);
            return "0"; // Return a default value on failure
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo packageInfo = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get versionName", e);
            return "1.0";
        }
    }

    public static int addThree(int value) {
        return value + 3;
    }

    private static final String Tracer = "Tracer";
    private static class TracerData {
        String action;
        String param1;
        String param2;
    }

    /**
     * Reply payload for sendDataToUnity; its field names become the JSON keys.
     */
    private static class Data {
        String type;
        String message;
        int code;
    }
}
