/*
 * Stand-in for the LeChange open SDK's cloud API (com.lechange.opensdk.api), which is not served: the
 * camera cloud and its cameras, kept in memory in this process; nothing goes over the network.
 *
 * The cameras are seeded from the JSON file named by the system property standin.camera.data, by
 * default stubs/com/lechange/opensdk/cameras.json (relative to the directory the app or the tests run
 * in). Each entry: serial, name, online, bound (the phone of the user it is bound to, "" when unbound),
 * ability (bit 8 talk, 0x40 pan/tilt) and shared (phones it is shared with).
 * Users are phones: any phone logging in with the cloud's appId/appSecret gets a token.
 * Tests change the state with reset and addCamera, and read it with boundTo, isOnline,
 * lastPtz and smsCode.
 */
package com.lechange.opensdk.api;

import com.google.gson.Gson;
import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LCOpenSDK_Api {

    /** The cloud's own address and the one app account it accepts */
    public static final String HOST = "openapi.lechange.standin";
    public static final String APP_ID = "standin-appid";
    public static final String APP_SECRET = "standin-secret";

    /** The cloud answered with a refusal; the message says why */
    public static class ApiException extends Exception {
        public ApiException(String message) {
            super(message);
        }
    }

    /** A camera as the cloud keeps it (callers get copies) */
    public static class Camera {
        public String serial;
        public String name;
        public boolean online;
        public String bound = "";
        public int ability;
        public List<String> shared = new ArrayList<>();
        /** the last pan/tilt command it carried out */
        transient String ptz;

        Camera copy() {
            Camera c = new Camera();
            c.serial = serial;
            c.name = name;
            c.online = online;
            c.bound = bound;
            c.ability = ability;
            c.shared = new ArrayList<>(shared);
            c.ptz = ptz;
            return c;
        }
    }

    /** the address the SDK was pointed at by setHost */
    private static String sHost;
    private static boolean sLoaded;
    /** serial (upper case) -> camera */
    private static final Map<String, Camera> sCameras = new LinkedHashMap<>();
    /** token -> phone */
    private static final Map<String, String> sTokens = new HashMap<>();
    /** phone -> the SMS code last sent to it */
    private static final Map<String, String> sSmsCodes = new HashMap<>();
    private static final Random sRandom = new Random();

    /** Points the SDK at a cloud; only HOST answers */
    public static synchronized void setHost(String host) {
        sHost = host;
    }

    // ---------- requests (the app's Business calls these) ----------

    /** A user's token for the phone; the user is created on first login */
    public static synchronized String userToken(String appId, String appSecret, String phone)
            throws IOException, ApiException {
        reach();
        app(appId, appSecret);
        if (phone == null || phone.isEmpty()) {
            throw new ApiException("手机号不能为空");
        }
        String token = "ut_" + UUID.randomUUID().toString().replace("-", "");
        sTokens.put(token, phone);
        return token;
    }

    /** "Texts" a 6-digit code to the phone: printed on the console and kept for checkUserSms */
    public static synchronized void userSms(String appId, String appSecret, String phone)
            throws IOException, ApiException {
        reach();
        app(appId, appSecret);
        if (phone == null || phone.isEmpty()) {
            throw new ApiException("手机号不能为空");
        }
        String code = String.format(Locale.ROOT, "%06d", sRandom.nextInt(1000000));
        sSmsCodes.put(phone, code);
        System.out.println("camera cloud: sms code for " + phone + ": " + code);
    }

    /** Checks the code last sent to the phone; a code is good once */
    public static synchronized void checkUserSms(String appId, String appSecret, String phone, String code)
            throws IOException, ApiException {
        reach();
        app(appId, appSecret);
        if (code == null || !code.equals(sSmsCodes.get(phone))) {
            throw new ApiException("验证码错误");
        }
        sSmsCodes.remove(phone);
    }

    /** The cameras bound to the user */
    public static synchronized List<Camera> deviceList(String token) throws IOException, ApiException {
        reach();
        String phone = user(token);
        List<Camera> list = new ArrayList<>();
        for (Camera c : sCameras.values()) {
            if (phone.equals(c.bound)) {
                list.add(c.copy());
            }
        }
        return list;
    }

    /** The user's cameras that the user shares with others */
    public static synchronized List<Camera> sharedDeviceList(String token) throws IOException, ApiException {
        reach();
        String phone = user(token);
        List<Camera> list = new ArrayList<>();
        for (Camera c : sCameras.values()) {
            if (phone.equals(c.bound) && !c.shared.isEmpty()) {
                list.add(c.copy());
            }
        }
        return list;
    }

    /** Other users' cameras shared with the user */
    public static synchronized List<Camera> beAuthDeviceList(String token) throws IOException, ApiException {
        reach();
        String phone = user(token);
        List<Camera> list = new ArrayList<>();
        for (Camera c : sCameras.values()) {
            if (!phone.equals(c.bound) && c.shared.contains(phone)) {
                list.add(c.copy());
            }
        }
        return list;
    }

    /** Unbinds one of the user's cameras (its shares go with it) */
    public static synchronized void unBindDevice(String token, String serial) throws IOException, ApiException {
        reach();
        String phone = user(token);
        Camera c = camera(serial);
        if (!phone.equals(c.bound)) {
            throw new ApiException("无权操作该设备");
        }
        c.bound = "";
        c.shared.clear();
    }

    public static synchronized DeviceOnline.Response deviceOnline(String token, String serial)
            throws IOException, ApiException {
        reach();
        user(token);
        Camera c = camera(serial);
        DeviceOnline.Response resp = new DeviceOnline.Response();
        resp.data.deviceId = c.serial;
        resp.data.onLine = c.online ? "1" : "0";
        return resp;
    }

    public static synchronized CheckDeviceBindOrNot.Response checkDeviceBindOrNot(String token, String serial)
            throws IOException, ApiException {
        reach();
        String phone = user(token);
        Camera c = camera(serial);
        CheckDeviceBindOrNot.Response resp = new CheckDeviceBindOrNot.Response();
        resp.data.isBind = !c.bound.isEmpty();
        resp.data.isMine = phone.equals(c.bound);
        return resp;
    }

    /** Binds an unbound, online camera to the user */
    public static synchronized void bindDevice(String token, String serial) throws IOException, ApiException {
        reach();
        String phone = user(token);
        Camera c = camera(serial);
        if (phone.equals(c.bound)) {
            throw new ApiException("设备已被自己绑定");
        }
        if (!c.bound.isEmpty()) {
            throw new ApiException("设备已被他人绑定");
        }
        if (!c.online) {
            throw new ApiException("设备不在线");
        }
        c.bound = phone;
    }

    /** A pan/tilt command on a camera the user owns or is shared; direction is null for Stop */
    public static synchronized void controlPtz(String token, String serial, int channel, String operation,
                                               String direction, String duration)
            throws IOException, ApiException {
        Camera c = access(token, serial);
        if ((c.ability & 0x40) == 0) {
            throw new ApiException("设备不支持云台");
        }
        if ("Move".equals(operation) && direction == null) {
            throw new ApiException("云台方向无效");
        }
        c.ptz = operation + (direction != null ? " " + direction : "") + " " + duration;
    }

    // ---------- the device side (play window, talk and Wi-Fi pairing ask these) ----------

    /** A copy of the camera whose stream the user may open now (the user's or shared, and online) */
    public static synchronized Camera stream(String token, String serial) throws IOException, ApiException {
        return access(token, serial).copy();
    }

    /** The camera with this serial, in pairing mode, joins the Wi-Fi it was sent and comes online */
    public static synchronized boolean joinWifi(String serial) {
        load();
        Camera c = serial == null ? null : sCameras.get(serial.toUpperCase(Locale.ROOT));
        if (c == null) {
            return false;
        }
        c.online = true;
        return true;
    }

    // ---------- for tests ----------

    /** Forgets users, tokens, codes and changes, and seeds the cameras again from the data file */
    public static synchronized void reset() {
        sLoaded = false;
        sTokens.clear();
        sSmsCodes.clear();
        load();
    }

    public static synchronized void addCamera(String serial, String name, boolean online, String bound, int ability) {
        load();
        Camera c = new Camera();
        c.serial = serial.toUpperCase(Locale.ROOT);
        c.name = name;
        c.online = online;
        c.bound = bound == null ? "" : bound;
        c.ability = ability;
        sCameras.put(c.serial, c);
    }

    /** The phone the camera is bound to, "" when unbound, null when there is no such camera */
    public static synchronized String boundTo(String serial) {
        load();
        Camera c = sCameras.get(serial.toUpperCase(Locale.ROOT));
        return c == null ? null : c.bound;
    }

    public static synchronized boolean isOnline(String serial) {
        load();
        Camera c = sCameras.get(serial.toUpperCase(Locale.ROOT));
        return c != null && c.online;
    }

    /** The last pan/tilt command the camera carried out, e.g. "Move Up Short", or null */
    public static synchronized String lastPtz(String serial) {
        load();
        Camera c = sCameras.get(serial.toUpperCase(Locale.ROOT));
        return c == null ? null : c.ptz;
    }

    /** The SMS code last "texted" to the phone, or null */
    public static synchronized String smsCode(String phone) {
        return sSmsCodes.get(phone);
    }

    // ---------- inside ----------

    /** Only the cloud's own host answers; any other address is as good as unreachable */
    private static void reach() throws IOException {
        load();
        if (!HOST.equals(sHost)) {
            throw new IOException("cannot reach " + sHost);
        }
    }

    private static void app(String appId, String appSecret) throws ApiException {
        if (!APP_ID.equals(appId) || !APP_SECRET.equals(appSecret)) {
            throw new ApiException("appId或appSecret错误");
        }
    }

    private static String user(String token) throws ApiException {
        String phone = token == null ? null : sTokens.get(token);
        if (phone == null) {
            throw new ApiException("用户令牌无效，请重新登录");
        }
        return phone;
    }

    private static Camera camera(String serial) throws ApiException {
        Camera c = serial == null ? null : sCameras.get(serial.toUpperCase(Locale.ROOT));
        if (c == null) {
            throw new ApiException("设备不存在");
        }
        return c;
    }

    private static Camera access(String token, String serial) throws IOException, ApiException {
        reach();
        String phone = user(token);
        Camera c = camera(serial);
        if (!phone.equals(c.bound) && !c.shared.contains(phone)) {
            throw new ApiException("无权操作该设备");
        }
        if (!c.online) {
            throw new ApiException("设备不在线");
        }
        return c;
    }

    private static void load() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        sCameras.clear();
        Path file = Paths.get(System.getProperty("standin.camera.data", "stubs/com/lechange/opensdk/cameras.json"));
        if (!Files.exists(file)) {
            System.out.println("camera cloud: no data file " + file.toAbsolutePath() + ", no cameras");
            return;
        }
        try (Reader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            Camera[] cameras = new Gson().fromJson(in, Camera[].class);
            if (cameras != null) {
                for (Camera c : cameras) {
                    c.serial = c.serial.toUpperCase(Locale.ROOT);
                    if (c.bound == null) {
                        c.bound = "";
                    }
                    if (c.shared == null) {
                        c.shared = new ArrayList<>();
                    }
                    sCameras.put(c.serial, c);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("camera cloud: cannot read " + file, e);
        }
    }
}
