/*
 * Carries one linkage scene's definition: header strings and a user id, a list of sensor
 * conditions, and a list of control actions. Each condition gives a device MAC, a channel number
 * and name, a required ChannelValue and the ExecuteFactor it is judged by. Each action gives a
 * channel and device, its gateway, a channel value and status, a device type and a repeat flag.
 * Both lists and all fields are stored and returned as given, with no checks.
 */
package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * 编辑联动情景
 */
public class GetLinkedDeviceInfo {

	private String From;
	private String Identifier;
	private String Type;
	private String UserId;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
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
	 * Returns the stored list itself, which is null until setSensorChannelInfo is called.
	 */
	public List<SensorChannelInfo> getSensorChannelInfo() {
		return SensorChannelInfo;
	}

	public void setSensorChannelInfo(List<SensorChannelInfo> sensorChannelInfo) {
		SensorChannelInfo = sensorChannelInfo;
	}

	public List<ControlChannelInfos> getControlChannelInfos() {
		return ControlChannelInfos;
	}

	public void setControlChannelInfos(
			List<ControlChannelInfos> controlChannelInfos) {
		ControlChannelInfos = controlChannelInfos;
	}

	/**
	 * These list fields are declared after the accessors that use them, and Java resolves fields
	 * wherever they sit in the class body. Each field shares its name with its element type; this
	 * compiles because type names and variable names are kept apart.
	 */
	private List<SensorChannelInfo> SensorChannelInfo;
	private List<ControlChannelInfos> ControlChannelInfos;

	/**
	 * Non-static inner class: its implicit constructor takes the enclosing GetLinkedDeviceInfo, so
	 * conditions can only be created through an outer instance.
	 */
	public class SensorChannelInfo {

		/**
		 * 设备通道号
		 */
		private String ChannelNumber;

		public String getChannelNumber() {
			return ChannelNumber;
		}

		public void setChannelNumber(String channelNumber) {
			ChannelNumber = channelNumber;
		}

		public String getChannelValue() {
			return ChannelValue;
		}

		public void setChannelValue(String channelValue) {
			ChannelValue = channelValue;
		}

		/**
		 * ExecuteFactor and ChannelValue are both plain strings; this class neither parses nor
		 * compares them.
		 */
		public String getExecuteFactor() {
			return ExecuteFactor;
		}

		public void setExecuteFactor(String executeFactor) {
			ExecuteFactor = executeFactor;
		}

		public String getDeviceMac() {
			return DeviceMac;
		}

		public void setDeviceMac(String deviceMac) {
			DeviceMac = deviceMac;
		}

		public String getChannelName() {
			return ChannelName;
		}

		public void setChannelName(String channelName) {
			ChannelName = channelName;
		}

		/**
		 * 设备通道名字
		 */
		private String ChannelName;

		/**
		 * 要求通道的当前状态
		 */
		private String ChannelValue;

		/**
		 * 要求的标准，要求的数值为ChannelValue的数值
		 */
		private String ExecuteFactor;

		/**
		 * 设备MAC
		 */
		private String DeviceMac;

	}

	/**
	 * Also a non-static inner class. It holds ChannelId alongside DeviceId, DeviceMac and
	 * ChannelNumber, and nothing here checks that these point at the same channel.
	 */
	public class ControlChannelInfos {

		/**
		 * 通道ID
		 */
		private String ChannelId;

		public String getChannelId() {
			return ChannelId;
		}

		public void setChannelId(String channelId) {
			ChannelId = channelId;
		}

		public String getChannelName() {
			return ChannelName;
		}

		public void setChannelName(String channelName) {
			ChannelName = channelName;
		}

		public String getDeviceMac() {
			return DeviceMac;
		}

		public void setDeviceMac(String deviceMac) {
			DeviceMac = deviceMac;
		}

		public String getDeviceId() {
			return DeviceId;
		}

		public void setDeviceId(String deviceId) {
			DeviceId = deviceId;
		}

		public String getGatewayId() {
			return GatewayId;
		}

		public void setGatewayId(String gatewayId) {
			GatewayId = gatewayId;
		}

		public String getGatewaySeq() {
			return GatewaySeq;
		}

		public void setGatewaySeq(String gatewaySeq) {
			GatewaySeq = gatewaySeq;
		}

		public String getChannelValue() {
			return ChannelValue;
		}

		public void setChannelValue(String channelValue) {
			ChannelValue = channelValue;
		}

		public String getChannelNumber() {
			return ChannelNumber;
		}

		public void setChannelNumber(String channelNumber) {
			ChannelNumber = channelNumber;
		}
		
		/**
		 * ChannelStatus and ChannelName have no comments of their own; they are plain strings like
		 * the other fields.
		 */
		private String ChannelStatus;
		private String ChannelName;

		/**
		 * WhetherRepeat is a string, not a boolean, so any yes or no meaning depends on the values
		 * callers store.
		 */
		public String getWhetherRepeat() {
			return WhetherRepeat;
		}

		public void setWhetherRepeat(String whetherRepeat) {
			WhetherRepeat = whetherRepeat;
		}

		/**
		 * 是否重复
		 */
		private String WhetherRepeat;

		/**
		 * 设备MAC
		 */
		private String DeviceMac;
		/**
		 * 设备ID
		 */
		private String DeviceId;

		/**
		 * 网关ID
		 */
		private String GatewayId;

		/**
		 * 网关序列号
		 */
		private String GatewaySeq;

		/**
		 * 通道的当前状态
		 */
		private String ChannelValue;

		/**
		 * 通道位置
		 */
		private String ChannelNumber;

		/**
		 * 设备类型
		 */
		private String DeviceType;
		/**
		 * Only the action records carry a DeviceType; the sensor conditions have none.
		 */
		public String getDeviceType() {
			return DeviceType;
		}

		public void setDeviceType(String deviceType) {
			DeviceType = deviceType;
		}
		public String getChannelStatus() {
			return ChannelStatus;
		}

		public void setChannelStatus(String channelStatus) {
			ChannelStatus = channelStatus;
		}
	}
}
