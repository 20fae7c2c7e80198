/*
 * Stand-in for the LeChange open SDK's two-way talk (com.lechange.opensdk.media), which is not served.
 * playTalk asks the stand-in cloud (LCOpenSDK_Api) whether the user may talk to the camera (the user's
 * or shared, online, with the talk ability, bit 8) and reports the answer to the listener on the main
 * thread; no sound goes anywhere.
 */
package com.lechange.opensdk.media;

import android.os.Handler;
import android.os.Looper;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_TalkerListener;

import java.io.IOException;

public class LCOpenSDK_Talk {

    private static LCOpenSDK_TalkerListener sListener;
    private static Handler sHandler;

    public static synchronized void setListener(LCOpenSDK_TalkerListener listener) {
        sListener = listener;
    }

    /** key: the stream key (the stand-in's cameras do not encrypt) */
    public static synchronized int playTalk(String token, String deviceId, String key) {
        stopTalk();
        String error;
        int type = 0;
        try {
            LCOpenSDK_Api.Camera camera = LCOpenSDK_Api.stream(token, deviceId);
            error = (camera.ability & 8) != 0 ? "4" : "1";
        } catch (IOException e) {
            error = "-1000";
            type = 99;
        } catch (LCOpenSDK_Api.ApiException e) {
            error = "1";
        }
        final String result = error;
        final int resultType = type;
        handler().post(new Runnable() {
            @Override
            public void run() {
                LCOpenSDK_TalkerListener listener = sListener;
                if (listener != null) {
                    if ("4".equals(result)) {
                        listener.onTalkPlayReady();
                    }
                    listener.onTalkResult(result, resultType);
                }
            }
        });
        return 0;
    }

    public static synchronized int stopTalk() {
        handler().removeCallbacksAndMessages(null);
        return 0;
    }

    private static Handler handler() {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
