/*
 * Wraps the shared Business object in a singleton facade so callers reach the camera cloud service
 * through one entry point. initManager must run first: it stores the app id, secret and host and
 * passes them to Business only when all three are non-empty. Most other methods forward a serial
 * number, code or token to Business together with the caller's Handler, and the reply comes back
 * later as a Message on that Handler. getChannel and getToken are the exceptions and return their
 * value directly.
 */
package com.dalbevex.camera.bizideallibrary;

import android.os.Handler;
import android.text.TextUtils;

import com.dalbevex.camera.business.Business;
import com.dalbevex.camera.business.entity.ChannelInfo;

/**
 * @desc: manager of camera
 */
public class CameraManager {

    /**
     * 单例
     */
    private static CameraManager instance = null;
    /**
     * 用户的appid
     */
    private String appId;
    /**
     * 用户的密钥
     */
    private String appSecret;
    /**
     * 域名
     */
    private String host;

    private CameraManager() {
    }

    /**
     * 获得单例
     *
     * @return
     */
    public static CameraManager getInstance() {
        // The lock is taken on every call, so two threads calling at once on first use still
        // create only one instance.
        synchronized (CameraManager.class) {
            if (instance == null) {
                instance = new CameraManager();
            }
        }
        return instance;
    }

    /**
     * 初始化乐橙开放平台，配置appid，appsecret和域名
     *
     * @param appId
     * @param appSecret
     * @param host
     */
    public void initManager(String appId, String appSecret, String host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
        // The boolean from initCamera is dropped here, so a caller cannot tell whether Business
        // was configured; call initCamera directly to check.
        initCamera();
    }

    /**
     * 初始化乐橙开放平台的manager
     */
    public boolean initCamera() {
        boolean isSuccess = false;
        // TextUtils.isEmpty is true for null as well as for "", so a call such as
        // initManager("id", "secret", "") returns false and Business.init is never called.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(host)) {
            Business.getInstance().init(appId, appSecret, host);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 用户登陆
     * @param bindNumber
     * @param callBack
     */
    public void userLogin(String bindNumber, Handler callBack){
        // The reply to the login request is delivered to callBack as a Message.
        Business.getInstance().userlogin(bindNumber, callBack);
    }

    /**
     * 获取用户下的绑定设备列表
     *
     */
    public void getUserMachineList(String bindNumber, Handler callBack) {
        Business.getInstance().userlogin(bindNumber, callBack);
    }

    /**
     * 设置token
     *
     */
    public void setUserToken(String token) {
        // The token is handed to Business and can be read back through getToken.
        Business.getInstance().setToken(token);
    }

    /**
     * 检查用户验证码是否正确
     *
     */
    public void bindUser(String bindNumber, String smsCode, Handler callBack) {
        // Only forwards the phone number and SMS code to checkUserSms; the verdict arrives on
        // callBack.
        Business.getInstance().checkUserSms(bindNumber, smsCode, callBack);
    }

    /**
     * 获取用户短信验证码
     *
     */
    public void getUserSms(String bindNumber, Handler callBack) {
        Business.getInstance().getUserSms(bindNumber, callBack);
    }

    /**
     * 获取设备的通道列表
     *
     *
     */
    public void loadChannelList(Handler callBack) {
        Business.getInstance().getChannelList(callBack);
    }

    /**
     * 获取部分权限分享设备列表
     *
     *
     */
    public void getSharedDeviceList(Handler callBack) {
        Business.getInstance().getSharedDeviceList(callBack);
    }

    /**
     * 获取被授权设备列表
     *
     *
     */
    public void getBeAuthDeviceList(Handler callBack) {
        Business.getInstance().getBeAuthDeviceList(callBack);
    }

    /**
     * 解綁設備
     *
     *
     */
    public void unBindDevice(ChannelInfo channelInfo, Handler handler) {
        // channelInfo must not be null; the request uses its device code, not its channel id.
        Business.getInstance().unBindDevice(channelInfo.getDeviceCode(), handler);
    }

    public void checkOnline(String deviceSN, Handler handler) {
        Business.getInstance().checkOnline(deviceSN, handler);
    }

    public void bindDevice(String deiveceSN, Handler handler) {
        Business.getInstance().bindDevice(deiveceSN, handler);
    }

    /**
     * The wired and wireless checks in ConfigNetManager both reach the same checkBindOrNot request
     * through this method and the next one.
     */
    public void checkOnBindandline(String deviceSN, Handler handler) {
        Business.getInstance().checkBindOrNot(deviceSN, handler);
    }

    public void checkOnBindandremind(String deviceSN, Handler handler) {
        Business.getInstance().checkBindOrNot(deviceSN, handler);
    }

    /**
     * 通过channelId 获取channel对应的channelInfo
     * @param channelId
     * @return
     */
    public ChannelInfo getChannel(String channelId){
        // Unlike the request methods, this reads from Business and returns at once with no
        // Handler.
        return Business.getInstance().getChannel(channelId);
    }

    /**
     * 获取Token
     *
     * @return
     */
    public String getToken() {
        return Business.getInstance().getToken();
    }
}
