/*
 * Carries a device's identifying strings (type, identifier, MAC, gateway sequence, device type)
 * and a list of per-channel readings, each with a value, a status, a channel and a channel number.
 * All members are plain field reads and writes, and nothing links the header fields to the list
 * entries.
 */
package com.dalbevex.smarthome_civil.bean;

import java.util.List;

public class DeviceDetailsBean {

    private String Type;

    private String Identifier;

    private String DeviceMac;

    private String GatewaySeq;

    private String DeviceType;

    /**
     * Null until setDeviceData is called; the getter returns the stored list without copying it.
     */
    private List<DeviceDataBean> DeviceData;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getDeviceMac() {
        return DeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        DeviceMac = deviceMac;
    }

    public String getGatewaySeq() {
        return GatewaySeq;
    }

    public void setGatewaySeq(String gatewaySeq) {
        GatewaySeq = gatewaySeq;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public List<DeviceDataBean> getDeviceData() {
        return DeviceData;
    }

    public void setDeviceData(List<DeviceDataBean> deviceData) {
        DeviceData = deviceData;
    }

    /**
     * Non-static inner class: its implicit constructor takes the enclosing DeviceDetailsBean, so
     * each reading must be created through an outer instance. It is not Serializable, unlike the
     * DeviceInfo beans.
     */
    public class DeviceDataBean {

        private String ChannelValue;

        private String ChannelStatus;

        /**
         * Channel and ChannelNumber are separate strings; this class neither relates them nor
         * checks them against each other.
         */
        private String Channel;

        private String ChannelNumber;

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

        public String getChannel() {
            return Channel;
        }

        public void setChannel(String channel) {
            Channel = channel;
        }

        public String getChannelNumber() {
            return ChannelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            ChannelNumber = channelNumber;
        }

    }

}
