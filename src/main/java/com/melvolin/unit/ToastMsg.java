/*
 * Reads the install referrer through an asynchronous InstallReferrerClient connection and stores
 * the raw referrer, its utm_source value and its utm_campaign value as strings in the preferences
 * file that Unity's PlayerPrefs use. It also shows short toasts over the current Unity activity.
 * getRef starts the connection, and its callback parses the referrer with getShotRef and writes
 * each value through saveToPref. Every method reaches the app only through
 * UnityPlayer.currentActivity, so that activity must be set before any call.
 */
package com.melvolin.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToastMsg {

    /**
     * Preference keys under which getRef stores the full referrer, its utm_source value and its
     * utm_campaign value.
     */
    static private String KEY_REF = "referrer";
    static private String KEY_REF_SHOT = "referrer_shot";
    static private String KEY_REF_COMPAIN = "referrer_campaign";
    String targetSource= "utm_source";
    String targetCompain= "utm_campaign";

    public static void show( final String txt) {
        Toast.makeText(UnityPlayer.currentActivity, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns as soon as the connection is requested; the values are stored only later, when
     * onInstallReferrerSetupFinished runs.
     */
    public static void getRef(final String targetCompain){
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(UnityPlayer.currentActivity.getApplicationContext()).build();

        client.startConnection(new InstallReferrerStateListener() {

            // Only shows a toast; no reconnect is attempted, so nothing is saved after a
            // disconnect.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                // 连接安装来源服务失败
                ToastMsg.show("disconnect");
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                // Connection established.
                if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK){
                    // 返回软件安装来源数据。
                    try {

                        // Concatenating with "" turns a null referrer into "null", whose length of
                        // 4 fails the check below, so nothing is saved for it.
                        String refer =""+client.getInstallReferrer().getInstallReferrer();

                        if(refer.length()>4){
                            // All three keys are written only for referrers longer than 4
                            // characters; a missing utm value is stored as "".
                            saveToPref(KEY_REF, refer);
                            String utm_source =ToastMsg.getShotRef(refer, "utm_source" );
                            saveToPref(KEY_REF_SHOT, utm_source);

                            String utm_campaign =ToastMsg.getShotRef(refer, "utm_campaign" );
                            saveToPref(KEY_REF_COMPAIN, utm_campaign );
                        }

                    }catch (RemoteException e){
                        ToastMsg.show(""+e);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else{
                    ToastMsg.show("nothing");
                }
                // Both exceptions are caught above, so this runs on every path after setup and
                // releases the connection.
                client.endConnection();
            }
        });


    }

    public static void saveToPref(String key, String val){
        Context con =  UnityPlayer.currentActivity;
        // The file name follows the package name plus ".v2.playerprefs" pattern, so the stored
        // keys sit in the same preferences file Unity's PlayerPrefs use.
        String Pref_Name = con.getPackageName() + ".v2.playerprefs";
        SharedPreferences preferences = con.getSharedPreferences(Pref_Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.putString(key , val).apply();
    }


    /**
     * Splits on "&" and URL-decodes each name and value as UTF-8. A later duplicate name
     * overwrites an earlier one. Example: "utm_source=a%20b&utm_campaign=x" with key "utm_source"
     * gives "a b". A missing or empty value gives "", and so does a part with a malformed escape.
     */
    public static String getShotRef(String query, String key) throws UnsupportedEncodingException {

        Map<String, String> map_pair = new LinkedHashMap<String, String>();

        String[] params = query.split("&");
        for (String param : params) {
            // Only the first '=' splits the part, so "a=b=c" gives name "a" and value "b=c".
            int idx = param.indexOf("=");
            try {
                String name = URLDecoder.decode(idx < 0 ? param : param.substring(0, idx), "UTF-8");
                String value = idx < 0 ? "" : URLDecoder.decode(param.substring(idx + 1), "UTF-8");

                map_pair.put(name, value);
            } catch (IllegalArgumentException e) {
                // a malformed percent escape: the part is skipped
            }
        }

        // A key that is absent or maps to an empty value returns "".
        if(map_pair.get(key) != null && map_pair.get(key).length() > 0) {
            return map_pair.get(key);
        } else{
            return "";
        }
    }
}
