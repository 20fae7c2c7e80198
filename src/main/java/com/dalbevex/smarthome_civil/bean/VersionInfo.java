package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * HTTP reply of the update service's viewGroup call: code 0 on success, otherwise message says
 * why; data lists the versions, the newest last.
 */
public class VersionInfo {

    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One published version. appVersionNo is the version code as text.
     */
    public static class DataBean {

        private String appVersionNo;

        public String getAppVersionNo() {
            return appVersionNo;
        }
    }
}
