/*
 * Holds app-wide state in static fields, which pages read and write either directly or through the
 * static accessors, and starts text-to-speech when the process is created. Nothing is persisted:
 * every value returns to its initial value when the process restarts. The setters only store the
 * value, without checks or notification, so readers see a change only the next time they read it.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Application;

import com.dalbevex.smarthome_civil.bean.AddedChannelInfo;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：保存登录用户信息和各页面共享的状态（只在内存中，进程结束即清空）
 */
public class MyApplication extends Application {

	// 登录进行中（登录页打开后为true，socket连上后为false）
	public static boolean LoginState;
	// 联动状态
	public static boolean lilnkageState;
	// 场景是否开启（SceneAdapter / SceneDetailsActivity 设置，SceneFragment 读取）
	public static boolean Scene;
	// 被操作场景在列表中的位置
	public static int ScenePosition;
	// 被点击设备在列表中的位置
	public static int mPosition;
	// 待删除条目的位置
	public static int mDeletePosition;
	// 删除状态
	public static boolean DeleteState;
	// 当前操作的设备
	public static DeviceInfo.DeviceInfos mALL;
	// 已添加的通道
	public static List<AddedChannelInfo> ChannelInfo = new ArrayList<AddedChannelInfo>();
	// 设备页的全部通道
	public static ArrayList<ChannelInfos> ALL = new ArrayList<ChannelInfos>();
	// 房间页的全部通道
	public static ArrayList<ChannelInfos> deviceInfo = new ArrayList<ChannelInfos>();
	// 传感器联动的设备
	public static ArrayList<ChannelInfos> Bean = new ArrayList<ChannelInfos>();
	// 场景联动的设备
	public static ArrayList<ChannelInfos> mLinkageBean = new ArrayList<ChannelInfos>();
	// 场景面板
	public static ArrayList<ChannelInfos> mSceneBean = new ArrayList<ChannelInfos>();

	/**
	 * The string fields start as "" rather than null, so their getters return "" until a value is
	 * stored.
	 */
	private static String mUserId = "";
	private static String mSubUserId = "";
	private static String mPhone = "";
	private static String mProfileImg = "";
	private static String mUserLevel = "";
	private static String mMainGatewaySeq = "";
	/**
	 * mLogin starts as true, which per setLogin means not logged in.
	 */
	private static boolean mLogin = true;
	private static boolean mSocketState;
	/**
	 * mState starts at 0, and its meaning comes from the callers that set it.
	 */
	private static int mState;
	private static boolean mDeviceState;
	private static boolean mSceneState;
	// 电表读数：电压、电流、功率、电量
	private static String mVoltage = "";
	private static String mCurrent = "";
	private static String mPower = "";
	private static String mElectricity = "";

	@Override
	public void onCreate() {
		// This runs once per process, before any activity, so the TTS engine is being set up by
		// the time a page calls AudioUtils.
		super.onCreate();
		// 语音播报
		AudioUtils.getInstance().init(this);
	}

	/**
	 * Returns "" until login stores an id.
	 */
	public static String getLoginUserId() {
		return mUserId;
	}

	public static void setUserId(String userId) {
		mUserId = userId;
	}

	public static void setSubUserId(String subUserId) {
		mSubUserId = subUserId;
	}

	public static String getPhone() {
		return mPhone;
	}

	public static void setPhone(String phone) {
		mPhone = phone;
	}

	public static String getProfileImg() {
		return mProfileImg;
	}

	public static void setProfileImg(String profileImg) {
		mProfileImg = profileImg;
	}

	public static String getUserLevel() {
		return mUserLevel;
	}

	public static void setUserLevel(String userLevel) {
		mUserLevel = userLevel;
	}

	public static String getMainGatewaySeq() {
		return mMainGatewaySeq;
	}

	public static void setMainGatewaySeq(String mainGatewaySeq) {
		mMainGatewaySeq = mainGatewaySeq;
	}

	// false：已登录；true：未登录或已退出
	public static void setLogin(boolean login) {
		mLogin = login;
	}

	public static void setmSocketState(boolean socketState) {
		mSocketState = socketState;
	}

	public static int getState() {
		return mState;
	}

	public static void setState(int state) {
		// Each setter overwrites the previous value, so the last writer wins.
		mState = state;
	}

	public static boolean getDeviceState() {
		return mDeviceState;
	}

	public static void setDeviceState(boolean deviceState) {
		mDeviceState = deviceState;
	}

	public static boolean getSceneState() {
		return mSceneState;
	}

	public static void setSceneState(boolean sceneState) {
		mSceneState = sceneState;
	}

	public static String getVoltage() {
		return mVoltage;
	}

	public static void setVoltage(String voltage) {
		mVoltage = voltage;
	}

	public static String getCurrent() {
		return mCurrent;
	}

	public static void setCurrent(String current) {
		mCurrent = current;
	}

	public static String getPower() {
		return mPower;
	}

	public static void setPower(String power) {
		mPower = power;
	}

	public static String getElectricity() {
		return mElectricity;
	}

	public static void setElectricity(String electricity) {
		mElectricity = electricity;
	}
}
