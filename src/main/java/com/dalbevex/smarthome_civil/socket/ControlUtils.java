/*
 * Builds JSON request messages for the smart-home server and hands each one, as a string, to
 * SocketUtils.sendData. Each public static method takes a service type code plus request fields
 * and puts them into an org.json JSONObject together with the fixed "From":"android" marker, then
 * sends it in one call; no reply is read here. Most methods also add the logged-in user's id from
 * MyApplication. Every method except Control stores a fresh ToolUtils.getTimesTamp() value in the
 * shared static sendTime and sends the same value as "Identifier". Every method returns true from
 * both its try and its catch block, and the catch block prints the stack trace of any exception.
 */
package com.dalbevex.smarthome_civil.socket;

import android.util.Log;

import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControlUtils {
    /**
     * Holds the Identifier of the most recent request built here. Each builder except Control
     * overwrites it, so it reflects only the last send made through this class, whichever caller
     * or thread made it. Starts as "" until the first request.
     */
    public static String sendTime = "";

	/**已注册用户可直接获取验证码，新用户获取验证码后需进行注册
	 * @param Type
	 * 服务类型码
	 * @param phone
	 * 手机号码
	 * @param password
	 * 用户密码
	 * @param code
	 * 验证码
	 * @return
	 */
	public static boolean Register(String Type,String phone, String password, String code) {
		// Unlike most builders, this request carries no UserId field; the account is named only by
		// Phone, Password and the verification Code.
		try {
				JSONObject job = new JSONObject();
				job.put("Type",Type);
				job.put("From","android");
				// The assignment expression stores the new identifier in sendTime and passes that
				// same value to put, so the stored value and the sent value cannot differ. Every
				// builder below repeats this pattern except Control.
				job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
				job.put("Phone", phone);
				job.put("Password", password);
				job.put("Code", code);
				SocketUtils.sendData(job.toString());
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	/**
	 * 绑定网关
	 * @param Type
	 * 服务类型码
	 * @param GatewaySeq
	 *
	 * @param MainGatewaySeq
	 *
	 * @param CnName
	 *
	 * @param Level
	 *
	 * @param GatewayId
	 *
	 * @return
	 */
	public static boolean BindingGateway(String Type, String GatewaySeq, String MainGatewaySeq, String CnName,
										 String Level, String GatewayId) {
		// Sends all gateway fields flat at the top level, together with the logged-in user's id;
		// no nested arrays are used.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("GatewaySeq" , GatewaySeq);
			job.put("MainGatewaySeq" , MainGatewaySeq);
			job.put("CnName" , CnName);
			job.put("Level" , Level);
			job.put("GatewayId" , GatewayId);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**用户绑定主网关
	 * @param Type
	 * 服务类型码
	 * @param Phone
	 * 手机号码
	 * @param GatewaySeq
	 *
	 * @param CnName
	 *
	 * @return
	 */
	public static boolean UserBindingMainGateway(String Type, String Phone, String GatewaySeq, String CnName) {
		// Includes both the Phone argument and the logged-in UserId, alongside the serial and
		// display name of the gateway being bound.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("Phone",Phone);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("GatewaySeq",GatewaySeq);
			job.put("CnName",CnName);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 删除网关
	 * @param Type
	 * 服务类型码
	 * @param GatewaySeq
	 * 网关序列号
	 * @param GatewayId
	 * 网关唯一ID
	 * @return
	 */
	public static boolean DeleteGateway(String Type,String GatewaySeq,String GatewayId){
		// Identifies the gateway to remove by both its serial (GatewaySeq) and its id (GatewayId),
		// scoped to the logged-in UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("GatewaySeq" , GatewaySeq);
			job.put("GatewayId" , GatewayId);
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 删除其他设备
	 * @param Type
	 * 服务类型码
	 * @param DeviceInfo
	 *
	 * @param DeviceType
	 *
	 * @param DeviceName
	 *
	 * @param DeviceId
	 *
	 * @param DeviceNewName
	 *
	 * @return
	 */
	public static boolean DeleteOtherDevice(String Type, String DeviceInfo, String DeviceType, String
			DeviceName, String DeviceId, String DeviceNewName) {
		// Sends every device field flat at top level, including DeviceNewName, under the logged-in
		// user's id.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceInfo" , DeviceInfo);
			job.put("DeviceType" , DeviceType);
			job.put("DeviceName" , DeviceName);
			job.put("DeviceId" , DeviceId);
			job.put("DeviceNewName" , DeviceNewName);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**删除子账号
	 * @param Type
	 * 服务类型码
	 * @param UserId
	 * 子账号Id
	 * @return
	 */
	public static boolean DeleteSubUser(String Type,String UserId){
		// Here "UserId" carries the sub-account passed in, not the logged-in user, who goes into
		// "ParentId" instead. Swapping the two would address the wrong account.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", UserId);
			job.put("ParentId",MyApplication.getLoginUserId());
			SocketUtils.sendData(job.toString());
			return true;

		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/** 窗帘删除方法
	 * @param Type
	 * 服务类型码
	 * @param CurtainPanelId
	 *
	 * @param PanelDeviceMac
	 *
	 * @param ControlDeviceMac
	 *
	 * @param PanelDeviceId
	 *
	 * @param ControlDeviceId
	 *
	 * @return
	 */
	public static boolean DeleteCurtain(String Type, String CurtainPanelId, String PanelDeviceMac,String
			ControlDeviceMac, String PanelDeviceId, String ControlDeviceId) {
		// Names both sides of the curtain pairing, the panel and the control device, each by MAC
		// and id, so the request can refer to either device.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("CurtainPanelId" , CurtainPanelId);
			job.put("PanelDeviceMac" , PanelDeviceMac);
			job.put("ControlDeviceMac" , ControlDeviceMac);
			job.put("PanelDeviceId" , PanelDeviceId);
			job.put("ControlDeviceId" , ControlDeviceId);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
    
	/** 删除联动设备
	 * @param Type
	 * 服务类型码
	 * @param ChannelNumber
	 *
	 * @param DeviceMac
	 *
	 * @param ChannelId
	 *
	 * @param DeviceId
	 *
	 * @param LinkedModelName
	 * 联动模式名称
	 * @param LinkedModelId
	 *
	 * @param GatewaySeq
	 *
	 * @param GatewayId
	 *
	 * @return
	 */
	public static boolean DeleteLinkedDevice(String Type, String ChannelNumber, String DeviceMac, String
			ChannelId, String DeviceId, String LinkedModelName, String LinkedModelId, String GatewaySeq,
											 String GatewayId) {
		// The put calls here are in a different order from most builders. That has no effect on
		// meaning, because a JSON object's keys are unordered.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("ChannelId" , ChannelId);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("DeviceId" , DeviceId);
			job.put("From","android");
			job.put("LinkedModelName" , LinkedModelName);
			job.put("LinkedModelId" , LinkedModelId);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("GatewayId" , GatewayId);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/** 操作联动模式
	 * @param Type
	 * 服务类型码
	 * @param ChannelNumber
	 *
	 * @param GatewayId
	 *
	 * @param GatewaySeq
	 *
	 * @param DeviceId
	 *
	 * @param DeviceMac
	 *
	 * @param LinkedModelName
	 * 联动模式名称
	 * @param LinkedModelId
	 *
	 * @param Command
	 * 控制命令
	 * @return
	 */
	public static boolean OperateLinkModel(String Type, String ChannelNumber, String GatewayId, String
			GatewaySeq, String DeviceId, String DeviceMac, String LinkedModelName, String LinkedModelId, String
			Command) {
		// Carries the linkage mode's name and id plus a Command value, together with the channel,
		// device and gateway that the mode belongs to.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("ChannelNumber" , ChannelNumber);
			job.put("GatewayId" , GatewayId);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("DeviceId" , DeviceId);
			job.put("DeviceMac" , DeviceMac);
			job.put("LinkedModelId" , LinkedModelId);
			job.put("LinkedModelName" , LinkedModelName);
			job.put("Command" , Command);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**查询网关id
	 * @param Type
	 * 服务类型码
	 * @return
	 */
	public static boolean GetGatewayID(String Type){
		// Builds the same field set as GetType (Type, UserId, From, Identifier); only the Type
		// code passed in tells the two requests apart.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}


	/**
	 * 获取其他设备
	 *
	 * @param Type
	 * 服务类型码
	 * @param DeviceId
	 *
	 * @param DeviceType
	 *
	 * @param DeviceName
	 *
	 * @return
	 */
	public static boolean GetOtherDevice(String Type, String DeviceId, String DeviceType, String DeviceName) {
		// Sends the lookup filters DeviceId, DeviceType and DeviceName flat, with the logged-in
		// UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("DeviceId" , DeviceId);
			job.put("DeviceType" , DeviceType);
			job.put("DeviceName" , DeviceName);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**添加通道
	 * @param Type
	 * 服务类型码
	 * @param GatewayId
	 *
	 * @param GatewaySeq
	 *
	 * @return
	 */
	public static Boolean AddDevice(String Type,String GatewayId,String GatewaySeq){
		// Declared to return boxed Boolean, but both paths return a non-null true, so unboxing by
		// a caller cannot throw.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("GatewayId" , GatewayId);
			job.put("GatewaySeq" , GatewaySeq);
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/**新建通道组
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 * 主设备MAC地址
	 * @param DeviceId
	 * 主设备ID
	 * @param GroupName
	 * 通道组名称
	 * @param AppGroupIcon
	 * App通道组图标
	 * @return
	 */
	public static boolean AddGroup(String Type, String DeviceMac, String DeviceId, String GroupName,
			String AppGroupIcon) {
		// Creates a channel group under the main device given by DeviceMac and DeviceId; the
		// group's name and icon are sent as plain top-level strings.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			job.put("GroupName" , GroupName);
			job.put("AppGroupIcon" , AppGroupIcon);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**绑定通道
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param DeviceId
	 *
	 * @param AppChannelIcon
	 *
	 * @param ChannelName
	 *
	 * @param ChannelNumber
	 *
	 * @param GroupId
	 *
	 * @param GroupName
	 *
	 * @return
	 */
	public static boolean BindingChannel(String Type, String DeviceMac, String DeviceId, String AppChannelIcon,
			String ChannelName, String ChannelNumber, String GroupId, String GroupName) {
		// The device identity stays at top level, while the channel description is nested in a
		// JSONArray under "ChannelInfos". This method builds exactly one element for that array.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			// The array is filled before job.put attaches it; attaching it after filling gives the
			// same result, since JSONObject holds the array by reference.
			JSONArray array = new JSONArray();
			JSONObject jos = new JSONObject();
			jos.put("AppChannelIcon", AppChannelIcon);
			jos.put("ChannelName", ChannelName);
			jos.put("ChannelNumber", ChannelNumber);
			jos.put("GroupId", GroupId);
			jos.put("GroupName" , GroupName);
			array.put(jos);
			job.put("ChannelInfos" , array);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**获取设备名称（主设备例外）
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param DeviceId
	 *
	 * @return
	 */
	public static boolean GetDeviceName(String Type, String DeviceMac, String DeviceId) {
		// Sends only the device's MAC and id with the common fields.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	
	/**修改通道名称
	 * @param Type
	 * 服务类型码
	 * @param DeviceId
	 *
	 * @param DeviceMac
	 *
	 * @param ChannelId
	 *
	 * @param ChannelNumber
	 *
	 * @param AppChannelIcon
	 *
	 * @param ChannelNewName
	 * 修改后通道名称
	 * @return
	 */
	public static boolean UpdateDeviceName(String Type, String DeviceId, String DeviceMac, String ChannelId,
			String ChannelNumber, String AppChannelIcon, String ChannelNewName) {
		// Note the signature takes DeviceId before DeviceMac, the reverse of several other
		// builders. The nested array goes under the singular key "ChannelInfo", whereas
		// BindingChannel and AppendKey use "ChannelInfos". Key names must match exactly what the
		// receiver reads.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			JSONArray array = new JSONArray();
			JSONObject jos = new JSONObject();
			jos.put("ChannelId", ChannelId);
			jos.put("ChannelNumber", ChannelNumber);
			jos.put("AppChannelIcon", AppChannelIcon);
			jos.put("ChannelNewName", ChannelNewName);
			array.put(jos);
			job.put("ChannelInfo" , array);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * 绑定设备
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param GatewayId
	 *
	 * @param GatewaySeq
	 *
	 * @param RoomName
	 *
	 * @param RoomId
	 *
	 * @param DeviceName
	 *
	 * @param GroupName
	 *
	 * @param AppGroupIcon
	 *
	 * @return
	 */
	public static boolean BindingDevice(String Type, String DeviceMac, String GatewayId, String GatewaySeq,
			String RoomName, String RoomId, String DeviceName, String GroupName, String AppGroupIcon) {
		// Only the common fields stay at top level; every device, gateway and room field goes into
		// a single object inside the "DeviceInfo" array.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("DeviceMac", DeviceMac);
			json.put("GatewayId", GatewayId);
			json.put("GatewaySeq", GatewaySeq);
			json.put("RoomName", RoomName);
			json.put("RoomId", RoomId);
			json.put("DeviceName", DeviceName);
			json.put("GroupName", GroupName);
			json.put("AppGroupIcon", AppGroupIcon);
			array.put(json);
			job.put("DeviceInfo" , array);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**获取设备类型
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @return
	 */
	public static boolean GetDeviceType(String Type, String DeviceMac) {
		// Queries by DeviceMac alone, plus the common fields and UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**网关登录
	 * @param Type
	 * 服务类型码
	 * @param GatewaySeq
	 *
	 * @return
	 */
	public static boolean GatewayLogin(String Type, String GatewaySeq) {
		// Carries no UserId: the gateway is named only by GatewaySeq, so this request does not
		// depend on a logged-in user.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("GatewaySeq" , GatewaySeq);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * 添加房间
	 * @param Type
	 * 服务类型码
	 * @param AppRoomIcon
	 * App房间图标
	 * @param RoomName
	 * 房间名称
	 * @return
	 */
	public static boolean AddRoom(String Type, String AppRoomIcon, String RoomName) {
		// Sends the new room's name and icon; no room id is sent, so any id for the new room is
		// not produced here.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("AppRoomIcon", AppRoomIcon);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("RoomName" , RoomName);
			job.put("UserId", MyApplication.getLoginUserId());

			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**修改房间
	 * @param Type
	 * 服务类型码
	 * @param AppRoomIcon
	 *
	 * @param RoomName
	 * 原房间名称
	 * @param RoomNewName
	 * 新房间名称
	 * @param RoomId
	 * 房间ID
	 * @return
	 */
	public static boolean UpdateRoom(String Type, String AppRoomIcon, String RoomName, String
			RoomNewName, String RoomId) {
		// Sends the current RoomName and the RoomNewName side by side with RoomId, so the old
		// name, the new name and the id all travel in one message.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("AppRoomIcon", AppRoomIcon);
			job.put("RoomName", RoomName);
			job.put("RoomNewName", RoomNewName);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("RoomId", RoomId);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());

			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	

	/**删除房间
	 * @param Type
	 * 服务类型码
	 * @param RoomName
	 * 房间名称
	 * @param RoomId
	 * 房间ID
	 * @return
	 */
	public static boolean DeleteRoom(String Type, String RoomName, String RoomId) {
		// Names the room by both RoomId and RoomName.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("RoomId", RoomId);
			job.put("RoomName", RoomName);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());

			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**发送只带类型码和用户Id的请求
	 * @param Type
	 * 服务类型码
	 * @return
	 */
	public static boolean GetType(String Type){
		// Generic request holding only Type, From, Identifier and the logged-in UserId; the type
		// code alone selects what the server does.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**系统识别
	 * @param Type
	 * 服务类型码
	 * @param Phone
	 * 主账号电话号码
	 * @return
	 */
	public static boolean Identification(String Type, String Phone) {
		// Pairs the Phone argument with the logged-in UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Phone",Phone);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	

	/**同步结束
	 * @param Type
	 * 服务类型码
	 * @param MainGatewaySeq
	 * 序列号
	 * @return
	 */
	public static boolean SynchronizationEnd(String Type, String MainGatewaySeq) {
		// Carries no UserId; only MainGatewaySeq names what the end-of-sync notice refers to.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("MainGatewaySeq",MainGatewaySeq);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**房间下设备查询
	 * @param Type
	 * 服务类型码
	 * @param RoomId
	 * 房间ID
	 * @param RoomName
	 * 房间名称
	 * @return
	 */
	public static boolean GetRoomDevice(String Type, String RoomId,String RoomName) {
		// Filters by both RoomId and RoomName.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("RoomId" , RoomId);
			job.put("RoomName" , RoomName);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**获取通道数值
	 * @param Type
	 * 服务类型码
	 * @param ChannelId
	 *
	 * @param ChannelNumber
	 *
	 * @param GatewaySeq
	 *
	 * @param DeviceMac
	 *
	 * @param DeviceId
	 *
	 * @return
	 */
	public static Boolean GetValue(String Type, String ChannelId, String ChannelNumber, String GatewaySeq,
			String DeviceMac, String DeviceId) {
		// Identifies the channel by ChannelId and ChannelNumber, and its device and gateway by
		// DeviceMac, DeviceId and GatewaySeq. Returns boxed Boolean, which is never null here.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("ChannelId" , ChannelId);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	

	/** 查询已联动设备
	 * @param Type
	 * 服务类型码
	 * @param ChannelId
	 *
	 * @param GatewaySeq
	 *
	 * @param DeviceMac
	 *
	 * @param DeviceType
	 *
	 * @return
	 */
	public static Boolean GetLinkedDevice(String Type, String ChannelId, String GatewaySeq, String DeviceMac,
			String DeviceType) {
		// Sends the channel, gateway and device type as query fields, with the logged-in UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("ChannelId" , ChannelId);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceType" , DeviceType);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**控制方法
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param CommandType
	 *
	 * @param GatewaySeq
	 *
	 * @param ChannelNumber
	 *
	 * @param Command
	 *
	 * @param ChannelId
	 *
	 * @return
	 */
	public static boolean Control(String Type, String DeviceMac,
			String CommandType,String GatewaySeq, String ChannelNumber,String Command,String ChannelId) {
		// Unlike every other builder, this writes no "Identifier" and leaves sendTime untouched.
		// After a control command, sendTime still holds the previous request's identifier.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("CommandType" , CommandType);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("Command" , Command);
			job.put("ChannelId" , ChannelId);
			// The DateTime value comes from its own getTimesTamp call and is not stored anywhere
			// in this class.
			job.put("DateTime" , ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**删除设备
	 * @param Type
	 *
	 * @param DeviceId
	 *
	 * @param DeviceMac
	 *
	 * @param GatewayId
	 *
	 * @param GatewaySeq
	 *
	 * @return
	 */
	public static boolean DeleteDevice(String Type, String DeviceId, String DeviceMac, String GatewayId,
			String GatewaySeq) {
		// Wraps the device and gateway identifiers in a one-element "DeviceInfo" array, the same
		// shape BindingDevice uses, rather than sending them at top level.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			JSONArray array = new JSONArray();
			JSONObject jb = new JSONObject();
			jb.put("DeviceId", DeviceId);
			jb.put("DeviceMac", DeviceMac);
			jb.put("GatewayId", GatewayId);
			jb.put("GatewaySeq", GatewaySeq);
			array.put(jb);
			job.put("DeviceInfo" , array);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**查询联动设备详情
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param DeviceId
	 *
	 * @param LinkedModelName
	 * 联动模式名称
	 * @param LinkedModelId
	 *
	 * @param ChannelNumber
	 *
	 * @return
	 */
	public static boolean GetLinkedDeviceInfo(String Type, String DeviceMac, String DeviceId, String LinkedModelId,
			String LinkedModelName, String ChannelNumber) {
		// Watch the argument order: the signature takes LinkedModelId before LinkedModelName,
		// although the doc comment lists the name first. Passing them the other way round silently
		// swaps the two fields.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("DeviceMac" , DeviceMac );
			job.put("DeviceId" , DeviceId);
			job.put("LinkedModelId" , LinkedModelId);
			job.put("LinkedModelName" , LinkedModelName);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**新增子账号
	 * @param Type
	 * 服务类型码
	 * @param Phone
	 * 主账号电话号码
	 * @param Password
	 * 子账号密码
	 * @return
	 */
	public static boolean AddSubUser(String Type, String Phone, String Password) {
		// Sends the Phone and Password arguments under the logged-in UserId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Phone", Phone);
			job.put("Password", Password);
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	

	/**删除通道
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 * 主设备Mac地址
	 * @param DeviceId
	 * 通道所属主设备唯一标识
	 * @param GroupId
	 *
	 * @param ChannelNumber
	 * 通道编号
	 * @param ChannelId
	 * 通道唯一ID
	 * @return
	 */
	public static boolean DeleteChannel(String Type,String DeviceMac ,String DeviceId, String GroupId ,String ChannelNumber,String ChannelId){
		// Sends the same five addressing fields as DeleteKey, but in a different parameter order:
		// GroupId comes third here and last in DeleteKey. Callers must follow each signature
		// separately.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			job.put("GroupId" , GroupId);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("ChannelId", ChannelId);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}
	
	/**删除通道组
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 *
	 * @param DeviceId
	 *
	 * @param GroupId
	 *
	 * @param GroupName
	 *
	 * @return
	 */
	public static boolean DeleteGroup(String Type,String DeviceMac,String DeviceId,String GroupId,String GroupName){
		// Addresses the group by both GroupId and GroupName under its main device.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			job.put("GroupId" , GroupId);
			job.put("GroupName" , GroupName);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}
	

	/** 获取窗帘面板信息和绑定的主机信息
	 * @param Type
	 * 服务类型码
	 * @param ControlDeviceId
	 *
	 * @param ControlDeviceMac
	 *
	 * @return
	 */
	public static boolean GetCurtain(String Type, String ControlDeviceId,String ControlDeviceMac) {
		// Sends the control device's MAC and id; note that the signature takes the id first.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("ControlDeviceMac" , ControlDeviceMac);
			job.put("ControlDeviceId" , ControlDeviceId);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**绑定窗帘面板
	 * @param Type
	 * 服务类型码
	 * @param PanelDeviceId
	 *
	 * @param PanelDeviceMac
	 *
	 * @param ControlDeviceId
	 *
	 * @param ControlDeviceMac
	 *
	 * @return
	 */
	public static boolean BindingCurtain(String Type, String PanelDeviceId,String PanelDeviceMac, String
			ControlDeviceId, String ControlDeviceMac) {
		// The panel and control device identifiers go into a single object inside the "DeviceInfo"
		// array; only the common fields stay at top level.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("PanelDeviceId", PanelDeviceId);
			json.put("PanelDeviceMac", PanelDeviceMac);
			json.put("ControlDeviceId", ControlDeviceId);
			json.put("ControlDeviceMac", ControlDeviceMac);
			array.put(json);
			job.put("DeviceInfo" , array);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**重置求助按钮
	 * @param Type
	 * 服务类型码
	 * @param GatewayId
	 *
	 * @param GatewaySeq

	 * @param DeviceMac
	 *
	 * @param ChannelNumber
	 *
	 * @return
	 */
	public static boolean ResetHellpButton(String Type,String GatewayId , String GatewaySeq , String DeviceMac , String ChannelNumber) {
		// Names the button by gateway (id and serial), device MAC and ChannelNumber, with no
		// ChannelId.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("GatewayId" , GatewayId);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("DeviceMac" , DeviceMac);
			job.put("ChannelNumber" , ChannelNumber);
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**追加通道
	 * @param Type
	 * 服务类型码
	 * @param DeviceId
	 *
	 * @param DeviceMac
	 *
	 * @param GatewayId
	 *
	 * @param GatewaySeq
	 *
	 * @param AppChannelIcon
	 *
	 * @param ChannelName
	 *
	 * @param ChannelNumber
	 *
	 * @param GroupName
	 *
	 * @param GroupId
	 *
	 * @return
	 */
	public static boolean AppendKey(String Type, String DeviceId,String DeviceMac,
			String GatewayId, String GatewaySeq, String AppChannelIcon, String ChannelName, String
			ChannelNumber, String GroupName, String GroupId) {
		// Device and gateway identifiers stay at top level, while the new channel's icon, name,
		// number and group go into one object inside the "ChannelInfos" array.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("DeviceId" , DeviceId);
			job.put("DeviceMac" , DeviceMac);
			job.put("GatewayId" , GatewayId);
			job.put("GatewaySeq" , GatewaySeq);
			JSONArray json = new JSONArray();
			JSONObject channeJob = new JSONObject();
			channeJob.put("AppChannelIcon" , AppChannelIcon);
			channeJob.put("ChannelName" , ChannelName);
			channeJob.put("ChannelNumber" , ChannelNumber);
			channeJob.put("GroupName" , GroupName);
			channeJob.put("GroupId" , GroupId);
			json.put(channeJob);
			job.put("ChannelInfos", json);
			// Writes the whole payload to the Android log at error level before sending, so every
			// field, including names, appears in logcat.
			Log.e("数据>>>>>>>" , "数据>>>>>>>" + job.toString());
			SocketUtils.sendData(job.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}


	/**删除开关按键
	 * @param Type
	 * 服务类型码
	 * @param DeviceMac
	 * 主设备Mac地址
	 * @param DeviceId
	 * 通道所属主设备唯一标识
	 * @param ChannelNumber
	 * 通道编号
	 * @param ChannelId
	 * 通道唯一ID
	 * @param GroupId
	 *
	 * @return
	 */
	public static boolean DeleteKey(String Type,String DeviceMac ,String DeviceId,String ChannelNumber,String ChannelId,String GroupId){
		// Same field set as DeleteChannel; only the parameter order differs (GroupId is last
		// here).
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("DeviceMac" , DeviceMac);
			job.put("DeviceId" , DeviceId);
			job.put("ChannelNumber" , ChannelNumber);
			job.put("ChannelId" , ChannelId);
			job.put("GroupId" , GroupId);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}
	
	/** 关联设备
	 * @param Type
	 * 服务类型码
	 * @param LinkedModelName
	 * 联动模式名称
	 * @param LinkedModelNewName
	 * 联动模式名称
	 * @param LinkedModelId
	 * 联动模式ID
	 * @param DeviceId
	 * 设备Id
	 * @param DeviceMac
	 * 主设备唯一ID
	 * @param GatewayId
	 * 网关Id
	 * @param GatewaySeq
	 * 网关序列号
	 * @param ChannelId
	 * 通道Id
	 * @param ChannelNumber
	 * 通道号
	 * @param ChannelValue
	 * 通道值
	 * @param ExecuteFactor
	 * 执行因素
	 * @param LinkedDevice
	 * 被联动的设备通道
	 * @return
	 */
	public static Boolean AppendLinkedDevice(String Type, String LinkedModelName, String LinkedModelNewName, String
			LinkedModelId, String DeviceId, String DeviceMac, String GatewayId,String GatewaySeq, String ChannelId, String ChannelNumber, String ChannelValue, String ExecuteFactor, ArrayList<ChannelInfos> LinkedDevice) {
		// Builds two arrays. "SensorChannelInfo" holds exactly one object, built from the scalar
		// arguments, with WhetherRepeat fixed to "1". "ControlChannelInfos" holds one object per
		// LinkedDevice entry. For example, a list of three ChannelInfos gives a
		// ControlChannelInfos array of length 3, while SensorChannelInfo stays at length 1.
		try {
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("LinkedModelName" ,LinkedModelName);
			job.put("LinkedModelNewName" , LinkedModelNewName);
			job.put("LinkedModelId" , LinkedModelId);
			JSONArray json = new JSONArray();
			JSONObject control = new JSONObject();
			control.put("DeviceId" , DeviceId);
			control.put("DeviceMac" , DeviceMac);
			control.put("GatewayId" , GatewayId);
			control.put("GatewaySeq" , GatewaySeq);
			control.put("ChannelId" , ChannelId);
			control.put("ChannelNumber" , ChannelNumber);
			control.put("ChannelValue" , ChannelValue);
			control.put("ExecuteFactor" , ExecuteFactor);
			control.put("WhetherRepeat" , "1");
			json.put(control);
			JSONArray infoJson = new JSONArray();
			// An empty list yields an empty ControlChannelInfos array that is still sent. A null
			// list throws at size(); the catch absorbs it, so nothing is sent and true is still
			// returned. If a getter returns null, org.json's put removes that key, so the object
			// lacks it.
			for(int i =0; i < LinkedDevice.size(); i++) {
				JSONObject infoObject = new JSONObject();
				infoObject.put("DeviceMac" , LinkedDevice.get(i).getDeviceMac());
				infoObject.put("DeviceId" , LinkedDevice.get(i).getDeviceId());
				infoObject.put("GatewayId" , LinkedDevice.get(i).getGatewayId());
				infoObject.put("GatewaySeq" , LinkedDevice.get(i).getGatewaySeq());
				infoObject.put("ChannelId" , LinkedDevice.get(i).getChannelId());
				infoObject.put("ChannelNumber" , LinkedDevice.get(i).getChannelNumber());
				infoObject.put("ChannelStatus" , LinkedDevice.get(i).getChannelStatus());
				infoObject.put("ChannelValue" , LinkedDevice.get(i).getChannelValue());
				infoJson.put(infoObject);
			}
			// Both arrays are attached only after the loop finishes, so an exception in any entry
			// stops the whole message from being sent.
			job.put("SensorChannelInfo" , json);
			job.put("ControlChannelInfos" , infoJson);
			Log.e("联动------->" , "联动------->" + job.toString());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/**新建情景模式
	 * @param LinkedDevice
	 * 受控设备通道
	 * @param SceneDevice
	 * 情景面板通道
	 * @return
	 */
	public static Boolean NewScene(String Type,String AppSceneIcon,String SceneName,String SceneId,String
			PrimitiveName,String Timing,ArrayList<ChannelInfos> LinkedDevice,ArrayList<ChannelInfos>SceneDevice){
		// Builds "ControlChannelInfos" from LinkedDevice (address, value and status) and
		// "SceneChannelInfos" from SceneDevice (address fields only). Each list produces one array
		// element per entry. A null list throws inside the try, so nothing is sent.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId",MyApplication.getLoginUserId());
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			job.put("AppSceneIcon" , AppSceneIcon);
			job.put("SceneName" , SceneName);
			job.put("SceneId" , SceneId);
			job.put("PrimitiveName" ,PrimitiveName);
			job.put("Timing" ,Timing);
			JSONArray json = new JSONArray();
			for(int i=0; i<LinkedDevice.size();i++){
				JSONObject control = new JSONObject();
				control.put("DeviceMac" ,LinkedDevice.get(i).getDeviceMac());
				control.put("GatewayId" ,LinkedDevice.get(i).getGatewayId());
				control.put("GatewaySeq" ,LinkedDevice.get(i).getGatewaySeq());
				control.put("ChannelNumber" ,LinkedDevice.get(i).getChannelNumber());
				control.put("ChannelId" ,LinkedDevice.get(i).getChannelId());
				// org.json's put with a null value removes the key, so a null ChannelValue is
				// replaced by "" to keep "ChannelValue" present in every control entry.
				// ChannelStatus gets no such guard.
				if(LinkedDevice.get(i).getChannelValue() != null){
					control.put("ChannelValue" ,LinkedDevice.get(i).getChannelValue());
				}else {
					control.put("ChannelValue" ,"");
				}
				control.put("ChannelStatus" ,LinkedDevice.get(i).getChannelStatus());
				json.put(control);
			}
			JSONArray senceJson = new JSONArray();
			// Scene panel entries carry only DeviceMac, GatewayId, GatewaySeq, ChannelNumber and
			// ChannelId, with no value or status.
			for(int i =0; i<SceneDevice.size(); i++){
				JSONObject sence = new JSONObject();
				sence.put("DeviceMac" ,SceneDevice.get(i).getDeviceMac());
				sence.put("GatewayId" ,SceneDevice.get(i).getGatewayId());
				sence.put("GatewaySeq" ,SceneDevice.get(i).getGatewaySeq());
				sence.put("ChannelNumber" ,SceneDevice.get(i).getChannelNumber());
				sence.put("ChannelId" ,SceneDevice.get(i).getChannelId());
				senceJson.put(sence);
			}
			job.put("ControlChannelInfos" ,json);
			job.put("SceneChannelInfos" ,senceJson);
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/**获取情景模式控制信息
	 * @param Type
	 * 服务类型码
	 * @param SceneName
	 * 情景模式名称
	 * @param SceneId
	 * 情景模式ID
	 * @param Command
	 * 执行或设置命令
	 * @return
	 */
	public static Boolean GetScene(String Type, String SceneName, String SceneId, String
			Command){
		// Sends the scene's name and id with a Command string; the Command value decides between
		// running and setting up the scene.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("SceneName" ,SceneName);
			job.put("SceneId" , SceneId);
			job.put("Command" , Command);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

	/**zigbee和485公用协议
	 * @param Type
	 * 服务类型码
	 * @param DeviceId
	 * 设备ID
	 * @param DeviceMac
	 * 主设备uid
	 * @param GatewayId
	 * 网关ID
	 * @param GatewaySeq
	 * 网关序列号
	 * @param Command
	 * 命令
	 * @return
	 */
	public static Boolean Zigbee485(String Type,String DeviceId, String DeviceMac, String GatewayId,String
			GatewaySeq,String Command){
		// A single builder serves both bus types: the device is named by DeviceId and DeviceMac,
		// the gateway by its id and serial, and Command is passed through as given.
		try{
			JSONObject job = new JSONObject();
			job.put("Type",Type);
			job.put("UserId", MyApplication.getLoginUserId());
			job.put("DeviceId" , DeviceId);
			job.put("DeviceMac" , DeviceMac);
			job.put("GatewayId" , GatewayId);
			job.put("GatewaySeq" , GatewaySeq);
			job.put("Command" , Command);
			job.put("From","android");
			job.put("Identifier",sendTime = ToolUtils.getTimesTamp());
			SocketUtils.sendData(job.toString());
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}

}
