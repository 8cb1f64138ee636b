package com.melvolin.unit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.PlayStore;
import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Unity's part, run under Robolectric: the activity that runs the game calls the plug-in as the game's
 * C# does. Input: -Dreferrer (the store link's referrer; none: no Play Store) and -Dtoast.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        String referrer = System.getProperty("referrer");
        // Without -Dreferrer no store is installed, so getRef shows its error toast instead of
        // saving a referrer.
        if (referrer != null) {
            new PlayStore(activity.getPackageName(), referrer).install(activity.getApplication());
        }

        ToastMsg.show(System.getProperty("toast", "Hello from Unity"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ToastMsg.getRef("utm_campaign");
        // Runs the store's queued connection callbacks, which would otherwise not fire during this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        // More than one toast means getRef showed one after ToastMsg.show, so that one is printed
        // too.
        if (ShadowToast.shownToastCount() > 1) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        String prefs = activity.getPackageName() + ".v2.playerprefs";
        // TreeMap sorts the keys so the output order is the same on every run.
        new TreeMap<>(activity.getSharedPreferences(prefs, 0).getAll())
                .forEach((key, value) -> System.out.println(prefs + ": " + key + " = " + value));
    }
}
