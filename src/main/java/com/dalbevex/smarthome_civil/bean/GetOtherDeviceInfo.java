package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetOtherDevice: the other devices (cameras and links) under the key DeviceInfo.
 */
public class GetOtherDeviceInfo {

    private List<DeviceInfoBean> DeviceInfo;

    public List<DeviceInfoBean> getDeviceInfo() {
        return DeviceInfo;
    }

    /**
     * One other device. DeviceInfo is its link (an address). Serializable because it is passed in
     * a Bundle.
     */
    public static class DeviceInfoBean implements Serializable {

        private String DeviceId;
        private String DeviceName;
        private String DeviceType;
        private String DeviceInfo;

        public String getDeviceId() {
            return DeviceId;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public String getDeviceType() {
            return DeviceType;
        }

        public String getDeviceInfo() {
            return DeviceInfo;
        }
    }
}
