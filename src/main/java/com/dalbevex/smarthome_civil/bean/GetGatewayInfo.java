package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetGateway: the user's gateways under the key GatewayInfo.
 */
public class GetGatewayInfo {

    private List<GetGatewayBean> GatewayInfo;

    public List<GetGatewayBean> getGatewayInfo() {
        return GatewayInfo;
    }

    /**
     * One gateway. Level is "0" for the main gateway. Serializable because it is passed in a Bundle.
     */
    public static class GetGatewayBean implements Serializable {

        private String GatewayId;
        private String GatewaySeq;
        private String CnName;
        private String Level;

        public String getGatewayId() {
            return GatewayId;
        }

        public String getGatewaySeq() {
            return GatewaySeq;
        }

        public String getCnName() {
            return CnName;
        }

        public String getLevel() {
            return Level;
        }
    }
}
