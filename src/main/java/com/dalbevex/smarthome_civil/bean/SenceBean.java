package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * Reply of GetScene: the user's scenes under the key SceneInfo.
 */
public class SenceBean {

    private List<Scene> SceneInfo;

    public List<Scene> getSceneInfo() {
        return SceneInfo;
    }

    /**
     * One scene of the list. SceneStatus is "1" when the scene is on and "0" when it is off.
     */
    public static class Scene {

        private String SceneId;
        private String SceneName;
        private String SceneIcon;
        private String SceneStatus;

        public String getSceneId() {
            return SceneId;
        }

        public String getSceneName() {
            return SceneName;
        }

        public String getSceneIcon() {
            return SceneIcon;
        }

        public String getSceneStatus() {
            return SceneStatus;
        }

        public void setSceneStatus(String sceneStatus) {
            SceneStatus = sceneStatus;
        }
    }
}
