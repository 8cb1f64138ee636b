package com.melvolin.unit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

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
        return activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0);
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
        String query = "utm_source=a%20b&utm_campaign=x&utm_campaign=y&utm_term=";
        assertEquals("a b", ToastMsg.getShotRef(query, "utm_source"));
        assertEquals("y", ToastMsg.getShotRef(query, "utm_campaign"));
        assertEquals("", ToastMsg.getShotRef(query, "utm_term"));
        assertEquals("", ToastMsg.getShotRef(query, "utm_content"));
    }
}
