/*
 * Carries one message's fields as plain text, plus a nested DataBean holding a second set of
 * values, each field reached only by its getter and setter. The outer object and its DataBean each
 * have their own Type, Identifier and CommandType, and setting one never updates the other.
 * Neither class is Serializable.
 */
package com.dalbevex.smarthome_civil.bean;

public class JsonInfo {

    private String Type;
    private String State;
    private String Msg;
    private String DeviceType;
    private String SceneName;
    private String SceneStatus;
    private String Identifier;
    private String CommandType;
    /**
     * Data is null until setData is called; because DataBean is a non-static inner class, a value
     * must be built from some JsonInfo instance, as info.new DataBean().
     */
    private DataBean Data;


    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean data) {
        Data = data;
    }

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

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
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

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getCommandType() {
        return CommandType;
    }

    public void setCommandType(String commandType) {
        CommandType = commandType;
    }

    /**
     * Not static, so each DataBean keeps a hidden reference to the JsonInfo it was created from,
     * which need not be the one whose Data field later holds it.
     */
    public class DataBean {
        private String Type;
        private String From;
        private String Identifier;
        private String CommandType;
        /**
         * GatewaySeq exists only here, not on the outer object.
         */
        private String GatewaySeq;

        public String getCommandType() {
            return CommandType;
        }

        public void setCommandType(String commandType) {
            CommandType = commandType;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getFrom() {
            return From;
        }

        public void setFrom(String from) {
            From = from;
        }

        public String getIdentifier() {
            return Identifier;
        }

        public void setIdentifier(String identifier) {
            Identifier = identifier;
        }

        public String getGatewaySeq() {
            return GatewaySeq;
        }

        public void setGatewaySeq(String gatewaySeq) {
            GatewaySeq = gatewaySeq;
        }
    }



}
