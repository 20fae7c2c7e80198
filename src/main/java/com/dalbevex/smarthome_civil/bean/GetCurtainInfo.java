/*
 * Holds message header strings and a list of curtain panel records. Each record names a panel
 * device by MAC, name and id and adds a curtain panel id. Accessors store and return fields as
 * they are.
 */
package com.dalbevex.smarthome_civil.bean;

import java.util.List;

public class GetCurtainInfo {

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
     * The field is public and also has accessors, so callers can replace the list without calling
     * setDeviceInfo. A field named DeviceInfo is in scope here, so a bare DeviceInfo in an
     * expression in this class means this list, not the DeviceInfo bean class; that class then
     * needs its qualified name.
     */
    public List<GetCurtainBean> DeviceInfo;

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

    public List<GetCurtainBean> getDeviceInfo() {
        return DeviceInfo;
    }

    public void setDeviceInfo(List<GetCurtainBean> deviceInfo) {
        DeviceInfo = deviceInfo;
    }

    /**
     * Non-static inner class, so each record is created through an enclosing GetCurtainInfo
     * instance.
     */
    public class GetCurtainBean {

        /**
         * 面板设备的MAC地址
         */
        private String PanelDeviceMac;

        /**
         * 窗帘名字
         */
        private String PanelDeviceName;

        /**
         * 面板设备ID
         */
        private String PanelDeviceId;

        public String getPanelDeviceMac() {
            return PanelDeviceMac;
        }

        public void setPanelDeviceMac(String panelDeviceMac) {
            PanelDeviceMac = panelDeviceMac;
        }

        public String getPanelDeviceName() {
            return PanelDeviceName;
        }

        public void setPanelDeviceName(String panelDeviceName) {
            PanelDeviceName = panelDeviceName;
        }

        public String getPanelDeviceId() {
            return PanelDeviceId;
        }

        public void setPanelDeviceId(String panelDeviceId) {
            PanelDeviceId = panelDeviceId;
        }

        /**
         * 窗帘的ID
         */
        private String CurtainPanelId;

        /**
         * CurtainPanelId is declared after the other accessors, which does not matter to these
         * methods. It is an id separate from PanelDeviceId, and nothing here links the two.
         */
        public String getCurtainPanelId() {
            return CurtainPanelId;
        }

        public void setCurtainPanelId(String curtainPanelId) {
            CurtainPanelId = curtainPanelId;
        }
    }

}
