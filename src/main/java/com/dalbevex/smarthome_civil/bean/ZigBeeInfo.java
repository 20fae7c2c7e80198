package com.dalbevex.smarthome_civil.bean;

/**
 * Reply of Zigbee_485: the meter's frame as a hex string.
 */
public class ZigBeeInfo {

    private String PassThroughData;

    public String getPassThroughData() {
        return PassThroughData;
    }
}
