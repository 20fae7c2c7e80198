package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;

/**
 * Reply of AddDevice: the device that joined the gateway. Serializable because it is passed in a
 * Bundle.
 */
public class AddDeviceInfo implements Serializable {

    private String DeviceMac;
    private String DeviceType;

    public String getDeviceMac() {
        return DeviceMac;
    }

    public String getDeviceType() {
        return DeviceType;
    }
}
