package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * Reply of GetSubUser: the main user's sub-users under the key SubUserInfos.
 */
public class GetSubUserInfo {

    private List<SubUserBean> SubUserInfos;

    public List<SubUserBean> getSubUserInfos() {
        return SubUserInfos;
    }

    /**
     * One sub-user: its user id and phone.
     */
    public static class SubUserBean {

        private String UserId;
        private String Phone;

        public String getUserId() {
            return UserId;
        }

        public String getPhone() {
            return Phone;
        }
    }
}
