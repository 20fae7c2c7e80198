/*
 * A value for one camera channel that is set once in the constructor and read through getters; the
 * class has no setters. getUuid builds the key under which Business caches the channel.
 */
package com.dalbevex.camera.business.entity;

/**
 * @desc: 摄像头的一个通道（设备列表里的一行）
 */
public class ChannelInfo {

    /**
     * 设备序列号
     */
    private String deviceCode;
    /**
     * 通道号
     */
    private int index;
    /**
     * 通道名称
     */
    private String name;
    /**
     * 是否在线
     */
    private boolean online;
    /**
     * 能力级：第 8 位语音对讲，0x40 云台
     */
    private int ability;
    /**
     * 码流密钥；云端不下发密钥，为 null 时播放用设备序列号
     */
    private String encryptKey;

    public ChannelInfo(String deviceCode, int index, String name, boolean online, int ability) {
        this.deviceCode = deviceCode;
        this.index = index;
        this.name = name;
        this.online = online;
        this.ability = ability;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public int getAbility() {
        return ability;
    }

    /**
     * Nothing in this class assigns encryptKey, so this returns null.
     */
    public String getEncryptKey() {
        return encryptKey;
    }

    /**
     * 通道 id：设备序列号-通道号
     */
    public String getUuid() {
        // For example, device "ABC" with index 0 gives "ABC-0"; a null deviceCode gives "null-0".
        return deviceCode + "-" + index;
    }
}
