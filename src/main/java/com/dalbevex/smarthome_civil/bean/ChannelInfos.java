/*
 * Flat record for one channel that puts device, gateway, group and channel identifiers together
 * with the channel's value, status, name and icon, plus a list of DeviceInfo's nested channel
 * records. The class and the nested type it lists are both Serializable, so the object can be
 * written whole when the list implementation supports serialization. toString is the only method
 * with logic; the rest assign or return fields.
 */
package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and previously serialized copies then fail to read
 * back.
 */
public class ChannelInfos implements Serializable {
	/**
	 * Elements are DeviceInfo.ChannelInfos, not this class; the two types share a simple name, so
	 * a bare ChannelInfos in other code means whichever one that code imports.
	 */
	private List<DeviceInfo.ChannelInfos> mychainfor;
	private String DeviceMac;
    private String DeviceId;
    private String ChannelId;
    private String ChannelNumber;
    private String ChannelValue;
    private String ChannelStatus;
    private String ChannelName;
    private String GatewayId;
    private String DeviceType;
    private String GatewaySeq;
    private String AppChannelIcon;
    private String GroupId;
    private String GroupName;

    public List<DeviceInfo.ChannelInfos> getMychainfor() {
		return mychainfor;
	}

	public void setMychainfor(List<DeviceInfo.ChannelInfos> mychainfor) {
		this.mychainfor = mychainfor;
	}

	public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getDeviceMac() {
        return DeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        DeviceMac = deviceMac;
    }

    public String getChannelNumber() {
        return ChannelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        ChannelNumber = channelNumber;
    }

    public String getChannelValue() {
        return ChannelValue;
    }

    public void setChannelValue(String channelValue) {
        ChannelValue = channelValue;
    }

    public String getChannelStatus() {
        return ChannelStatus;
    }

    public void setChannelStatus(String channelStatus) {
        ChannelStatus = channelStatus;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getGatewayId() {
        return GatewayId;
    }

    public void setGatewayId(String gatewayId) {
        GatewayId = gatewayId;
    }

    public String getGatewaySeq() {
        return GatewaySeq;
    }

    public void setGatewaySeq(String gatewaySeq) {
        GatewaySeq = gatewaySeq;
    }

    public String getAppChannelIcon() {
        return AppChannelIcon;
    }

    public void setAppChannelIcon(String appChannelIcon) {
        AppChannelIcon = appChannelIcon;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * Builds the text by string concatenation, so null fields print as null instead of throwing.
     * mychainfor comes last through the list's own toString, and its elements use Object's default
     * form because DeviceInfo.ChannelInfos does not override toString. Example: with only DeviceId
     * set to "7", the output starts ChannelInfos{DeviceMac='null', DeviceId='7'.
     */
    @Override
    public String toString() {
        return "ChannelInfos{" +
                "DeviceMac='" + DeviceMac + '\'' +
                ", DeviceId='" + DeviceId + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                ", ChannelNumber='" + ChannelNumber + '\'' +
                ", ChannelValue='" + ChannelValue + '\'' +
                ", ChannelStatus='" + ChannelStatus + '\'' +
                ", ChannelName='" + ChannelName + '\'' +
                ", DeviceType='" + DeviceType + '\'' +
                ", GatewayId='" + GatewayId + '\'' +
                ", GatewaySeq='" + GatewaySeq + '\'' +
                ", AppChannelIcon='" + AppChannelIcon + '\'' +
                ", GroupId='" + GroupId + '\'' +
                ", GroupName='" + GroupName + '\'' +
                ", mychainfor=" + mychainfor +
                '}';
    }
}
