/*
 * Describes a tree of added devices. The outer object holds header strings and a list of
 * DeviceInfos, each device holds a list of GroupInfos, and each group holds a list of
 * ChannelInfos. The three nested types are static and, like the outer class, Serializable, so the
 * whole tree can be serialized in one piece when its lists are serializable. Nearly every member
 * reads or writes one field. The only derived value is the boolean form of a channel's selection
 * flag, which treats an unset flag as not selected.
 */
package com.dalbevex.smarthome_civil.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so the runtime computes one per
 * class from its shape. Changing a class's fields changes its computed ID, and data serialized
 * before the change can no longer be read back.
 */
public class DeviceInfo implements Serializable{

	/**
	 * State has no comment of its own; like the other header strings it accepts any value or null.
	 */
	private String State;

    /**
     * 类型
     */
    private String Type;

    /**
     * 来自
     */
    private String From;

    /**
     * 识别号
     */
    private String Identifier;

    /**
     * 保存所有已添加设备信息的list
     */
    private List<DeviceInfos> DeviceInfos;

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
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

    /**
     * Returns the stored list without copying it, so adding or removing entries through it changes
     * this object.
     */
    public List<DeviceInfos> getDeviceInfos() {
        return DeviceInfos;
    }

    public void setDeviceInfos(List<DeviceInfos> deviceInfos) {
        DeviceInfos = deviceInfos;
    }

    /**
     * Because it is static, a device record can be created without an outer DeviceInfo. Several
     * other beans in this package use non-static inner classes instead, which require one.
     */
    public static class DeviceInfos implements Serializable {
        /**
         * 所添加的插座mac地址
         */
        private String DeviceMac;
        /**
         * 会话
         */
        private String GatewaySeq;
        /**
         * 所添加的设备的ID
         */
        private String DeviceId;

        /**
         * 所添加设备Name
         */
        private String DeviceName;

        /**
         * 设备类型
         */
        private String DeviceType;

        /**
         * 网关 ID
         */
        private String GatewayId;

        /**
         * 要添加的 GroupInfo 对象实例
         */
        private List<GroupInfos> GroupInfos;

        /**
         * 获取 设备ID
         *
         * @return
         */
        public String getDeviceId() {
            return DeviceId;
        }

        /**
         * 设置 设备ID
         *
         * @param deviceId 设备ID
         */
        public void setDeviceId(String deviceId) {
            DeviceId = deviceId;
        }

        /**
         * 获取 设备mac地址
         *
         * @return
         */
        public String getDeviceMac() {
            return DeviceMac;
        }

        /**
         * 设置 设备mac地址
         *
         * @param deviceMac 设备mac地址
         */
        public void setDeviceMac(String deviceMac) {
            DeviceMac = deviceMac;
        }

        /**
         * 获取设备类型
         *
         * @return
         */
        public String getDeviceType() {
            return DeviceType;
        }

        /**
         * 设置设备类型
         *
         * @param deviceType 设备类型
         */
        public void setDeviceType(String deviceType) {
            DeviceType = deviceType;
        }

        /**
         * 获取网关ID
         *
         * @return
         */
        public String getGatewayId() {
            return GatewayId;
        }

        /**
         * 设置网关ID
         *
         * @param gatewayId 网关ID
         */
        public void setGatewayId(String gatewayId) {
            GatewayId = gatewayId;
        }

        /**
         * Null until setGroupInfos is called, so code walking the tree from device to group to
         * channel must check each level for null.
         */
        public List<GroupInfos> getGroupInfos() {
            return GroupInfos;
        }

        public void setGroupInfos(List<GroupInfos> groupInfos) {
            GroupInfos = groupInfos;
        }

        public String getGatewaySeq() {
            return GatewaySeq;
        }

        public void setGatewaySeq(String gatewaySeq) {
            GatewaySeq = gatewaySeq;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String deviceName) {
            DeviceName = deviceName;
        }
    }

    /**
     * Middle level of the tree: one group belongs to a device and owns the channels listed under
     * it.
     */
    public static class GroupInfos implements Serializable {

        /**
         * 组的ID
         */
        private String GroupId;
        /**
         * GroupName has no comment of its own, and nothing here ties it to GroupId.
         */
        private String GroupName;
        /**
         * app的组的图标
         */
        private String AppGroupIcon;

        /**
         * 要添加的 ChannelInfo 对象实例
         */
        private List<ChannelInfos> ChannelInfos;

        /**
         * 获取组的ID
         *
         * @return
         */
        public String getGroupId() {
            return GroupId;
        }

        /**
         * 设置组的ID
         *
         * @param groupId 组的ID
         */
        public void setGroupId(String groupId) {
            GroupId = groupId;
        }

        public String getGroupName() {
            return GroupName;
        }

        public void setGroupName(String groupName) {
            GroupName = groupName;
        }

        public String getAppGroupIcon() {
            return AppGroupIcon;
        }

        public void setAppGroupIcon(String appGroupIcon) {
            AppGroupIcon = appGroupIcon;
        }

        /**
         * Inside DeviceInfo the simple name ChannelInfos resolves to the nested class below, not
         * the package's top-level ChannelInfos bean, so this list holds DeviceInfo.ChannelInfos
         * elements.
         */
        public List<ChannelInfos> getChannelInfos() {
            return ChannelInfos;
        }

        public void setChannelInfos(List<ChannelInfos> channelInfos) {
            ChannelInfos = channelInfos;
        }
    }

    /**
     * Leaf of the tree. Each channel repeats GroupId and GroupName, so it carries its group even
     * without its parent GroupInfos, but nothing here keeps these copies equal to the parent's
     * values.
     */
    public static class ChannelInfos implements Serializable {
    	
    	 /**
         * 通道ID
         */
        private String ChannelId;

        /**
         * 保存要添加的通道的名称
         */
        private String ChannelName;
        
        /**
         *  通道的开关状态
         */
        private String ChannelValue;

        /**
         * 通道的状态
         */
        private String ChannelStatus;

        /**
         * 组的ID
         */
        private String GroupId;

        /**
         * 组的名字
         */
        private String GroupName;

        /**
         * 通道的位置，即为第几个通道
         */
        private String ChannelNumber;
        /****保存通道的图标   ****/
        private String AppChannelIcon;
        /**
         * 是否选中
         */
        public Boolean isChoosed;

        /**
         * 获取通道ID
         *
         * @return
         */
        public String getChannelId() {
            return ChannelId;
        }

        /**
         * 设置通道ID
         *
         * @param channelId 通道ID
         */
        public void setChannelId(String channelId) {
            ChannelId = channelId;
        }

        /**
         * 获取 通道名称
         *
         * @return
         */
        public String getChannelName() {
            return ChannelName;
        }

        /**
         * 设置 通道名称
         *
         * @param channelName 通道名称
         */
        public void setChannelName(String channelName) {
            ChannelName = channelName;
        }
        

        /**
         * ChannelValue and ChannelStatus are separate strings, and nothing here derives one from
         * the other.
         */
        public String getChannelValue() {
			return ChannelValue;
		}

		public void setChannelValue(String channelValue) {
			ChannelValue = channelValue;
		}

		/**
         * 获取 组名称
         *
         * @return
         */
        public String getGroupName() {
            return GroupName;
        }

        /**
         * 设置 组名称
         *
         * @param groupName 组名称
         */
        public void setGroupName(String groupName) {
            GroupName = groupName;
        }

        /**
         * 获取 通道位置
         *
         * @return
         */
        public String getChannelNumber() {
            return ChannelNumber;
        }

        /**
         * 设置 通道位置
         *
         * @param channelNumber 通道位置
         */
        public void setChannelNumber(String channelNumber) {
            ChannelNumber = channelNumber;
        }

        /**
         * 获取 图标
         *
         * @return
         */
        public String getAppChannelIcon() {
            return AppChannelIcon;
        }

        /**
         * 设置 图标
         *
         * @param appChannelIcon 图标
         */
        public void setAppChannelIcon(String appChannelIcon) {
            AppChannelIcon = appChannelIcon;
        }

        /**
         * 获取 是否选中
         *
         * @return
         */
        public Boolean getIsChoosed() {
            // Returns the raw three-state flag, which is null when never set; isChoosed() gives a
            // plain boolean instead. The field is also public, so code can assign it without this
            // setter. Java keeps field and method names apart, which lets the field and the method
            // share the name isChoosed.
            return isChoosed;
        }

        /**
         * 设置 是否选中
         *
         * @param choosed 是否选中
         */
        public void setIsChoosed(Boolean choosed) {
            // Accepts null, which returns the flag to the unset state that isChoosed() reports as
            // false.
            isChoosed = choosed;
        }

        /**
         * 获取 是否选中，未设置时视为未选中
         *
         * @return
         */
        public boolean isChoosed() {
            // && short-circuits, so the null test runs first; without it, unboxing a null Boolean
            // throws a NullPointerException. Worked cases: null gives false, Boolean.FALSE gives
            // false, and Boolean.TRUE gives true.
            return isChoosed != null && isChoosed;
        }

        /**
         * 获取组ID
         *
         * @return
         */
        public String getGroupId() {
            return GroupId;
        }

        /**
         * 设置组ID
         *
         * @param groupId 组ID
         */
        public void setGroupId(String groupId) {
            GroupId = groupId;
        }

        /**
         * 获取通道状态
         *
         * @return
         */
        public String getChannelStatus() {
            // Returns the status string as stored, or null when it was never set.
            return ChannelStatus;
        }

        /**
         * 设置通道状态
         *
         * @param channelStatus 通道状态
         */
        public void setChannelStatus(String channelStatus) {
            ChannelStatus = channelStatus;
        }
    }
}
