/*
 * Stand-in for the LeChange open SDK's talk listener (com.lechange.opensdk.listener), which is not
 * served: what LCOpenSDK_Talk reports, on the main thread.
 */
package com.lechange.opensdk.listener;

public abstract class LCOpenSDK_TalkerListener {

    /** the talk channel to the camera is ready */
    public void onTalkPlayReady() {
    }

    /**
     * @param error "4" talking; "1" the camera refused (offline, no talk ability, no right);
     *              "-1000" the cloud could not be reached
     * @param type  99 when the cloud could not be reached, else 0
     */
    public void onTalkResult(String error, int type) {
    }
}
