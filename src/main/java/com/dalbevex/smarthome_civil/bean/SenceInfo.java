/*
 * Holds a scene as text fields plus two lists of devices, each field reached through its own
 * getter and setter with no checks or conversion. The nested LinkedDevice and SceneDevice are
 * static, so entries can be built on their own, and all three classes are Serializable. These
 * nested types share names with GetSenceInfo's inner classes but are unrelated to them, so code
 * using both must qualify which one it means.
 */
package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

public class SenceInfo implements Serializable {

    private String SceneName;
    private String SceneStatus;
    /**
     * OpenTime and CloseTime are separate from timeOpening and timeClosing below; nothing in this
     * class copies values between the two pairs.
     */
    private String OpenTime;
    private String CloseTime;
    /**
     * These top-level name and icon fields are independent of the same-named fields inside each
     * LinkedDevice entry.
     */
    private String LinkedDeviceName;
    private String LinkedDeviceIcon;
    /**
     * The field shares its name with the nested type: Java resolves LinkedDevice in a type
     * position to the class and in an expression such as return LinkedDevice to this field, so
     * renaming either needs care.
     */
    private List<LinkedDevice> LinkedDevice;
    private List<SceneDevice> SceneDevice;
    /**
     * These two names are lowercase-first, unlike the other fields, so a tool mapping by field
     * name expects keys spelled timeOpening and timeClosing.
     */
    private String timeOpening;
    private String timeClosing;

    public String getTimeClosing() {
        return timeClosing;
    }

    public void setTimeClosing(String timeClosing) {
        this.timeClosing = timeClosing;
    }

    public String getTimeOpening() {
        return timeOpening;
    }

    public void setTimeOpening(String timeOpening) {
        this.timeOpening = timeOpening;
    }

    public String getSceneName() {
        return SceneName;
    }

    public void setSceneName(String sceneName) {
        SceneName = sceneName;
    }

    public String getSceneStatus() {
        return SceneStatus;
    }

    public void setSceneStatus(String sceneStatus) {
        SceneStatus = sceneStatus;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }

    public String getLinkedDeviceName() {
        return LinkedDeviceName;
    }

    public void setLinkedDeviceName(String linkedDeviceName) {
        LinkedDeviceName = linkedDeviceName;
    }

    public String getLinkedDeviceIcon() {
        return LinkedDeviceIcon;
    }

    public void setLinkedDeviceIcon(String linkedDeviceIcon) {
        LinkedDeviceIcon = linkedDeviceIcon;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object;
     * it is null until set.
     */
    public List<LinkedDevice> getLinkedDevice() {
        return LinkedDevice;
    }

    public void setLinkedDevice(List<LinkedDevice> linkedDevice) {
        LinkedDevice = linkedDevice;
    }

    public List<SceneDevice> getSceneDevice() {
        return SceneDevice;
    }

    public void setSceneDevice(List<SceneDevice> sceneDevice) {
        SceneDevice = sceneDevice;
    }

    /**
     * Five text fields, none set by a constructor, so any of them may stay null.
     */
    public static class LinkedDevice implements Serializable{

        private String LinkedDeviceKey;
        private String LinkedDeviceStatus;
        private String LinkedDeviceMac;
        private String LinkedDeviceName;
        private String LinkedDeviceIcon;

        public String getLinkedDeviceMac() {
            return LinkedDeviceMac;
        }

        public void setLinkedDeviceMac(String linkedDeviceMac) {
            LinkedDeviceMac = linkedDeviceMac;
        }

        public String getLinkedDeviceKey() {
            return LinkedDeviceKey;
        }

        public void setLinkedDeviceKey(String linkedDeviceKey) {
            LinkedDeviceKey = linkedDeviceKey;
        }

        public String getLinkedDeviceName() {
            return LinkedDeviceName;
        }

        public void setLinkedDeviceName(String linkedDeviceName) {
            LinkedDeviceName = linkedDeviceName;
        }

        public String getLinkedDeviceStatus() {
            return LinkedDeviceStatus;
        }

        public void setLinkedDeviceStatus(String linkedDeviceStatus) {
            LinkedDeviceStatus = linkedDeviceStatus;
        }

        public String getLinkedDeviceIcon() {
            return LinkedDeviceIcon;
        }

        public void setLinkedDeviceIcon(String linkedDeviceIcon) {
            LinkedDeviceIcon = linkedDeviceIcon;
        }
    }

    /**
     * Same shape as LinkedDevice but with a SceneDevice prefix and an unrelated type, so entries
     * cannot move between the two lists without copying each field.
     */
    public static class SceneDevice  implements Serializable{

        private String SceneDeviceKey;
        private String SceneDeviceStatus;
        private String SceneDeviceMac;
        private String SceneDeviceName;
        private String SceneDeviceIcon;

        public String getSceneDeviceMac() {
            return SceneDeviceMac;
        }

        public void setSceneDeviceMac(String sceneDeviceMac) {
            SceneDeviceMac = sceneDeviceMac;
        }

        public String getSceneDeviceKey() {
            return SceneDeviceKey;
        }

        public void setSceneDeviceKey(String sceneDeviceKey) {
            SceneDeviceKey = sceneDeviceKey;
        }

        public String getSceneDeviceStatus() {
            return SceneDeviceStatus;
        }

        public void setSceneDeviceStatus(String sceneDeviceStatus) {
            SceneDeviceStatus = sceneDeviceStatus;
        }

        public String getSceneDeviceName() {
            return SceneDeviceName;
        }

        public void setSceneDeviceName(String sceneDeviceName) {
            SceneDeviceName = sceneDeviceName;
        }

        public String getSceneDeviceIcon() {
            return SceneDeviceIcon;
        }

        public void setSceneDeviceIcon(String sceneDeviceIcon) {
            SceneDeviceIcon = sceneDeviceIcon;
        }
    }
}
