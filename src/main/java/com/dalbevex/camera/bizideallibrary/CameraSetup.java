/*
 * Configures the shared CameraManager with an app id, a secret and a host taken from system
 * properties, and then logs the user in by phone number. The reply comes back on a Handler, where
 * success stores the returned token before the caller's callback runs.
 */
package com.dalbevex.camera.bizideallibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalbevex.camera.business.Business;

/**
 * @desc: 打开摄像头页面时设置摄像头层：按设置初始化乐橙开放平台，以用户手机号登录并保存 token。
 * 设置（系统属性）：smarthome.camera.appid、smarthome.camera.secret、smarthome.camera.host，
 * 默认值为 SDK 替身（stubs/com/lechange）接受的值。
 */
public class CameraSetup {

    /**
     * @param phone      用户手机号
     * @param onLoggedIn 登录成功、token 已设置后运行；失败时提示原因
     */
    public static void open(final Context context, String phone, final Runnable onLoggedIn) {
        // This runs before userLogin so the login is made with these settings. Each property falls
        // back to its default when it is unset.
        CameraManager.getInstance().initManager(
                System.getProperty("smarthome.camera.appid", "standin-appid"),
                System.getProperty("smarthome.camera.secret", "standin-secret"),
                System.getProperty("smarthome.camera.host", "openapi.lechange.standin"));
        // new Handler() binds to the Looper of the thread that calls open, so open must be called
        // from a thread that has one, such as the main thread.
        CameraManager.getInstance().userLogin(phone, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                // what 0 means success, and resp is cast to the token string. Any other code shows
                // mMsg as a toast, and onLoggedIn is not run.
                if (msg.what == 0) {
                    CameraManager.getInstance().setUserToken((String) retObject.resp);
                    onLoggedIn.run();
                } else {
                    Toast.makeText(context, retObject.mMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
