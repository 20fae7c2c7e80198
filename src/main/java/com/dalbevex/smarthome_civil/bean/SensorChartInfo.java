package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * HTTP reply of api/autoUpload/getChannelAvgStatus. Keys are lower camel case like UserInfo.
 */
public class SensorChartInfo {

    private List<SensorChartBean> data;

    public List<SensorChartBean> getData() {
        return data;
    }

    /**
     * One point: bizTime is the axis label, channelValue the reading, channelStatus the '+'-joined
     * readings of a meter.
     */
    public static class SensorChartBean {

        private String bizTime;
        private String channelValue;
        private String channelStatus;

        public String getBizTime() {
            return bizTime;
        }

        public String getChannelValue() {
            return channelValue;
        }

        public String getChannelStatus() {
            return channelStatus;
        }
    }
}
