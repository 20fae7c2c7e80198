package com.dalbevex.smarthome_civil.bean;

/**
 * Reply of BindingDevice / BindingChannel / AddGroup: the ids the server gave the new device, group
 * or channel.
 */
public class BindingDeviceInfo {

    private String DeviceId;
    private String GroupId;
    private String ChannelId;

    public String getDeviceId() {
        return DeviceId;
    }

    public String getGroupId() {
        return GroupId;
    }

    public String getChannelId() {
        return ChannelId;
    }
}
