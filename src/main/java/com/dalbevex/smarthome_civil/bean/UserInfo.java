/*
 * Holds a user's profile and connection values as private fields with plain getters and setters
 * and no validation or parsing. All fields are text except userId, and the class is not
 * Serializable.
 */
package com.dalbevex.smarthome_civil.bean;

public class UserInfo {

    /**
     * Field names here are lowercase-first, unlike the other beans, so a tool mapping by field
     * name expects keys such as gatewayId.
     */
    private String gatewayId;
    private String phone;
    /**
     * Port and address are kept as text, so any numeric use needs a parse by the caller, where bad
     * text would fail.
     */
    private String serverPort;
    private String status;
    /**
     * The only primitive field: it reads 0 until set while every other field reads null, and it is
     * an int even though subUserId is text.
     */
    private int userId;
    private String serverIp;
    private String appProfileImg;
    private String userLevel;
    private String data;
    private String gatewaySeq;
    private String subUserId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getAppProfileImg() {
        return appProfileImg;
    }

    public void setAppProfileImg(String appProfileImg) {
        this.appProfileImg = appProfileImg;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getGatewaySeq() {
        return gatewaySeq;
    }

    public void setGatewaySeq(String gatewaySeq) {
        this.gatewaySeq = gatewaySeq;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }
}
