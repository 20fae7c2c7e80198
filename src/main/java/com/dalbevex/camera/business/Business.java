/*
 * A singleton that makes Lechange open-platform requests through LCOpenSDK_Api and reports each
 * result to the caller's Handler. Each public request wraps one SDK call in a Request and hands it
 * to request. request runs it synchronously on the calling thread, maps exceptions to a code and a
 * message, and posts a RetObject. init must run before the login and SMS calls, and setToken must
 * run before the token-based calls, because these calls read appId, appSecret and token from
 * fields. getChannelList fills a channel cache keyed by getUuid; unBindDevice prunes it, and
 * getChannel and AsynControlPtz read it.
 */
package com.dalbevex.camera.business;

import android.os.Handler;

import com.dalbevex.camera.business.entity.ChannelInfo;
import com.dalbevex.camera.business.entity.ChannelPTZInfo;
import com.lechange.opensdk.api.LCOpenSDK_Api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc: 乐橙开放平台的业务请求
 * 每个结果都以 Handler 消息返回：what 0 成功，-1000 网络不通（可重试），1 平台拒绝；
 * obj 为 RetObject（mErrorCode 同 what，mMsg 说明，resp 应答内容）。
 */
public class Business {

    /**
     * 请求结果
     */
    public static class RetObject {
        public int mErrorCode;
        public String mMsg;
        /**
         * resp stays null for requests that return nothing and for any failed request.
         */
        public Object resp;
    }

    /**
     * 一次请求
     */
    private interface Request {
        /**
         * Each implementation returns the value that goes into resp, or null.
         */
        Object run() throws IOException, LCOpenSDK_Api.ApiException;
    }

    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static Business instance = null;

    private String appId;
    private String appSecret;
    /**
     * 用户的 token
     */
    private String token;
    /**
     * 通道 id -> 通道，getChannelList 填充
     */
    private final Map<String, ChannelInfo> mChannels = new LinkedHashMap<>();

    private Business() {
    }

    /**
     * synchronized, so callers arriving together at first use still share one instance.
     */
    public static synchronized Business getInstance() {
        if (instance == null) {
            instance = new Business();
        }
        return instance;
    }

    /**
     * 配置 appid，appsecret 和域名
     */
    public void init(String appId, String appSecret, String host) {
        this.appId = appId;
        this.appSecret = appSecret;
        // setHost is static on LCOpenSDK_Api, so the host applies to the SDK class as a whole, not
        // to this instance.
        LCOpenSDK_Api.setHost(host);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * 用户登录，resp 为用户的 token
     */
    public void userlogin(final String phone, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                // Uses appId and appSecret from init; before init both are null.
                return LCOpenSDK_Api.userToken(appId, appSecret, phone);
            }
        });
    }

    /**
     * 获取用户短信验证码
     */
    public void getUserSms(final String phone, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                LCOpenSDK_Api.userSms(appId, appSecret, phone);
                return null;
            }
        });
    }

    /**
     * 检查用户短信验证码
     */
    public void checkUserSms(final String phone, final String smsCode, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                LCOpenSDK_Api.checkUserSms(appId, appSecret, phone, smsCode);
                return null;
            }
        });
    }

    /**
     * 用户绑定的设备的通道列表，resp 为 List<ChannelInfo>；同时刷新 getChannel 读取的缓存
     */
    public void getChannelList(Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                // The cache is replaced only after the SDK call returns. A thrown exception leaves
                // the previous cache in place.
                List<ChannelInfo> list = toChannels(LCOpenSDK_Api.deviceList(token));
                // Locked because getChannel and unBindDevice use the map from whichever threads
                // call them.
                synchronized (mChannels) {
                    mChannels.clear();
                    for (ChannelInfo info : list) {
                        // toChannels always sets index 0, so serial "ABC" gives the key "ABC-0". A
                        // repeated serial overwrites the earlier entry.
                        mChannels.put(info.getUuid(), info);
                    }
                }
                return list;
            }
        });
    }

    /**
     * 用户分享给他人的设备的通道列表，resp 为 List<ChannelInfo>
     */
    public void getSharedDeviceList(Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                // These channels are not added to the cache that getChannel reads.
                return toChannels(LCOpenSDK_Api.sharedDeviceList(token));
            }
        });
    }

    /**
     * 他人授权给用户的设备的通道列表，resp 为 List<ChannelInfo>
     */
    public void getBeAuthDeviceList(Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                return toChannels(LCOpenSDK_Api.beAuthDeviceList(token));
            }
        });
    }

    /**
     * 解绑设备，成功后其通道移出缓存
     */
    public void unBindDevice(final String deviceSN, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                // Cached channels are pruned only after the SDK call returns without throwing.
                LCOpenSDK_Api.unBindDevice(token, deviceSN);
                synchronized (mChannels) {
                    Iterator<ChannelInfo> it = mChannels.values().iterator();
                    while (it.hasNext()) {
                        // Every cached channel of the device is removed, with letter case ignored
                        // in the serial comparison.
                        if (it.next().getDeviceCode().equalsIgnoreCase(deviceSN)) {
                            it.remove();
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * 设备是否在线，resp 为 DeviceOnline.Response
     */
    public void checkOnline(final String deviceSN, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                return LCOpenSDK_Api.deviceOnline(token, deviceSN);
            }
        });
    }

    /**
     * 绑定设备
     */
    public void bindDevice(final String deviceSN, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                LCOpenSDK_Api.bindDevice(token, deviceSN);
                return null;
            }
        });
    }

    /**
     * 设备是否被绑定、是否被自己绑定，resp 为 CheckDeviceBindOrNot.Response
     */
    public void checkBindOrNot(final String deviceSN, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                return LCOpenSDK_Api.checkDeviceBindOrNot(token, deviceSN);
            }
        });
    }

    /**
     * 缓存中的通道，没有时为 null
     */
    public ChannelInfo getChannel(String channelId) {
        synchronized (mChannels) {
            // Returns null for an unknown id or before getChannelList has filled the cache.
            return mChannels.get(channelId);
        }
    }

    /**
     * 云台控制
     */
    public void AsynControlPtz(final String uuid, final ChannelPTZInfo ptzInfo, Handler handler) {
        request(handler, new Request() {
            @Override
            public Object run() throws IOException, LCOpenSDK_Api.ApiException {
                // Relies on the cache from getChannelList. An uncached uuid becomes an
                // ApiException, so the handler gets code 1 with that message.
                ChannelInfo info = getChannel(uuid);
                if (info == null) {
                    throw new LCOpenSDK_Api.ApiException("设备不存在");
                }
                // Enum names are sent as strings, for example Move, Up and Short. A Stop command
                // carries no direction, so null is passed for it.
                LCOpenSDK_Api.controlPtz(token, info.getDeviceCode(), info.getIndex(),
                        ptzInfo.getOperation().name(),
                        ptzInfo.getDirection() != null ? ptzInfo.getDirection().name() : null,
                        ptzInfo.getDuration().name());
                return null;
            }
        });
    }

    /**
     * 执行请求并把结果发给 handler（在 handler 的线程，即调用方的主线程上收到）
     */
    private void request(Handler handler, Request request) {
        RetObject ret = new RetObject();
        try {
            // If run throws, resp stays null and the code is set by the matching catch instead.
            ret.resp = request.run();
            ret.mErrorCode = 0;
            ret.mMsg = "成功";
        } catch (IOException e) {
            ret.mErrorCode = -1000;
            ret.mMsg = "网络请求失败，请稍后重试";
        } catch (LCOpenSDK_Api.ApiException e) {
            ret.mErrorCode = 1;
            // The exception text is passed on as the message, for example 设备不存在 from
            // AsynControlPtz.
            ret.mMsg = e.getMessage();
        }
        // what carries the error code, so a handler can branch on msg.what without unpacking obj.
        handler.obtainMessage(ret.mErrorCode, ret).sendToTarget();
    }

    private static List<ChannelInfo> toChannels(List<LCOpenSDK_Api.Camera> cameras) {
        List<ChannelInfo> list = new ArrayList<>();
        for (LCOpenSDK_Api.Camera camera : cameras) {
            // Every camera becomes channel index 0, and its encryptKey stays null.
            list.add(new ChannelInfo(camera.serial, 0, camera.name, camera.online, camera.ability));
        }
        return list;
    }
}
