/*
 * Holds four text values: a type, a main gateway sequence, and a scene's name and status. Each has
 * a plain getter and setter with no checks, and unlike several of these beans the class is not
 * Serializable.
 */
package com.dalbevex.smarthome_civil.bean;

public class UploadData {

    private String Type;
    private String MainGatewaySeq;
    private String SceneName;
    private String SceneStatus;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSceneStatus() {
        return SceneStatus;
    }

    public void setSceneStatus(String sceneStatus) {
        SceneStatus = sceneStatus;
    }

    public String getMainGatewaySeq() {
        return MainGatewaySeq;
    }

    public void setMainGatewaySeq(String mainGatewaySeq) {
        MainGatewaySeq = mainGatewaySeq;
    }

    public String getSceneName() {
        return SceneName;
    }

    public void setSceneName(String sceneName) {
        SceneName = sceneName;
    }

}
