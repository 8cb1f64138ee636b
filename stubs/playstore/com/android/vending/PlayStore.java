// Stand-in for the Play Store app (an app on the device, not rebuilt): puts the store and its Install
// Referrer service on Robolectric's device and answers the install referrer library.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore extends IGetInstallReferrerService.Stub {

    static final String PACKAGE = "com.android.vending";
    static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final ComponentName SERVICE =
            new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final String packageName;
    private final String referrer;

    /** A store whose link carried {@code referrer} for the app {@code packageName}. */
    public PlayStore(String packageName, String referrer) {
        this.packageName = packageName;
        this.referrer = referrer;
    }

    public void install(Application application) {
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.setLongVersionCode(80837300);
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(store);
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter(ACTION));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(SERVICE), SERVICE, this);
        // As on a device, unbinding ends the connection without a call to onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Override
    public Bundle c(Bundle request) throws RemoteException {
        Bundle answer = new Bundle();
        // Only install_referrer is answered; the Play Store's reply also carries the click and
        // install timestamps, which stay absent here.
        if (packageName.equals(request.getString("package_name"))) {
            answer.putString("install_referrer", referrer);
        }
        return answer;
    }
}
