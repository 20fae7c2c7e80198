/*
 * Holds a set of channels added to one device: header strings, the device's MAC and id, and a list
 * of per-channel records with number, name, icon and group name. Accessors store and return fields
 * directly, with no checks or copies, so unset fields and the list stay null.
 */
package com.dalbevex.smarthome_civil.bean;

import java.util.List;

public class AddedChannelInfo {

	/**
	 * State has no comment of its own; like the other header strings it accepts any value or null.
	 */
	private String State;

    /**
     * 类型
     */
    private String Type;

    /**
     * 来自
     */
    private String From;

    /**
     * 设备的MAC地址
     */
    private String DeviceMac;

    /**
     * 所添加的设备的ID
     */
    private String DeviceId;

    /**
     * 识别号
     */
    private String Identifier;

    /**
     * 保存所有已添加通道信息的list
     */
    private List<ChannelInfos> ChannelInfos;

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getDeviceMac() {
        return DeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        DeviceMac = deviceMac;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public List<ChannelInfos> getChannelInfos() {
        return ChannelInfos;
    }

    public void setChannelInfos(List<ChannelInfos> channelInfos) {
        ChannelInfos = channelInfos;
    }

    /**
     * Inside this class the simple name ChannelInfos means this inner class, not the package's
     * top-level ChannelInfos bean, so the list above holds these records. Because it is not
     * static, its implicit constructor takes the enclosing AddedChannelInfo, so instances can only
     * be made through an outer object, as in outer.new ChannelInfos().
     */
    public class ChannelInfos{

        /**
         * 通道的位置，即为第几个通道
         */
        private String ChannelNumber;

        /**
         * 保存要添加的通道的名称
         */
        private String ChannelName;

        /**
         * 通道的图标
         */
        private String AppChannelIcon;
        /**
         * 组的名字
         */
        private String GroupName;

        public String getChannelName() {
            return ChannelName;
        }

        public void setChannelName(String channelName) {
            ChannelName = channelName;
        }

        public String getAppChannelIcon() {
            return AppChannelIcon;
        }

        public void setAppChannelIcon(String appChannelIcon) {
            AppChannelIcon = appChannelIcon;
        }

        /**
         * ChannelNumber is a string and nothing here checks that it holds digits, so a caller that
         * needs a numeric position must parse it.
         */
        public String getChannelNumber() {
            return ChannelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            ChannelNumber = channelNumber;
        }

        public String getGroupName() {
            return GroupName;
        }

        public void setGroupName(String groupName) {
            GroupName = groupName;
        }

    }

}
