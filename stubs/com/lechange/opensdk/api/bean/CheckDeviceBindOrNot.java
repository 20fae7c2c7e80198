/*
 * Stand-in for the LeChange open SDK's CheckDeviceBindOrNot bean (com.lechange.opensdk.api.bean),
 * which is not served: the cloud's answer to "is this camera bound, and to the asking user".
 * LCOpenSDK_Api.checkDeviceBindOrNot fills it.
 */
package com.lechange.opensdk.api.bean;

public class CheckDeviceBindOrNot {

    public static class Response {
        public ResponseData data = new ResponseData();

        public static class ResponseData {
            /** bound to some user */
            public boolean isBind;
            /** bound to the user who asked */
            public boolean isMine;
        }
    }
}
