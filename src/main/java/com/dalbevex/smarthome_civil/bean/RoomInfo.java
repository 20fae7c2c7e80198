/*
 * Holds a list of rooms together with four text fields, each reached through a plain getter and
 * setter with no checks. RoomBean is a static nested class, so rooms can be created without a
 * RoomInfo, and both types are Serializable.
 */
package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

public class RoomInfo implements Serializable {

    private String Type;
    private String State;
    private String Identifier;
    private String From;
    private List<RoomBean> RoomInfos;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public List<RoomBean> getRoomInfos() {
        return RoomInfos;
    }

    public void setRoomInfos(List<RoomBean> roomInfos) {
        RoomInfos = roomInfos;
    }

    public static class RoomBean implements Serializable{

        private String RoomId;
        private String RoomName;
        private String AppRoomIcon;
        /**
         * Primitive flag that starts false for each new RoomBean; it is protected, so subclasses
         * and classes in this package can also set it directly. By JavaBeans naming, the getter
         * isChoosed defines a property choosed while setIsChoosed defines isChoosed, so
         * introspection lists them as two separate properties.
         */
        protected boolean isChoosed;
        
        public String getAppRoomIcon() {
            return AppRoomIcon;
        }

        public void setAppRoomIcon(String appRoomIcon) {
            AppRoomIcon = appRoomIcon;
        }

        public String getRoomName() {
            return RoomName;
        }

        public void setRoomName(String roomName) {
            RoomName = roomName;
        }

        public String getRoomId() {
            return RoomId;
        }

        public void setRoomId(String roomId) {
            RoomId = roomId;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setIsChoosed(boolean isChoosed) {
            this.isChoosed = isChoosed;
        }
    }
}
