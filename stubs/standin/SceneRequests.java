/*
 * Keeps scenes, sensor linkages, curtain panel bindings and other devices as JSON in
 * StandInCloud's data lists and answers the app's requests for them. handle returns null for any
 * other Type. Saving a linkage only stores it: nothing in this class evaluates sensor conditions
 * or runs a linkage's controls, and Timing is stored but not acted on here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 替身云端的情景模式、传感器联动、窗帘情景面板与其他设备请求（StandInCloud 先把每个请求交给这里）。
 * 状态在 data 的 "Scenes"、"Linkages"、"Curtains"、"OtherDevices" 中，设备与通道取自 "Devices"。
 * 情景属于家庭的主网关（GatewayId），联动属于传感器通道，情景面板属于窗帘，其他设备属于主账号（UserId）。
 * 开启情景（OperateScene 1）时，网关先应答，再按情景的受控通道逐个执行 ChannelValue（与 Control 的
 * Default 命令相同；彩灯打开时按 ChannelStatus 调色），各设备随之上报 UploadData；关闭情景（0）只改变
 * 情景状态。两者最后都推送 UploadSceneState。
 */
public class SceneRequests {

	/** 返回本类负责的请求的应答，其他请求返回 null */
	static JsonObject handle(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String type = StandInCloud.str(req, "Type");
		if (type == null) {
			return null;
		}
		switch (type) {
		case "GetScene":
			return getScene(cloud, s, req);
		case "GetSceneInfo":
			return getSceneInfo(cloud, s, req);
		case "OperateScene":
			return operateScene(cloud, s, req);
		case "NewScene":
		case "UpdateScene":
			return saveScene(cloud, s, req);
		case "DeleteScene":
			return deleteScene(cloud, s, req);
		case "GetLinkedDevice":
			return getLinkedDevice(cloud, req);
		case "GetLinkedDeviceInfo":
			return getLinkedDeviceInfo(cloud, req);
		case "AppendLinkedDevice":
		case "UpdateLinkedDevice":
			return saveLinkage(cloud, s, req);
		case "OperateLinkModel":
			return operateLinkModel(cloud, req);
		case "DeleteLinkedDevice":
			return deleteLinkage(cloud, req);
		case "GetCurtain":
			return getCurtain(cloud, req);
		case "BindingCurtain":
			return bindingCurtain(cloud, req);
		case "DeleteCurtain":
			return deleteCurtain(cloud, req);
		case "GetOtherDevice":
			return getOtherDevice(cloud, s, req);
		case "AddOtherDevice":
			return addOtherDevice(cloud, s, req);
		case "UpdateOtherDevice":
			return updateOtherDevice(cloud, s, req);
		case "DeleteOtherDevice":
			return deleteOtherDevice(cloud, s, req);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 情景模式

	/** 情景列表 */
	private static JsonObject getScene(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String gatewayId = gatewayOf(cloud, s, req);
		JsonArray out = new JsonArray();
		for (JsonElement e : cloud.list("Scenes")) {
			JsonObject scene = e.getAsJsonObject();
			if (same(gatewayId, StandInCloud.str(scene, "GatewayId"))) {
				JsonObject item = new JsonObject();
				copy(scene, item, "SceneId", "SceneName", "SceneStatus");
				item.addProperty("SceneIcon", StandInCloud.str(scene, "AppSceneIcon"));
				out.add(item);
			}
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		r.add("SceneInfo", out);
		return r;
	}

	/** 情景详情：定时、受控通道及目标状态、场景开关 */
	private static JsonObject getSceneInfo(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		JsonObject scene = scene(cloud, s, req, StandInCloud.str(req, "SceneName"));
		if (scene == null) {
			return StandInCloud.failure(req, "场景不存在！");
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		copy(scene, r, "SceneName", "AppSceneIcon", "Timing", "SceneStatus");
		JsonArray controls = new JsonArray();
		for (JsonElement e : scene.getAsJsonArray("ControlChannelInfos")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			named(cloud, c, true);
			controls.add(c);
		}
		JsonArray panels = new JsonArray();
		for (JsonElement e : scene.getAsJsonArray("ScenePanelInfos")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			named(cloud, p, false);
			panels.add(p);
		}
		r.add("ControlChannelInfos", controls);
		r.add("ScenePanelInfos", panels);
		return r;
	}

	/** 开启（1）或关闭（0）情景 */
	private static JsonObject operateScene(final StandInCloud cloud, final StandInCloud.Session s, final JsonObject req) {
		final JsonObject scene = scene(cloud, s, req, StandInCloud.str(req, "SceneName"));
		String command = StandInCloud.str(req, "Command");
		if (scene == null) {
			return StandInCloud.failure(req, "场景不存在！");
		}
		if (!"1".equals(command) && !"0".equals(command)) {
			return StandInCloud.failure(req, "无效的命令！");
		}
		final JsonArray controls = scene.getAsJsonArray("ControlChannelInfos");
		if ("1".equals(command) && controls.size() == 0) {
			return StandInCloud.failure(req, "该场景模式下没有联动设备！");
		}
		scene.addProperty("SceneStatus", command);
		final boolean run = "1".equals(command);
		// 网关先应答，再执行各通道并上报，所以界面先收到 OperateScene 的结果
		cloud.later(new Runnable() {
			@Override
			public void run() {
				// Only opening a scene switches channels; closing it (0) changes SceneStatus and
				// pushes the state but never turns the controlled channels back off.
				if (run) {
					for (JsonElement e : controls) {
						JsonObject c = e.getAsJsonObject();
						String mac = StandInCloud.str(c, "DeviceMac");
						String number = StandInCloud.str(c, "ChannelNumber");
						String value = StandInCloud.str(c, "ChannelValue");
						String colour = StandInCloud.str(c, "ChannelStatus");
						if ("1".equals(value) && colour != null && colour.matches("\\d{12}")
								&& "0801".equals(StandInCloud.str(cloud.device(mac), "DeviceType"))) {
							// 彩灯打开时设置色彩：与 Palette 控制相同
							JsonObject palette = new JsonObject();
							palette.addProperty("Type", "Control");
							palette.add("UserId", req.get("UserId"));
							palette.addProperty("DeviceMac", mac);
							palette.addProperty("CommandType", "Palette");
							palette.addProperty("ChannelNumber", number);
							palette.addProperty("Command", colour);
							cloud.handle(s, palette);
						} else {
							cloud.control(mac, number, value);
						}
					}
				}
				JsonObject push = new JsonObject();
				push.addProperty("Type", "UploadSceneState");
				push.addProperty("MainGatewaySeq", mainGatewaySeq(cloud, StandInCloud.str(scene, "GatewayId")));
				push.addProperty("SceneName", StandInCloud.str(scene, "SceneName"));
				push.addProperty("SceneStatus", StandInCloud.str(scene, "SceneStatus"));
				cloud.push(push);
			}
		}, 100);
		return StandInCloud.reply(req, "Success");
	}

	/** 新建（NewScene）或修改（UpdateScene，按 SceneId，没有时按原名 PrimitiveName）情景 */
	private static JsonObject saveScene(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		boolean update = "UpdateScene".equals(StandInCloud.str(req, "Type"));
		String gatewayId = gatewayOf(cloud, s, req);
		String name = StandInCloud.str(req, "SceneName");
		JsonObject scene = null;
		if (update) {
			scene = scene(cloud, s, req, StandInCloud.str(req, "PrimitiveName"));
			if (scene == null) {
				return StandInCloud.failure(req, "场景不存在！");
			}
			if ("1".equals(StandInCloud.str(scene, "SceneStatus"))) {
				return StandInCloud.failure(req, "当前模式已开启无法编辑");
			}
		}
		if (name == null || name.trim().isEmpty()) {
			return StandInCloud.failure(req, "场景名字不能为空！");
		}
		for (JsonElement e : cloud.list("Scenes")) {
			JsonObject other = e.getAsJsonObject();
			// Scene names are unique per main gateway; other != scene lets an update keep its own
			// name.
			if (other != scene && same(gatewayId, StandInCloud.str(other, "GatewayId"))
					&& name.equals(StandInCloud.str(other, "SceneName"))) {
				return StandInCloud.failure(req, "场景名称已存在！");
			}
		}
		JsonArray controls = array(req, "ControlChannelInfos");
		JsonArray panels = array(req, "SceneChannelInfos");
		if (controls.size() == 0) {
			return StandInCloud.failure(req, "联动设备不能为空！");
		}
		String missing = missingChannel(cloud, controls);
		if (missing == null) {
			missing = missingChannel(cloud, panels);
		}
		if (missing != null) {
			return StandInCloud.failure(req, "设备不存在：" + missing);
		}
		// 一个场景开关只能启动一个场景
		for (JsonElement p : panels) {
			JsonObject panel = p.getAsJsonObject();
			// The panel check covers scenes of every gateway, not just this one, and skips the
			// scene being updated.
			for (JsonElement e : cloud.list("Scenes")) {
				JsonObject other = e.getAsJsonObject();
				if (other != scene && hasChannel(other.getAsJsonArray("ScenePanelInfos"), panel)) {
					return StandInCloud.failure(req, "该场景开关已用于场景“" + StandInCloud.str(other, "SceneName") + "”！");
				}
			}
		}
		if (scene == null) {
			scene = new JsonObject();
			scene.addProperty("SceneId", cloud.newId());
			scene.addProperty("SceneStatus", "0");
			scene.addProperty("GatewayId", gatewayId);
			cloud.list("Scenes").add(scene);
		}
		scene.addProperty("SceneName", name);
		String icon = StandInCloud.str(req, "AppSceneIcon");
		if (icon != null && !icon.isEmpty()) {
			scene.addProperty("AppSceneIcon", icon);
		}
		String timing = StandInCloud.str(req, "Timing");
		scene.addProperty("Timing", timing == null ? "" : timing);
		// Stored as deep copies, so later changes to the request object do not reach the saved
		// scene.
		scene.add("ControlChannelInfos", controls.deepCopy());
		scene.add("ScenePanelInfos", panels.deepCopy());
		return StandInCloud.reply(req, "Success");
	}

	private static JsonObject deleteScene(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		JsonObject scene = scene(cloud, s, req, StandInCloud.str(req, "SceneName"));
		if (scene == null) {
			return StandInCloud.failure(req, "场景不存在！");
		}
		cloud.list("Scenes").remove(scene);
		return StandInCloud.reply(req, "Success");
	}

	/** 本网关的情景：按 SceneId，没有 SceneId 时按名称 */
	private static JsonObject scene(StandInCloud cloud, StandInCloud.Session s, JsonObject req, String name) {
		String gatewayId = gatewayOf(cloud, s, req);
		String id = StandInCloud.str(req, "SceneId");
		for (JsonElement e : cloud.list("Scenes")) {
			JsonObject scene = e.getAsJsonObject();
			if (!same(gatewayId, StandInCloud.str(scene, "GatewayId"))) {
				continue;
			}
			// A non-empty SceneId decides alone; only without one is the name compared, so a wrong
			// id fails even when the name matches.
			if (id != null && !id.isEmpty() ? id.equals(StandInCloud.str(scene, "SceneId"))
					: name != null && name.equals(StandInCloud.str(scene, "SceneName"))) {
				return scene;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 传感器联动

	/** 一个传感器通道的联动列表 */
	private static JsonObject getLinkedDevice(StandInCloud cloud, JsonObject req) {
		String mac = StandInCloud.str(req, "DeviceMac");
		String number = StandInCloud.str(req, "ChannelNumber");
		JsonObject device = cloud.device(mac);
		if (device == null) {
			return StandInCloud.failure(req, "设备不存在！");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : cloud.list("Linkages")) {
			JsonObject linkage = e.getAsJsonObject();
			if (onSensor(linkage, mac, number)) {
				JsonObject item = new JsonObject();
				copy(linkage, item, "LinkedModelId", "LinkedModelName", "LinkedModelStatus");
				out.add(item);
			}
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		r.addProperty("MainGatewaySeq", mainGatewaySeq(cloud, StandInCloud.str(device, "GatewayId")));
		r.add("LinkedModelInfos", out);
		return r;
	}

	/** 一个联动的条件与受控通道 */
	private static JsonObject getLinkedDeviceInfo(StandInCloud cloud, JsonObject req) {
		JsonObject linkage = linkage(cloud, req, StandInCloud.str(req, "LinkedModelName"));
		if (linkage == null) {
			return StandInCloud.failure(req, "联动模式不存在！");
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		JsonArray sensors = new JsonArray();
		for (JsonElement e : linkage.getAsJsonArray("SensorChannelInfo")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			named(cloud, c, false);
			sensors.add(c);
		}
		JsonArray controls = new JsonArray();
		for (JsonElement e : linkage.getAsJsonArray("ControlChannelInfos")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			named(cloud, c, true);
			controls.add(c);
		}
		r.add("SensorChannelInfo", sensors);
		r.add("ControlChannelInfos", controls);
		return r;
	}

	/** 新建（AppendLinkedDevice）或修改（UpdateLinkedDevice：原名 LinkedModelName，新名 LinkedModelNewName）联动 */
	private static JsonObject saveLinkage(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		boolean update = "UpdateLinkedDevice".equals(StandInCloud.str(req, "Type"));
		JsonArray sensors = array(req, "SensorChannelInfo");
		JsonArray controls = array(req, "ControlChannelInfos");
		if (sensors.size() == 0) {
			return StandInCloud.failure(req, "传感器设备不能为空！");
		}
		JsonObject sensor = sensors.get(0).getAsJsonObject();
		String mac = StandInCloud.str(sensor, "DeviceMac");
		String number = StandInCloud.str(sensor, "ChannelNumber");
		String name = StandInCloud.str(req, update ? "LinkedModelNewName" : "LinkedModelName");
		JsonObject linkage = null;
		if (update) {
			linkage = linkage(cloud, req, StandInCloud.str(req, "LinkedModelName"));
			if (linkage == null) {
				return StandInCloud.failure(req, "联动模式不存在！");
			}
			if ("1".equals(StandInCloud.str(linkage, "LinkedModelStatus"))) {
				return StandInCloud.failure(req, "当前模式已开启无法编辑");
			}
		}
		if (name == null || name.trim().isEmpty()) {
			return StandInCloud.failure(req, "联动名称不能为空！");
		}
		if (isEmpty(StandInCloud.str(sensor, "ExecuteFactor")) || isEmpty(StandInCloud.str(sensor, "ChannelValue"))) {
			return StandInCloud.failure(req, "条件不能为空！");
		}
		if (controls.size() == 0) {
			return StandInCloud.failure(req, "联动设备不能为空！");
		}
		String missing = missingChannel(cloud, sensors);
		if (missing == null) {
			missing = missingChannel(cloud, controls);
		}
		if (missing != null) {
			return StandInCloud.failure(req, "设备不存在：" + missing);
		}
		for (JsonElement e : cloud.list("Linkages")) {
			JsonObject other = e.getAsJsonObject();
			// Linkage names need only be unique per sensor channel; two sensors may each have a
			// linkage of the same name.
			if (other != linkage && onSensor(other, mac, number) && name.equals(StandInCloud.str(other, "LinkedModelName"))) {
				return StandInCloud.failure(req, "联动名称已存在！");
			}
		}
		if (linkage == null) {
			linkage = new JsonObject();
			linkage.addProperty("LinkedModelId", cloud.newId());
			// New linkages start enabled (1), and saveLinkage refuses to edit an enabled one, so
			// it must first be switched off with OperateLinkModel 0 before an update.
			linkage.addProperty("LinkedModelStatus", "1");
			cloud.list("Linkages").add(linkage);
		}
		linkage.addProperty("LinkedModelName", name);
		linkage.add("SensorChannelInfo", sensors.deepCopy());
		linkage.add("ControlChannelInfos", controls.deepCopy());
		return StandInCloud.reply(req, "Success");
	}

	/** 启用（1）或停用（0）联动 */
	private static JsonObject operateLinkModel(StandInCloud cloud, JsonObject req) {
		JsonObject linkage = linkage(cloud, req, StandInCloud.str(req, "LinkedModelName"));
		String command = StandInCloud.str(req, "Command");
		if (linkage == null) {
			return StandInCloud.failure(req, "联动模式不存在！");
		}
		if (!"1".equals(command) && !"0".equals(command)) {
			return StandInCloud.failure(req, "无效的命令！");
		}
		linkage.addProperty("LinkedModelStatus", command);
		return StandInCloud.reply(req, "Success");
	}

	private static JsonObject deleteLinkage(StandInCloud cloud, JsonObject req) {
		JsonObject linkage = linkage(cloud, req, StandInCloud.str(req, "LinkedModelName"));
		if (linkage == null) {
			return StandInCloud.failure(req, "联动模式不存在！");
		}
		cloud.list("Linkages").remove(linkage);
		return StandInCloud.reply(req, "Success");
	}

	/** 按 LinkedModelId 找联动，没有 Id 时按传感器通道与名称 */
	private static JsonObject linkage(StandInCloud cloud, JsonObject req, String name) {
		String id = StandInCloud.str(req, "LinkedModelId");
		if (id != null && !id.isEmpty()) {
			return StandInCloud.find(cloud.list("Linkages"), "LinkedModelId", id);
		}
		for (JsonElement e : cloud.list("Linkages")) {
			JsonObject linkage = e.getAsJsonObject();
			if (onSensor(linkage, StandInCloud.str(req, "DeviceMac"), StandInCloud.str(req, "ChannelNumber"))
					&& name != null && name.equals(StandInCloud.str(linkage, "LinkedModelName"))) {
				return linkage;
			}
		}
		return null;
	}

	/** 联动的触发通道是否为该传感器（通道号为空时只比 MAC） */
	private static boolean onSensor(JsonObject linkage, String mac, String number) {
		JsonArray sensors = linkage.getAsJsonArray("SensorChannelInfo");
		if (sensors == null || sensors.size() == 0 || mac == null) {
			return false;
		}
		JsonObject sensor = sensors.get(0).getAsJsonObject();
		// Only the first sensor entry counts; an empty channel number matches every channel of the
		// MAC.
		return mac.equals(StandInCloud.str(sensor, "DeviceMac"))
				&& (isEmpty(number) || number.equals(StandInCloud.str(sensor, "ChannelNumber")));
	}

	// ---------------------------------------------------------------- 窗帘情景面板

	/** 绑定在一个窗帘上的情景面板 */
	private static JsonObject getCurtain(StandInCloud cloud, JsonObject req) {
		String curtainMac = StandInCloud.str(req, "ControlDeviceMac");
		if (cloud.device(curtainMac) == null) {
			return StandInCloud.failure(req, "窗帘设备不存在！");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : cloud.list("Curtains")) {
			JsonObject binding = e.getAsJsonObject();
			if (curtainMac.equals(StandInCloud.str(binding, "ControlDeviceMac"))) {
				JsonObject item = new JsonObject();
				copy(binding, item, "CurtainPanelId", "PanelDeviceId", "PanelDeviceMac");
				JsonObject panel = cloud.device(StandInCloud.str(binding, "PanelDeviceMac"));
				item.addProperty("PanelDeviceName", panel == null ? "" : StandInCloud.str(panel, "DeviceName"));
				out.add(item);
			}
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		r.add("DeviceInfo", out);
		return r;
	}

	private static JsonObject bindingCurtain(StandInCloud cloud, JsonObject req) {
		JsonArray infos = array(req, "DeviceInfo");
		if (infos.size() == 0) {
			return StandInCloud.failure(req, "请选择情景面板！");
		}
		JsonObject info = infos.get(0).getAsJsonObject();
		String panelMac = StandInCloud.str(info, "PanelDeviceMac");
		String curtainMac = StandInCloud.str(info, "ControlDeviceMac");
		JsonObject panel = cloud.device(panelMac);
		if (panel == null || !"0106".equals(StandInCloud.str(panel, "DeviceType"))) {
			return StandInCloud.failure(req, "情景面板不存在！");
		}
		JsonObject curtain = cloud.device(curtainMac);
		if (curtain == null || !"0201".equals(StandInCloud.str(curtain, "DeviceType"))) {
			return StandInCloud.failure(req, "窗帘设备不存在！");
		}
		for (JsonElement e : cloud.list("Curtains")) {
			JsonObject binding = e.getAsJsonObject();
			// Only the exact panel–curtain pair is checked, so one panel may be bound to several
			// curtains and one curtain to several panels.
			if (panelMac.equals(StandInCloud.str(binding, "PanelDeviceMac"))
					&& curtainMac.equals(StandInCloud.str(binding, "ControlDeviceMac"))) {
				return StandInCloud.failure(req, "该情景面板已绑定！");
			}
		}
		JsonObject binding = new JsonObject();
		binding.addProperty("CurtainPanelId", cloud.newId());
		binding.addProperty("PanelDeviceId", StandInCloud.str(panel, "DeviceId"));
		binding.addProperty("PanelDeviceMac", panelMac);
		binding.addProperty("ControlDeviceId", StandInCloud.str(curtain, "DeviceId"));
		binding.addProperty("ControlDeviceMac", curtainMac);
		cloud.list("Curtains").add(binding);
		return StandInCloud.reply(req, "Success");
	}

	private static JsonObject deleteCurtain(StandInCloud cloud, JsonObject req) {
		JsonObject binding = StandInCloud.find(cloud.list("Curtains"), "CurtainPanelId", StandInCloud.str(req, "CurtainPanelId"));
		if (binding == null) {
			return StandInCloud.failure(req, "该情景面板未绑定！");
		}
		cloud.list("Curtains").remove(binding);
		return StandInCloud.reply(req, "Success");
	}

	// ---------------------------------------------------------------- 其他设备

	private static JsonObject getOtherDevice(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String owner = ownerOf(cloud, s, req);
		JsonArray out = new JsonArray();
		for (JsonElement e : cloud.list("OtherDevices")) {
			JsonObject d = e.getAsJsonObject();
			if (same(owner, StandInCloud.str(d, "UserId"))) {
				JsonObject item = new JsonObject();
				copy(d, item, "DeviceId", "DeviceName", "DeviceType", "DeviceInfo");
				out.add(item);
			}
		}
		JsonObject r = StandInCloud.reply(req, "Success");
		r.add("DeviceInfo", out);
		return r;
	}

	/** 添加：DeviceName 名称，DeviceInfo 链接，DeviceType 类型 */
	private static JsonObject addOtherDevice(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String owner = ownerOf(cloud, s, req);
		String name = StandInCloud.str(req, "DeviceName");
		String link = StandInCloud.str(req, "DeviceInfo");
		if (isEmpty(name)) {
			return StandInCloud.failure(req, "设备名称不能为空！");
		}
		if (isEmpty(link)) {
			return StandInCloud.failure(req, "设备链接不能为空！");
		}
		if (otherDevice(cloud, owner, "DeviceName", name) != null) {
			return StandInCloud.failure(req, "设备名称已存在！");
		}
		JsonObject d = new JsonObject();
		d.addProperty("DeviceId", cloud.newId());
		d.addProperty("DeviceName", name);
		String type = StandInCloud.str(req, "DeviceType");
		// A missing or empty DeviceType is stored as Camera.
		d.addProperty("DeviceType", isEmpty(type) ? "Camera" : type);
		d.addProperty("DeviceInfo", link);
		d.addProperty("UserId", owner);
		cloud.list("OtherDevices").add(d);
		return StandInCloud.reply(req, "Success");
	}

	/** 修改：DeviceId 设备，DeviceNewName 新名称，DeviceInfo 新链接 */
	private static JsonObject updateOtherDevice(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String owner = ownerOf(cloud, s, req);
		JsonObject d = otherDevice(cloud, owner, "DeviceId", StandInCloud.str(req, "DeviceId"));
		String name = StandInCloud.str(req, "DeviceNewName");
		String link = StandInCloud.str(req, "DeviceInfo");
		if (d == null) {
			return StandInCloud.failure(req, "设备不存在！");
		}
		if (isEmpty(name)) {
			return StandInCloud.failure(req, "设备名称不能为空！");
		}
		if (isEmpty(link)) {
			return StandInCloud.failure(req, "设备链接不能为空！");
		}
		JsonObject other = otherDevice(cloud, owner, "DeviceName", name);
		if (other != null && other != d) {
			return StandInCloud.failure(req, "设备名称已存在！");
		}
		d.addProperty("DeviceName", name);
		d.addProperty("DeviceInfo", link);
		return StandInCloud.reply(req, "Success");
	}

	private static JsonObject deleteOtherDevice(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		JsonObject d = otherDevice(cloud, ownerOf(cloud, s, req), "DeviceId", StandInCloud.str(req, "DeviceId"));
		if (d == null) {
			return StandInCloud.failure(req, "设备不存在！");
		}
		cloud.list("OtherDevices").remove(d);
		return StandInCloud.reply(req, "Success");
	}

	private static JsonObject otherDevice(StandInCloud cloud, String owner, String key, String value) {
		for (JsonElement e : cloud.list("OtherDevices")) {
			JsonObject d = e.getAsJsonObject();
			if (same(owner, StandInCloud.str(d, "UserId")) && value != null && value.equals(StandInCloud.str(d, key))) {
				return d;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 共用

	/** 请求所属的主账号：子账号归其主账号 */
	private static String ownerOf(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		String userId = StandInCloud.str(req, "UserId");
		// An empty UserId falls back to the session's user; cloud.owner then gives the account the
		// other devices are stored under.
		return cloud.owner(isEmpty(userId) ? s.userId : userId);
	}

	/** 请求所属家庭的主网关ID */
	private static String gatewayOf(StandInCloud cloud, StandInCloud.Session s, JsonObject req) {
		return StandInCloud.str(cloud.gateway(cloud.home(s, req)), "GatewayId");
	}

	private static String mainGatewaySeq(StandInCloud cloud, String gatewayId) {
		JsonObject g = StandInCloud.find(cloud.list("Gateways"), "GatewayId", gatewayId);
		return g == null ? "" : StandInCloud.str(g, "MainGatewaySeq");
	}

	/** 设备的某个通道 */
	private static JsonObject channel(JsonObject device, String number) {
		return device == null ? null : StandInCloud.channel(device, null, number);
	}

	/** 第一个不存在的通道的设备MAC，都存在时为 null */
	private static String missingChannel(StandInCloud cloud, JsonArray channels) {
		for (JsonElement e : channels) {
			JsonObject c = e.getAsJsonObject();
			if (channel(cloud.device(StandInCloud.str(c, "DeviceMac")), StandInCloud.str(c, "ChannelNumber")) == null) {
				return StandInCloud.str(c, "DeviceMac") + "/" + StandInCloud.str(c, "ChannelNumber");
			}
		}
		return null;
	}

	private static boolean hasChannel(JsonArray channels, JsonObject c) {
		if (channels == null) {
			return false;
		}
		for (JsonElement e : channels) {
			JsonObject o = e.getAsJsonObject();
			if (same(StandInCloud.str(o, "DeviceMac"), StandInCloud.str(c, "DeviceMac"))
					&& same(StandInCloud.str(o, "ChannelNumber"), StandInCloud.str(c, "ChannelNumber"))) {
				return true;
			}
		}
		return false;
	}

	/** 补上通道当前的名称、图标（以及设备类型） */
	private static void named(StandInCloud cloud, JsonObject c, boolean withType) {
		JsonObject device = cloud.device(StandInCloud.str(c, "DeviceMac"));
		JsonObject channel = channel(device, StandInCloud.str(c, "ChannelNumber"));
		if (channel != null) {
			copy(channel, c, "ChannelName", "AppChannelIcon");
		}
		if (withType && device != null) {
			copy(device, c, "DeviceType");
		}
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key).deepCopy());
			}
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
