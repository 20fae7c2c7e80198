/*
 * Stand-in for the LeChange open SDK's play window listener (com.lechange.opensdk.listener), which is
 * not served: what LCOpenSDK_PlayWindow reports (playing, failing, and the gestures on the picture),
 * on the main thread. index is the window's index.
 */
package com.lechange.opensdk.listener;

public abstract class LCOpenSDK_EventListener {

    /** where a gesture points, seen from the middle of the picture */
    public enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /**
     * Playing failed.
     *
     * @param code "1" the camera refused (offline, no right), "-1000" the cloud could not be reached
     * @param type 99 when the cloud could not be reached, else 0
     */
    public void onPlayerResult(int index, String code, int type) {
    }

    /** the picture is showing */
    public void onPlayBegan(int index) {
    }

    /** raw stream data while the stream callback is on (the stand-in's cameras send none) */
    public void onStreamCallback(int index, byte[] data, int u32DataLen) {
    }

    public void onWindowLongPressBegin(int index, Direction dir, float point_x, float point_y) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    /** a pinch in progress; dScale is the step since the last call */
    public void onZooming(int index, float dScale) {
    }

    public void onZoomEnd(int index, ZoomType zoom) {
    }

    public boolean onSlipBegin(int index, Direction dir, float offsetX, float offsetY) {
        return false;
    }

    public void onSlipping(int index, Direction dir, float x, float y, float dx, float dy) {
    }

    public void onSlipEnd(int index, Direction dir, float x, float y) {
    }
}
