/*
 * Stand-in for the Play Store's install-referrer service, which is not on these machines. It
 * answers the referrer client with the details of the install it was made with, under the keys
 * that ReferrerDetails reads. The host binds it in place of the Play Store's service.
 */
package com.android.vending;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class InstallReferrerServiceStandIn extends IGetInstallReferrerService.Stub {
    private final Bundle details = new Bundle();

    public InstallReferrerServiceStandIn(String installReferrer, long referrerClickTimestampSeconds,
            long installBeginTimestampSeconds, boolean googlePlayInstant, String installVersion) {
        details.putString("install_referrer", installReferrer);
        details.putLong("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        details.putBoolean("google_play_instant", googlePlayInstant);
        details.putString("install_version", installVersion);
    }

    @Override
    public Bundle c(Bundle request) {
        return new Bundle(details);
    }
}
