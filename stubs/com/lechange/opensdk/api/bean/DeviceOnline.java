/*
 * Stand-in for the LeChange open SDK's DeviceOnline bean (com.lechange.opensdk.api.bean), which is
 * not served: the cloud's answer to "is this camera online". LCOpenSDK_Api.deviceOnline fills it.
 */
package com.lechange.opensdk.api.bean;

public class DeviceOnline {

    public static class Response {
        public ResponseData data = new ResponseData();

        public static class ResponseData {
            /** the camera's serial */
            public String deviceId;
            /** "1" online, "0" offline */
            public String onLine;
        }
    }
}
