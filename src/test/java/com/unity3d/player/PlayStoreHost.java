/*
 * Makes Robolectric's package manager and binder act as if the Play Store were present, so the
 * referrer client can find and bind the store's service. install registers the store package, maps
 * the bind intent to the service's component and ties that intent to the given binder. It must be
 * called before getInstallReferrer; without it, the client finds no store and sends nothing.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of the Play Store: installs the store's package in Robolectric's package manager
 * and binds its install-referrer service to the given stand-in.
 */
public final class PlayStoreHost {
    private static final String STORE = "com.android.vending";

    public static void install(Application application, IBinder referrerService) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.versionCode = 80837300;
        packageManager.installPackage(store);

        ComponentName component = new ComponentName(STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The same intent is the key for both the resolve lookup and the bind mapping, so its
        // action and component must match what the client asks for.
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = STORE;
        resolved.serviceInfo.name = component.getClassName();
        packageManager.addResolveInfoForIntent(intent, resolved);
        // Binding this intent then connects to the given binder under the store's component name,
        // and no real service is started.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, referrerService);
    }
}
