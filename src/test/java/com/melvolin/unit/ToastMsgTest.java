/*
 * Tests, under Robolectric, the plug-in calls that the Unity game makes: show raises a toast,
 * saveToPref writes Unity's player prefs, getShotRef picks one decoded value out of a query
 * string, and getRef fetches the install referrer from a fake Play Store and stores it. setUp
 * gives each test a new activity and sets it as UnityPlayer.currentActivity before any plug-in
 * call. getRef's prefs and toasts are checked only after the main looper is idled.
 */
package com.melvolin.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.PlayStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastMsgTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private SharedPreferences playerPrefs() {
        // Unity's player prefs file is the package name plus ".v2.playerprefs", opened with mode 0
        // (private).
        return activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0);
    }

    private void getRefWith(PlayStore store) {
        store.install(activity.getApplication());
        ToastMsg.getRef("utm_campaign");
        // Idling runs the work queued on the main thread, so getRef's saved prefs and toasts exist
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showToastsTheText() {
        ToastMsg.show("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToPrefWritesIntoUnityPlayerPrefs() {
        ToastMsg.saveToPref("level", "7");
        assertEquals("7", playerPrefs().getString("level", null));
    }

    @Test
    public void getShotRefDecodesTheKeysValue() throws Exception {
        // The query has a repeated key, an empty value, a key with no '=' and a bad escape
        // ("50%off"), so each edge case has a known expected result.
        String query = "utm_source=a%20b&utm_campaign=x&utm_campaign=y&utm_term=&gclid&utm_medium=50%off";
        assertEquals("a b", ToastMsg.getShotRef(query, "utm_source"));
        assertEquals("", ToastMsg.getShotRef(query, "utm_medium"));
        // With utm_campaign=x then utm_campaign=y, the expected value is the last one, "y".
        assertEquals("y", ToastMsg.getShotRef(query, "utm_campaign"));
        assertEquals("", ToastMsg.getShotRef(query, "utm_term"));
        assertEquals("", ToastMsg.getShotRef(query, "utm_content"));
    }

    @Test
    public void getRefSavesTheStoresReferrer() {
        String referrer = "utm_source=google%20ads&utm_campaign=spring";
        getRefWith(new PlayStore(activity.getPackageName(), referrer));
        assertEquals(referrer, playerPrefs().getString("referrer", null));
        assertEquals("google ads", playerPrefs().getString("referrer_shot", null));
        assertEquals("spring", playerPrefs().getString("referrer_campaign", null));
    }

    @Test
    public void getRefSavesNothingWithoutAReferrerForTheApp() {
        // The store answers only for another package, so its reply has no install_referrer; the
        // test expects no prefs and no toast.
        getRefWith(new PlayStore("com.other.game", "utm_source=other"));
        assertTrue(playerPrefs().getAll().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void getRefToastsWhatWentWrong() {
        ToastMsg.getRef("utm_campaign");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing", ShadowToast.getTextOfLatestToast());

        // Here the store's c throws, and the expected toast is the exception's toString.
        getRefWith(new PlayStore(activity.getPackageName(), "utm_source=x") {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                throw new RemoteException("store died");
            }
        });
        assertEquals("android.os.RemoteException: store died", ShadowToast.getTextOfLatestToast());

        ToastMsg.getRef("utm_campaign");
        // The store was set up so that unbinding does not call onServiceDisconnected, so the test
        // calls it directly on the first bound connection to mimic the store dying.
        shadowOf(activity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals("disconnect", ShadowToast.getTextOfLatestToast());
    }
}
