/*
 * Holds shared constants: timing values in milliseconds, a base HTTP address with relative API
 * paths to join to it, and the socket host and port. Several values are read from JVM system
 * properties once when the class loads, falling back to built-in defaults.
 */
package com.dalbevex.smarthome_civil.socket;

/**
 * 常量类
 * 
 */
public class ConstantUtil {
	/**
	 * 3 * 1000 gives 3000 ms, and IDELTIMEOUT below gives 15000 ms.
	 */
	public static final int HEART_BEAT_RATE = 3 * 1000;
	public static final int IDELTIMEOUT = 15 * 1000;
	public static final int REPEAT_TIME = 5;

	/**
	 * The relative paths below have no leading slash, and this base ends with one, so URL + LOGIN
	 * joins cleanly.
	 */
	public static String URL =System.getProperty("smarthome.url", "http://203.0.113.28:8080/smartHome_civilian/");
	public static String PHONEVALIDCODE = "api/user/getPhoneValidCode";
	public static String REGISTER = "api/user/register";
	public static String LOGIN = "api/user/login";
	public static String SUGGESTIONFEEBACK = "api/suggestionFeedback/add";
	// 蒲公英公共版本号
	public static String PATH =System.getProperty("smarthome.pgyer.path", "https://www.pgyer.com/apiv1/app/install?aId=YOUR_APP_ID&_api_key=YOUR_API_KEY");
	// 蒲公英版本检测
	public static String PGYERVERSIONCONTROL = System.getProperty("smarthome.pgyer.versioncontrol", "http://www.pgyer.com/apiv1/app/viewGroup");
	// 修改密码
	public static String UPDATEPASSWORD = "api/user/updatePassword";
	// 更新用户图像
	public static String UPDATEIMAGE = "api/user/updateImage";
	// 获取通道平均数
	public static String GETCHANNELAVGSTATUS = "api/autoUpload/getChannelAvgStatus";

	/**
	 * SocketUtils.initSocket connects to HOST and PORT; neither field is final, so both can be
	 * reassigned at runtime.
	 */
	public static String HOST =System.getProperty("smarthome.host", "10.1.0.12");
	public static int PORT = 8008;
}
