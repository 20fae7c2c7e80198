/*
 * Flat record with no nested types. Four strings describe the message (state, type, origin,
 * identifier) and five describe a single device channel (device type, channel id, value, number,
 * status). Every method only stores or returns one field, so nothing is validated, defaulted or
 * derived.
 */
package com.dalbevex.smarthome_civil.bean;

public class DeviceDetailsInfo {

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
     * 识别号
     */
    private String Identifier;

    /**
     * The fields from here on describe one channel. DeviceDetailsBean keeps a list of readings,
     * while this class holds exactly one set of channel values.
     */
    private String DeviceType;

    private String ChannelId;

    private String ChannelValue;

    private String ChannelNumber;

    private String ChannelStatus;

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

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getChannelValue() {
        return ChannelValue;
    }

    public void setChannelValue(String channelValue) {
        ChannelValue = channelValue;
    }

    public String getChannelNumber() {
        return ChannelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        ChannelNumber = channelNumber;
    }

    public String getChannelStatus() {
        return ChannelStatus;
    }

    public void setChannelStatus(String channelStatus) {
        ChannelStatus = channelStatus;
    }
}
