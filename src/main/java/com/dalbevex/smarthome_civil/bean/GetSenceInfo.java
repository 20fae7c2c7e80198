/*
 * Holds one scene's details as plain state: eight text fields plus two lists of channel entries.
 * Each field is private and reached through its own getter and setter, with no checks, parsing or
 * defaults beyond null. Two inner classes describe the list entries: the ControlChannelInfos list
 * holds LinkedDevice objects and the ScenePanelInfos list holds SceneDevice objects. Every
 * non-list value, timing included, is kept as a String, so any conversion happens in the callers,
 * and the class and both inner classes are Serializable.
 */
package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 情景详情
 */
public class GetSenceInfo implements Serializable {

    /**
     * Field names keep a leading capital, so a tool that maps by field name needs keys spelled
     * exactly that way, while JavaBeans introspection of the getters reports lowercase-first names
     * such as state.
     */
    private String State;
    private String Type;
    private String AppSceneIcon;
    /**
     * Timing is kept as raw text; nothing here checks or parses its format.
     */
    private String Timing;
    private String SceneStatus;
    private String SceneName;
    private String From;
    private String Identifier;
    /**
     * Holds entries of the inner LinkedDevice type despite the different name; the getter hands
     * back this same list object, not a copy, so changes made through it change this scene.
     */
    private List<LinkedDevice> ControlChannelInfos;
    /**
     * Entries are SceneDevice objects, which share seven fields with LinkedDevice but are an
     * unrelated type, so one cannot be passed where the other is expected.
     */
    private List<SceneDevice> ScenePanelInfos;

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

    public String getAppSceneIcon() {
        return AppSceneIcon;
    }

    public void setAppSceneIcon(String appSceneIcon) {
        AppSceneIcon = appSceneIcon;
    }

    public String getTiming() {
        return Timing;
    }

    public void setTiming(String timing) {
        Timing = timing;
    }

    public String getSceneStatus() {
        return SceneStatus;
    }

    public void setSceneStatus(String sceneStatus) {
        SceneStatus = sceneStatus;
    }

    public String getSceneName() {
        return SceneName;
    }

    public void setSceneName(String sceneName) {
        SceneName = sceneName;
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

    public List<LinkedDevice> getControlChannelInfos() {
        return ControlChannelInfos;
    }

    /**
     * Stores the caller's list by reference; passing null leaves the field null, and readers must
     * allow for that.
     */
    public void setControlChannelInfos(List<LinkedDevice> controlChannelInfos) {
        ControlChannelInfos = controlChannelInfos;
    }

    public List<SceneDevice> getScenePanelInfos() {
        return ScenePanelInfos;
    }

    public void setScenePanelInfos(List<SceneDevice> scenePanelInfos) {
        ScenePanelInfos = scenePanelInfos;
    }

    /**
     * Non-static inner class: each instance keeps a hidden reference to an enclosing GetSenceInfo,
     * so it is created as outer.new SceneDevice(), and Java serialization writes that enclosing
     * object along with it. It is distinct from SenceInfo.SceneDevice, so code using both must
     * qualify the name.
     */
    public class SceneDevice implements Serializable {

        private String DeviceMac;
        private String GatewayId;
        private String GatewaySeq;
        private String ChannelNumber;
        private String ChannelId;
        private String ChannelName;
        private String AppChannelIcon;

        public String getDeviceMac() {
            return DeviceMac;
        }

        public void setDeviceMac(String deviceMac) {
            DeviceMac = deviceMac;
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

        public String getChannelNumber() {
            return ChannelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            ChannelNumber = channelNumber;
        }

        public String getChannelId() {
            return ChannelId;
        }

        public void setChannelId(String channelId) {
            ChannelId = channelId;
        }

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
    }

    /**
     * Like SceneDevice, this is an inner class tied to an enclosing GetSenceInfo instance; it adds
     * ChannelStatus, ChannelValue and DeviceType to the same seven channel fields and is distinct
     * from SenceInfo.LinkedDevice.
     */
    public class LinkedDevice implements Serializable{

        private String DeviceMac;
        private String GatewayId;
        private String GatewaySeq;
        private String ChannelNumber;
        private String ChannelId;
        private String ChannelName;
        private String AppChannelIcon;
        /**
         * Status and value are kept as text with no range check, so any interpretation of them
         * lies with callers.
         */
        private String ChannelStatus;
        private String ChannelValue;
        private String DeviceType;

        public String getChannelName() {
            return ChannelName;
        }

        public void setChannelName(String channelName) {
            ChannelName = channelName;
        }

        public String getChannelNumber() {
            return ChannelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            ChannelNumber = channelNumber;
        }

        public String getAppChannelIcon() {
            return AppChannelIcon;
        }

        public void setAppChannelIcon(String appChannelIcon) {
            AppChannelIcon = appChannelIcon;
        }

        public String getChannelStatus() {
            return ChannelStatus;
        }

        public void setChannelStatus(String channelStatus) {
            ChannelStatus = channelStatus;
        }

        public String getChannelValue() {
            return ChannelValue;
        }

        public void setChannelValue(String channelValue) {
            ChannelValue = channelValue;
        }

        public String getDeviceMac() {
            return DeviceMac;
        }

        public void setDeviceMac(String deviceMac) {
            DeviceMac = deviceMac;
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
    }
}
