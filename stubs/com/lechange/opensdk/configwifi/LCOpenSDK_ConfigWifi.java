/*
 * Stand-in for the LeChange open SDK's wireless pairing (com.lechange.opensdk.configwifi), which is not
 * served. configWifiStart "sends" the Wi-Fi name and password to a camera in pairing mode: the camera
 * with that serial in the stand-in cloud (LCOpenSDK_Api) joins JOIN_DELAY ms later, comes online, and
 * what 1000 is posted to the caller's Handler. A serial the cloud does not know never joins.
 * configWifiStop stops sending; a camera that has not joined yet then does not join.
 */
package com.lechange.opensdk.configwifi;

import android.os.Handler;

import com.lechange.opensdk.api.LCOpenSDK_Api;

public class LCOpenSDK_ConfigWifi {

    /** how long a camera takes to join the Wi-Fi, in ms */
    public static final int JOIN_DELAY = 3000;

    private static Handler sHandler;
    private static Runnable sJoin;

    public static synchronized void configWifiStart(final String code, String ssid, String pwd,
                                                    String capabilities, final Handler handler) {
        configWifiStop();
        sHandler = handler;
        sJoin = new Runnable() {
            @Override
            public void run() {
                if (LCOpenSDK_Api.joinWifi(code)) {
                    handler.sendEmptyMessage(1000);
                }
            }
        };
        handler.postDelayed(sJoin, JOIN_DELAY);
    }

    public static synchronized void configWifiStop() {
        if (sHandler != null) {
            sHandler.removeCallbacks(sJoin);
        }
        sHandler = null;
        sJoin = null;
    }
}
