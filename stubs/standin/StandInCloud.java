package standin;

import com.dalbevex.smarthome_civil.socket.AES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 替身云端与网关：代替App所连接的云服务器（HTTP账号接口、历史数据、更新服务，见 CloudHttp）与网关
 * （AES加密的按行JSON套接字、UDP网关搜索应答），以及网关后面的设备。状态从数据文件
 * stubs/standin/cloud-data.json 读入，只保存在内存中；应答和上报都由状态与请求得出。
 * HTTP与套接字只监听 127.0.0.1；UDP 监听本机所有地址（只在隔离的网络命名空间中使用）。
 * 家庭以主网关为单位：房间属于主网关，设备属于其网关，网关经 MainGatewaySeq 归属主网关；
 * 云端用户经 UserId 拥有网关，子账号使用其主账号（parentId）的网关。
 */
public class StandInCloud {
	/** 内存中的状态，键与App的bean字段一致 */
	public final JsonObject data;
	/** 套接字和HTTP收到的每个请求（HTTP为表单参数加 "path"） */
	public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());

	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final AtomicLong ids;
	/** 当前请求的应答发出之后才推送的报文 */
	private final ThreadLocal<List<JsonObject>> afterReply = new ThreadLocal<List<JsonObject>>();
	private CloudHttp http;
	private ServerSocket server;
	private DatagramSocket udp;
	private volatile boolean running;
	/** 接受连接的线程：停止时等它结束，监听端口才真正释放 */
	private Thread acceptor;

	/** 一个套接字连接：所属用户与网关 */
	public static class Session {
		/** 云端用户（Identification），网关登录时为 null */
		public String userId;
		/** 所连主网关（ConnectGateway 或网关登录 Login） */
		public String gatewayId;
		public String gatewaySeq;
		final Socket socket;
		private final Writer out;
		/** 等待中的添加设备（AddDevice） */
		ScheduledFuture<?> adding;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		/** 发送一行加密报文 */
		public synchronized void send(JsonObject msg) {
			try {
				out.write(AES.encrypt(msg.toString()) + "\r\n");
				out.flush();
			} catch (Exception e) {
				// 连接已断开
			}
		}
	}

	private StandInCloud(JsonObject data) {
		this.data = data;
		this.ids = new AtomicLong(maxId(data));
	}

	public static void main(String[] args) throws Exception {
		StandInCloud cloud = start(Integer.getInteger("standin.http.port", 8080),
				Integer.getInteger("standin.socket.port", 8008), Integer.getInteger("standin.udp.port", 8004));
		System.out.println("stand-in cloud: http://127.0.0.1:" + cloud.httpPort() + "/smartHome_civilian/ , socket 127.0.0.1:"
				+ cloud.socketPort() + " , udp *:" + cloud.udpPort());
		// 独立运行时像网关一样定时上报传感器与电表读数
		int every = Integer.getInteger("standin.report.seconds", 30);
		if (every > 0) {
			cloud.reportEvery(every);
		}
	}

	/** 启动替身；http/udp 端口为0时取任意空闲端口 */
	public static StandInCloud start(int httpPort, int socketPort, int udpPort) throws IOException {
		String file = System.getProperty("standin.data", "stubs/standin/cloud-data.json");
		JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		StandInCloud cloud = new StandInCloud(data);
		cloud.running = true;
		cloud.startSocket(socketPort);
		cloud.http = new CloudHttp(cloud, httpPort);
		cloud.startUdp(udpPort);
		return cloud;
	}

	public void stop() {
		running = false;
		timer.shutdownNow();
		if (http != null) {
			http.stop();
		}
		try {
			server.close();
			acceptor.join(2000);
		} catch (IOException | InterruptedException e) {
			// 已关闭
		}
		if (udp != null) {
			udp.close();
		}
		for (Session s : sessions) {
			try {
				s.socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
		sessions.clear();
	}

	public int httpPort() {
		return http.port();
	}

	public int socketPort() {
		return server.getLocalPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	// ---------------------------------------------------------------- 套接字

	private void startSocket(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						final Socket socket = server.accept();
						final Session s = new Session(socket);
						sessions.add(s);
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "standin-session");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// 停止时关闭
					}
				}
			}
		}, "standin-accept");
		acceptor = t;
		t.setDaemon(true);
		t.start();
	}

	private void serve(Session s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				JsonObject req;
				try {
					req = new JsonParser().parse(AES.decrypt(line)).getAsJsonObject();
				} catch (Exception e) {
					System.out.println("stand-in: unreadable line");
					continue;
				}
				received.add(req);
				JsonObject reply;
				List<JsonObject> pushes = new ArrayList<JsonObject>();
				synchronized (this) {
					afterReply.set(pushes);
					try {
						reply = SceneRequests.handle(this, s, req);
						if (reply == null) {
							reply = handle(s, req);
						}
					} finally {
						afterReply.remove();
					}
				}
				if (reply != null) {
					s.send(reply);
				}
				for (JsonObject p : pushes) {
					push(p);
				}
			}
		} catch (IOException e) {
			// 连接断开
		} finally {
			sessions.remove(s);
			if (s.adding != null) {
				s.adding.cancel(false);
			}
			try {
				s.socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	/** 向每个连接推送一条报文 */
	public void push(JsonObject msg) {
		for (Session s : sessions) {
			s.send(msg);
		}
	}

	/** 网关上报：在请求处理中时排在应答之后，否则立即推送 */
	private void emit(JsonObject msg) {
		List<JsonObject> pending = afterReply.get();
		if (pending != null) {
			pending.add(msg);
		} else {
			push(msg);
		}
	}

	/** 延时执行（在替身的锁内），返回可取消的任务 */
	ScheduledFuture<?> later(final Runnable r, long millis) {
		return timer.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (StandInCloud.this) {
					r.run();
				}
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	/** 每隔 seconds 秒上报所有设备的读数 */
	void reportEvery(int seconds) {
		timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				synchronized (StandInCloud.this) {
					for (JsonElement e : list("Devices")) {
						if (hasReadings(str(e.getAsJsonObject(), "DeviceType"))) {
							report(str(e.getAsJsonObject(), "DeviceMac"));
						}
					}
				}
			}
		}, seconds, seconds, TimeUnit.SECONDS);
	}

	/** 回复：复制请求的 Type 与 Identifier */
	static JsonObject reply(JsonObject req, String state) {
		JsonObject r = new JsonObject();
		if (req.has("Type")) {
			r.add("Type", req.get("Type"));
		}
		r.addProperty("State", state);
		if (req.has("Identifier")) {
			r.add("Identifier", req.get("Identifier"));
		}
		return r;
	}

	static JsonObject failure(JsonObject req, String msg) {
		JsonObject r = reply(req, "Failure");
		r.addProperty("Msg", msg);
		return r;
	}

	/** data 中的数组，没有时创建 */
	public JsonArray list(String key) {
		JsonElement e = data.get(key);
		if (e == null || !e.isJsonArray()) {
			JsonArray a = new JsonArray();
			data.add(key, a);
			return a;
		}
		return e.getAsJsonArray();
	}

	/** 新的唯一ID（大于数据文件中所有的数字ID） */
	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	private static long maxId(JsonElement e) {
		long max = 1000;
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				if (en.getKey().endsWith("Id") && en.getValue().isJsonPrimitive()) {
					try {
						max = Math.max(max, Long.parseLong(en.getValue().getAsString()));
					} catch (NumberFormatException ex) {
						// 非数字ID
					}
				} else {
					max = Math.max(max, maxId(en.getValue()));
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				max = Math.max(max, maxId(x));
			}
		}
		return max;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** 数组中 key 等于 value 的第一个对象 */
	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				to.add(k, from.get(k));
			}
		}
		return to;
	}

	/** 请求数组参数的第一个元素 */
	private static JsonObject first(JsonObject req, String key) {
		JsonElement e = req.get(key);
		if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonObject()) {
			return e.getAsJsonArray().get(0).getAsJsonObject();
		}
		return new JsonObject();
	}

	// ---------------------------------------------------------------- 用户、网关、家庭

	JsonObject user(String userId) {
		return find(list("Users"), "userId", userId);
	}

	JsonObject userByPhone(String phone) {
		return find(list("Users"), "phone", phone);
	}

	/** 请求的云端用户：请求里的 UserId，否则连接认证时的用户 */
	private static String userOf(Session s, JsonObject req) {
		String uid = str(req, "UserId");
		return empty(uid) ? s.userId : uid;
	}

	/** 拥有网关的主账号：子账号归其主账号 */
	String owner(String userId) {
		JsonObject u = user(userId);
		if (u == null) {
			return null;
		}
		String parent = str(u, "parentId");
		return empty(parent) ? str(u, "userId") : parent;
	}

	JsonObject gateway(String seq) {
		return find(list("Gateways"), "GatewaySeq", seq);
	}

	/** 主账号的主网关 */
	JsonObject mainGateway(String ownerId) {
		for (JsonElement e : list("Gateways")) {
			JsonObject g = e.getAsJsonObject();
			if (ownerId != null && ownerId.equals(str(g, "UserId")) && "0".equals(str(g, "Level"))) {
				return g;
			}
		}
		return null;
	}

	/** 连接所在家庭的主网关序列号，没有时为 null */
	String home(Session s, JsonObject req) {
		String uid = userOf(s, req);
		if (!empty(uid)) {
			JsonObject main = mainGateway(owner(uid));
			return main == null ? null : str(main, "GatewaySeq");
		}
		return s.gatewaySeq;
	}

	/** 网关是否属于这个家庭 */
	boolean inHome(String gatewaySeq, String home) {
		if (home == null || gatewaySeq == null) {
			return false;
		}
		if (home.equals(gatewaySeq)) {
			return true;
		}
		JsonObject g = gateway(gatewaySeq);
		return g != null && home.equals(str(g, "MainGatewaySeq"));
	}

	/** 连接可以看到的网关 */
	private List<JsonObject> gatewaysOf(Session s, JsonObject req) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String uid = userOf(s, req);
		String ownerId = empty(uid) ? null : owner(uid);
		for (JsonElement e : list("Gateways")) {
			JsonObject g = e.getAsJsonObject();
			if (empty(uid) ? s.gatewaySeq != null && s.gatewaySeq.equals(str(g, "MainGatewaySeq"))
					: ownerId != null && ownerId.equals(str(g, "UserId"))) {
				out.add(g);
			}
		}
		return out;
	}

	JsonObject device(String mac) {
		return find(list("Devices"), "DeviceMac", mac);
	}

	/** 家庭中的设备（MAC 或 DeviceId） */
	private JsonObject deviceInHome(String home, String mac, String deviceId) {
		for (JsonElement e : list("Devices")) {
			JsonObject d = e.getAsJsonObject();
			if ((mac != null && mac.equals(str(d, "DeviceMac")) || empty(mac) && deviceId != null && deviceId.equals(str(d, "DeviceId")))
					&& inHome(str(d, "GatewaySeq"), home)) {
				return d;
			}
		}
		return null;
	}

	private static List<JsonObject> groups(JsonObject device) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (device != null && device.has("GroupInfos")) {
			for (JsonElement g : device.getAsJsonArray("GroupInfos")) {
				out.add(g.getAsJsonObject());
			}
		}
		return out;
	}

	private static JsonArray channelsOf(JsonObject group) {
		if (!group.has("ChannelInfos") || !group.get("ChannelInfos").isJsonArray()) {
			group.add("ChannelInfos", new JsonArray());
		}
		return group.getAsJsonArray("ChannelInfos");
	}

	/** 设备的通道（按 ChannelId，否则按通道号） */
	static JsonObject channel(JsonObject device, String channelId, String number) {
		for (JsonObject g : groups(device)) {
			for (JsonElement c : channelsOf(g)) {
				JsonObject ch = c.getAsJsonObject();
				if (!empty(channelId) ? channelId.equals(str(ch, "ChannelId")) : number != null && number.equals(str(ch, "ChannelNumber"))) {
					return ch;
				}
			}
		}
		return null;
	}

	private static JsonObject groupOf(JsonObject device, JsonObject channel) {
		for (JsonObject g : groups(device)) {
			for (JsonElement c : channelsOf(g)) {
				if (c == channel) {
					return g;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 请求分发

	JsonObject handle(Session s, JsonObject req) {
		String type = str(req, "Type");
		if (type == null) {
			return null;
		}
		switch (type) {
		case "Identification":
			return identification(s, req);
		case "HeartBeat":
			return reply(req, "Success");
		case "ConnectGateway":
			return connectGateway(s, req);
		case "Login":
			return login(s, req);
		case "UserBindingMainGateway":
			return userBindingMainGateway(s, req);
		case "StartSynchronization":
			return startSynchronization(s, req);
		case "GetGateway":
			return getGateway(s, req);
		case "BindingGateway":
			return bindingGateway(s, req);
		case "UpdateGateway":
			return updateGateway(s, req);
		case "DeleteGateway":
			return deleteGateway(s, req);
		case "GetRoom":
			return getRoom(s, req);
		case "AddRoom":
			return addRoom(s, req);
		case "UpdateRoom":
			return updateRoom(s, req);
		case "DeleteRoom":
			return deleteRoom(s, req);
		case "GetRoomDevice":
			return getRoomDevice(s, req);
		case "GetDeviceChannel":
			return getDeviceChannel(s, req);
		case "AddDevice":
			return addDevice(s, req);
		case "NetworkingFailure":
			if (s.adding != null) {
				s.adding.cancel(false);
				s.adding = null;
			}
			return reply(req, "Success");
		case "GetDeviceType":
			return getDeviceType(req);
		case "BindingDevice":
			return bindingDevice(s, req);
		case "BindingChannel":
			return bindingChannel(s, req);
		case "AddGroup":
			return addGroup(s, req);
		case "DeleteDevice":
			return deleteDevice(s, req);
		case "DeleteChannel":
			return deleteChannel(s, req);
		case "DeleteGroup":
			return deleteGroup(s, req);
		case "UpdateDeviceChannel":
			return updateDeviceChannel(s, req);
		case "AppendKey":
			return appendKey(s, req);
		case "GetSubUser":
			return getSubUser(s, req);
		case "AddSubUser":
			return addSubUser(s, req);
		case "DeleteSubUser":
			return deleteSubUser(req);
		case "ResetHellpButton":
			return resetHelpButton(s, req);
		case "Control":
			return control(s, req);
		default:
			return failure(req, "不支持的请求类型：" + type);
		}
	}

	// ---------------------------------------------------------------- 登录与网关

	private JsonObject identification(Session s, JsonObject req) {
		String uid = str(req, "UserId");
		if (user(uid) == null) {
			return failure(req, "用户不存在！");
		}
		s.userId = uid;
		return reply(req, "Success");
	}

	private JsonObject connectGateway(Session s, JsonObject req) {
		String uid = userOf(s, req);
		if (user(uid) == null) {
			return failure(req, "用户不存在！");
		}
		JsonObject main = mainGateway(owner(uid));
		if (main == null) {
			return failure(req, "您还没有绑定主网关！");
		}
		s.userId = uid;
		s.gatewaySeq = str(main, "GatewaySeq");
		s.gatewayId = str(main, "GatewayId");
		return reply(req, "Success");
	}

	private JsonObject login(Session s, JsonObject req) {
		String seq = str(req, "GatewaySeq");
		JsonObject g = gateway(seq);
		if (empty(seq) || g == null) {
			return failure(req, "网关序列号不存在！");
		}
		JsonObject main = empty(str(g, "MainGatewaySeq")) ? g : gateway(str(g, "MainGatewaySeq"));
		if (main == null) {
			main = g;
		}
		s.userId = null;
		s.gatewaySeq = str(main, "GatewaySeq");
		s.gatewayId = str(main, "GatewayId");
		return reply(req, "Success");
	}

	private JsonObject userBindingMainGateway(Session s, JsonObject req) {
		String uid = userOf(s, req);
		JsonObject u = user(uid);
		String seq = str(req, "GatewaySeq");
		JsonObject g = gateway(seq);
		if (u == null) {
			return failure(req, "用户不存在！");
		} else if (!empty(str(u, "parentId"))) {
			return failure(req, "子账号不能绑定网关！");
		} else if (mainGateway(uid) != null) {
			return failure(req, "您已绑定主网关！");
		} else if (empty(str(req, "CnName"))) {
			return failure(req, "网关名称不能为空！");
		} else if (empty(seq) || g == null) {
			return failure(req, "网关序列号不存在！");
		} else if (!empty(str(g, "UserId"))) {
			return failure(req, "该网关已被其他用户绑定！");
		}
		g.addProperty("UserId", uid);
		g.addProperty("Level", "0");
		g.addProperty("MainGatewaySeq", seq);
		g.addProperty("CnName", str(req, "CnName"));
		synchronizationEnd(s);
		return reply(req, "Success");
	}

	private JsonObject startSynchronization(Session s, JsonObject req) {
		String seq = str(req, "MainGatewaySeq");
		if (empty(seq) || gateway(seq) == null || !inHome(seq, home(s, req))) {
			return failure(req, "网关不存在！");
		}
		synchronizationEnd(s);
		return reply(req, "Success");
	}

	/** 网关同步完数据后向请求的连接推送 SynchronizationEnd */
	private void synchronizationEnd(final Session s) {
		later(new Runnable() {
			@Override
			public void run() {
				JsonObject end = new JsonObject();
				end.addProperty("Type", "SynchronizationEnd");
				end.addProperty("State", "Success");
				s.send(end);
			}
		}, 1500);
	}

	private JsonObject getGateway(Session s, JsonObject req) {
		List<JsonObject> mine = gatewaysOf(s, req);
		if (mine.isEmpty()) {
			return failure(req, "暂无网关，请先绑定网关！");
		}
		JsonArray infos = new JsonArray();
		for (JsonObject g : mine) {
			infos.add(copy(g, "GatewayId", "GatewaySeq", "CnName", "Level"));
		}
		JsonObject r = reply(req, "Success");
		r.add("GatewayInfo", infos);
		return r;
	}

	private JsonObject bindingGateway(Session s, JsonObject req) {
		String seq = str(req, "GatewaySeq");
		String level = str(req, "Level");
		String name = str(req, "CnName");
		JsonObject g = gateway(seq);
		if (empty(seq)) {
			return failure(req, "网关序列号不能为空！");
		} else if (empty(name)) {
			return failure(req, "网关名称不能为空！");
		} else if (g == null) {
			return failure(req, "网关序列号不存在！");
		}
		String uid = userOf(s, req);
		if (!empty(uid)) {
			JsonObject u = user(uid);
			if (u == null) {
				return failure(req, "用户不存在！");
			} else if (!empty(str(u, "parentId"))) {
				return failure(req, "子账号不能绑定网关！");
			} else if (uid.equals(str(g, "UserId"))) {
				return failure(req, "该网关已绑定！");
			} else if (!empty(str(g, "UserId"))) {
				return failure(req, "该网关已被其他用户绑定！");
			}
			JsonObject main = mainGateway(uid);
			if ("0".equals(level)) {
				if (main != null) {
					return failure(req, "已存在主网关，只能绑定子网关！");
				}
				g.addProperty("MainGatewaySeq", seq);
			} else {
				if (main == null) {
					return failure(req, "请先绑定主网关！");
				}
				g.addProperty("MainGatewaySeq", str(main, "GatewaySeq"));
				level = "1";
			}
			g.addProperty("UserId", uid);
		} else {
			// 网关登录：在本网关中登记自己（主网关）或子网关
			String home = s.gatewaySeq;
			if (home == null) {
				return failure(req, "请先登录网关！");
			}
			if (seq.equals(home)) {
				level = "0";
			} else if ("0".equals(level)) {
				return failure(req, "主网关只能是当前登录的网关！");
			} else if (home.equals(str(g, "MainGatewaySeq"))) {
				return failure(req, "该网关已绑定！");
			} else if (!empty(str(g, "MainGatewaySeq"))) {
				return failure(req, "该网关已被其他网关绑定！");
			} else {
				level = "1";
				JsonObject main = gateway(home);
				if (main != null && !empty(str(main, "UserId"))) {
					g.addProperty("UserId", str(main, "UserId"));
				}
			}
			g.addProperty("MainGatewaySeq", home);
		}
		g.addProperty("Level", level);
		g.addProperty("CnName", name);
		return reply(req, "Success");
	}

	private JsonObject mineGateway(Session s, JsonObject req) {
		String id = str(req, "GatewayId");
		String seq = str(req, "GatewaySeq");
		for (JsonObject g : gatewaysOf(s, req)) {
			if (!empty(id) ? id.equals(str(g, "GatewayId")) : seq != null && seq.equals(str(g, "GatewaySeq"))) {
				return g;
			}
		}
		return null;
	}

	private JsonObject updateGateway(Session s, JsonObject req) {
		JsonObject g = mineGateway(s, req);
		if (g == null) {
			return failure(req, "网关不存在！");
		} else if (empty(str(req, "CnName"))) {
			return failure(req, "网关名称不能为空！");
		}
		g.addProperty("CnName", str(req, "CnName"));
		return reply(req, "Success");
	}

	private JsonObject deleteGateway(Session s, JsonObject req) {
		JsonObject g = mineGateway(s, req);
		if (g == null) {
			return failure(req, "网关不存在！");
		}
		String seq = str(g, "GatewaySeq");
		if ("0".equals(str(g, "Level"))) {
			for (JsonObject other : gatewaysOf(s, req)) {
				if (other != g && seq.equals(str(other, "MainGatewaySeq"))) {
					return failure(req, "请先删除子网关！");
				}
			}
		}
		// 解除绑定：网关回到未登记状态（其设备与房间留在网关上）
		if (!empty(userOf(s, req)) || !seq.equals(s.gatewaySeq)) {
			g.addProperty("UserId", "");
		}
		g.addProperty("MainGatewaySeq", "");
		g.addProperty("Level", "0");
		return reply(req, "Success");
	}

	// ---------------------------------------------------------------- 子账号

	private JsonObject getSubUser(Session s, JsonObject req) {
		String uid = userOf(s, req);
		JsonObject u = user(uid);
		if (u == null) {
			return failure(req, "用户不存在！");
		} else if (!empty(str(u, "parentId"))) {
			return failure(req, "子账号不能管理账号！");
		}
		JsonArray subs = new JsonArray();
		for (JsonElement e : list("Users")) {
			JsonObject sub = e.getAsJsonObject();
			if (uid.equals(str(sub, "parentId"))) {
				JsonObject item = new JsonObject();
				item.addProperty("UserId", str(sub, "userId"));
				item.addProperty("Phone", str(sub, "phone"));
				subs.add(item);
			}
		}
		JsonObject r = reply(req, "Success");
		r.add("SubUserInfos", subs);
		return r;
	}

	private JsonObject addSubUser(Session s, JsonObject req) {
		String uid = userOf(s, req);
		JsonObject u = user(uid);
		String phone = str(req, "Phone");
		String password = str(req, "Password");
		if (u == null) {
			return failure(req, "用户不存在！");
		} else if (!empty(str(u, "parentId"))) {
			return failure(req, "子账号不能添加账号！");
		} else if (empty(phone) || !phone.matches("1\\d{10}")) {
			return failure(req, "账号必须为11位手机号！");
		} else if (userByPhone(phone) != null) {
			return failure(req, "该账号已存在！");
		} else if (empty(password) || password.length() < 6) {
			return failure(req, "密码不能少于6位！");
		}
		newUser(phone, password, "1", uid);
		return reply(req, "Success");
	}

	/** 新用户，userId 为下一个整数 */
	JsonObject newUser(String phone, String password, String level, String parentId) {
		int max = 0;
		for (JsonElement e : list("Users")) {
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "userId")));
			} catch (NumberFormatException ex) {
				// 非数字
			}
		}
		JsonObject u = new JsonObject();
		u.addProperty("userId", max + 1);
		u.addProperty("phone", phone);
		u.addProperty("password", password);
		u.addProperty("userLevel", level);
		u.addProperty("appProfileImg", "");
		u.addProperty("parentId", parentId);
		list("Users").add(u);
		return u;
	}

	private JsonObject deleteSubUser(JsonObject req) {
		String subId = str(req, "UserId");
		String parent = str(req, "ParentId");
		JsonObject sub = user(subId);
		if (sub == null || empty(parent) || !parent.equals(str(sub, "parentId"))) {
			return failure(req, "子账号不存在！");
		}
		list("Users").remove(sub);
		return reply(req, "Success");
	}

	// ---------------------------------------------------------------- 房间

	private JsonObject getRoom(Session s, JsonObject req) {
		String home = home(s, req);
		if (home == null) {
			return failure(req, "请先绑定网关！");
		}
		JsonArray rooms = new JsonArray();
		for (JsonElement e : list("Rooms")) {
			JsonObject room = e.getAsJsonObject();
			if (home.equals(str(room, "GatewaySeq"))) {
				rooms.add(copy(room, "RoomId", "RoomName", "AppRoomIcon"));
			}
		}
		JsonObject r = reply(req, "Success");
		r.add("RoomInfos", rooms);
		return r;
	}

	private JsonObject room(String home, String roomId) {
		JsonObject room = find(list("Rooms"), "RoomId", roomId);
		return room != null && home != null && home.equals(str(room, "GatewaySeq")) ? room : null;
	}

	private JsonObject roomNamed(String home, String name) {
		for (JsonElement e : list("Rooms")) {
			JsonObject room = e.getAsJsonObject();
			if (home.equals(str(room, "GatewaySeq")) && name.equals(str(room, "RoomName"))) {
				return room;
			}
		}
		return null;
	}

	private JsonObject addRoom(Session s, JsonObject req) {
		String home = home(s, req);
		String name = str(req, "RoomName");
		if (home == null) {
			return failure(req, "请先绑定网关！");
		} else if (empty(name)) {
			return failure(req, "房间名称不能为空！");
		} else if (empty(str(req, "AppRoomIcon"))) {
			return failure(req, "请选择房间图标！");
		} else if (roomNamed(home, name) != null) {
			return failure(req, "房间名称已存在！");
		}
		JsonObject room = new JsonObject();
		room.addProperty("RoomId", newId());
		room.addProperty("RoomName", name);
		room.addProperty("AppRoomIcon", str(req, "AppRoomIcon"));
		room.addProperty("GatewaySeq", home);
		list("Rooms").add(room);
		return reply(req, "Success");
	}

	private JsonObject updateRoom(Session s, JsonObject req) {
		String home = home(s, req);
		JsonObject room = room(home, str(req, "RoomId"));
		String name = str(req, "RoomNewName");
		if (room == null) {
			return failure(req, "房间不存在！");
		} else if (empty(name)) {
			return failure(req, "房间名称不能为空！");
		}
		JsonObject same = roomNamed(home, name);
		if (same != null && same != room) {
			return failure(req, "房间名称已存在！");
		}
		room.addProperty("RoomName", name);
		if (!empty(str(req, "AppRoomIcon"))) {
			room.addProperty("AppRoomIcon", str(req, "AppRoomIcon"));
		}
		return reply(req, "Success");
	}

	private JsonObject deleteRoom(Session s, JsonObject req) {
		String home = home(s, req);
		JsonObject room = room(home, str(req, "RoomId"));
		if (room == null) {
			return failure(req, "房间不存在！");
		}
		for (JsonElement e : list("Devices")) {
			if (str(room, "RoomId").equals(str(e.getAsJsonObject(), "RoomId"))) {
				return failure(req, "该房间下还有设备，请先删除设备！");
			}
		}
		list("Rooms").remove(room);
		return reply(req, "Success");
	}

	// ---------------------------------------------------------------- 设备

	/** 回复中的设备：只含 bean/DeviceInfo 读的键 */
	private static JsonObject deviceInfo(JsonObject d) {
		JsonObject out = copy(d, "DeviceMac", "GatewaySeq", "DeviceId", "DeviceName", "DeviceType", "GatewayId");
		JsonArray gs = new JsonArray();
		for (JsonObject g : groups(d)) {
			JsonObject go = copy(g, "GroupId", "GroupName", "AppGroupIcon");
			JsonArray cs = new JsonArray();
			for (JsonElement c : channelsOf(g)) {
				cs.add(copy(c.getAsJsonObject(), "ChannelId", "ChannelName", "ChannelValue", "ChannelStatus", "GroupId",
						"GroupName", "ChannelNumber", "AppChannelIcon"));
			}
			go.add("ChannelInfos", cs);
			gs.add(go);
		}
		out.add("GroupInfos", gs);
		return out;
	}

	private JsonObject getRoomDevice(Session s, JsonObject req) {
		String home = home(s, req);
		String roomId = str(req, "RoomId");
		if (home == null) {
			return failure(req, "请先绑定网关！");
		} else if (!empty(roomId) && room(home, roomId) == null) {
			return failure(req, "房间不存在！");
		}
		JsonArray infos = new JsonArray();
		List<String> readings = new ArrayList<String>();
		for (JsonElement e : list("Devices")) {
			JsonObject d = e.getAsJsonObject();
			if (inHome(str(d, "GatewaySeq"), home) && (empty(roomId) || roomId.equals(str(d, "RoomId")))) {
				infos.add(deviceInfo(d));
				if (hasReadings(str(d, "DeviceType"))) {
					readings.add(str(d, "DeviceMac"));
				}
			}
		}
		JsonObject r = reply(req, "Success");
		r.add("DeviceInfos", infos);
		// 列表发出后，传感器与电表上报当前读数
		for (String mac : readings) {
			report(mac);
		}
		return r;
	}

	private JsonObject getDeviceChannel(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		if (d == null) {
			return failure(req, "设备不存在！");
		}
		JsonArray cs = new JsonArray();
		for (JsonObject g : groups(d)) {
			for (JsonElement c : channelsOf(g)) {
				cs.add(copy(c.getAsJsonObject(), "ChannelNumber", "ChannelName", "AppChannelIcon", "GroupName"));
			}
		}
		JsonObject r = reply(req, "Success");
		r.addProperty("DeviceMac", str(d, "DeviceMac"));
		r.addProperty("DeviceId", str(d, "DeviceId"));
		r.add("ChannelInfos", cs);
		return r;
	}

	/** 等待入网、尚未添加的设备 */
	private JsonObject waiting(String mac) {
		JsonObject w = find(list("NewDevices"), "DeviceMac", mac);
		return w != null && device(mac) == null ? w : null;
	}

	private JsonObject addDevice(final Session s, final JsonObject req) {
		final String seq = str(req, "GatewaySeq");
		if (empty(seq) || !inHome(seq, home(s, req)) || gateway(seq) == null) {
			return failure(req, "网关不存在！");
		}
		if (s.adding != null) {
			s.adding.cancel(false);
		}
		// 网关进入组网模式，发现新设备后才回复
		s.adding = later(new Runnable() {
			@Override
			public void run() {
				s.adding = null;
				JsonObject found = null;
				for (JsonElement e : list("NewDevices")) {
					if (device(str(e.getAsJsonObject(), "DeviceMac")) == null) {
						found = e.getAsJsonObject();
						break;
					}
				}
				if (found == null) {
					s.send(failure(req, "未发现新设备！"));
					return;
				}
				JsonObject r = reply(req, "Success");
				r.addProperty("DeviceType", str(found, "DeviceType"));
				r.addProperty("DeviceMac", str(found, "DeviceMac"));
				s.send(r);
			}
		}, 2000);
		return null;
	}

	private JsonObject getDeviceType(JsonObject req) {
		String mac = str(req, "DeviceMac");
		if (device(mac) != null) {
			return failure(req, "该设备已添加！");
		}
		JsonObject w = waiting(mac);
		if (w == null) {
			return failure(req, "设备不存在或未入网！");
		}
		JsonObject r = reply(req, "Success");
		r.addProperty("DeviceType", str(w, "DeviceType"));
		r.addProperty("DeviceMac", mac);
		return r;
	}

	private JsonObject bindingDevice(Session s, JsonObject req) {
		JsonObject info = first(req, "DeviceInfo");
		String home = home(s, req);
		String mac = str(info, "DeviceMac");
		String seq = str(info, "GatewaySeq");
		JsonObject w = waiting(mac);
		if (device(mac) != null) {
			return failure(req, "该设备已添加！");
		} else if (w == null) {
			return failure(req, "设备不存在或未入网！");
		} else if (empty(seq) || gateway(seq) == null || !inHome(seq, home)) {
			return failure(req, "网关不存在！");
		} else if (room(home, str(info, "RoomId")) == null) {
			return failure(req, "请选择房间！");
		} else if (empty(str(info, "DeviceName"))) {
			return failure(req, "设备名称不能为空！");
		}
		JsonObject d = new JsonObject();
		d.addProperty("DeviceId", newId());
		d.addProperty("DeviceMac", mac);
		d.addProperty("DeviceName", str(info, "DeviceName"));
		d.addProperty("DeviceType", str(w, "DeviceType"));
		d.addProperty("GatewayId", str(gateway(seq), "GatewayId"));
		d.addProperty("GatewaySeq", seq);
		d.addProperty("RoomId", str(info, "RoomId"));
		JsonArray gs = new JsonArray();
		JsonObject r = reply(req, "Success");
		if (!empty(str(info, "GroupName"))) {
			JsonObject g = new JsonObject();
			g.addProperty("GroupId", newId());
			g.addProperty("GroupName", str(info, "GroupName"));
			g.addProperty("AppGroupIcon", empty(str(info, "AppGroupIcon")) ? "" : str(info, "AppGroupIcon"));
			g.add("ChannelInfos", new JsonArray());
			gs.add(g);
			r.addProperty("GroupId", str(g, "GroupId"));
		}
		d.add("GroupInfos", gs);
		list("Devices").add(d);
		list("NewDevices").remove(w);
		r.addProperty("DeviceId", str(d, "DeviceId"));
		return r;
	}

	private JsonObject bindingChannel(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		JsonObject info = first(req, "ChannelInfos");
		String number = str(info, "ChannelNumber");
		if (d == null) {
			return failure(req, "设备不存在！");
		} else if (empty(number)) {
			return failure(req, "通道不能为空！");
		} else if (empty(str(info, "ChannelName"))) {
			return failure(req, "名称不能为空！");
		} else if (channel(d, null, number) != null) {
			return failure(req, "该通道已绑定！");
		}
		JsonObject g = group(d, str(info, "GroupId"), str(info, "GroupName"));
		if (g == null) {
			g = new JsonObject();
			g.addProperty("GroupId", newId());
			g.addProperty("GroupName", empty(str(info, "GroupName")) ? "defaultName" : str(info, "GroupName"));
			g.addProperty("AppGroupIcon", empty(str(info, "AppChannelIcon")) ? "" : str(info, "AppChannelIcon"));
			g.add("ChannelInfos", new JsonArray());
			d.getAsJsonArray("GroupInfos").add(g);
		}
		JsonObject c = newChannel(g, number, str(info, "ChannelName"), str(info, "AppChannelIcon"));
		String reading = defaultReading(str(d, "DeviceType"), number);
		c.addProperty("ChannelValue", reading);
		c.addProperty("ChannelStatus", reading);
		JsonObject r = reply(req, "Success");
		r.addProperty("ChannelId", str(c, "ChannelId"));
		r.addProperty("DeviceId", str(d, "DeviceId"));
		r.addProperty("GroupId", str(g, "GroupId"));
		return r;
	}

	private JsonObject newChannel(JsonObject g, String number, String name, String icon) {
		JsonObject c = new JsonObject();
		c.addProperty("ChannelId", newId());
		c.addProperty("ChannelName", name);
		c.addProperty("ChannelValue", "0");
		c.addProperty("ChannelStatus", "0");
		c.addProperty("GroupId", str(g, "GroupId"));
		c.addProperty("GroupName", str(g, "GroupName"));
		c.addProperty("ChannelNumber", number);
		c.addProperty("AppChannelIcon", empty(icon) ? "" : icon);
		channelsOf(g).add(c);
		return c;
	}

	private static JsonObject group(JsonObject d, String groupId, String groupName) {
		for (JsonObject g : groups(d)) {
			if (!empty(groupId) ? groupId.equals(str(g, "GroupId")) : groupName != null && groupName.equals(str(g, "GroupName"))) {
				return g;
			}
		}
		return empty(groupId) && empty(groupName) && !groups(d).isEmpty() ? groups(d).get(0) : null;
	}

	/** 新绑定通道的初始读数 */
	private static String defaultReading(String type, String number) {
		switch (type == null ? "" : type.toUpperCase(Locale.ROOT)) {
		case "0301":
			return "35";
		case "0302":
			return "600";
		case "0303":
			return "50";
		case "0304":
			return "1".equals(number) ? "25" : "45";
		case "0305":
			return "300";
		case "3001":
			return "1".equals(number) ? "24.5" : "2".equals(number) ? "50" : "300";
		case "0501":
			return "50";
		default:
			return "0";
		}
	}

	private JsonObject addGroup(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		String name = str(req, "GroupName");
		if (d == null) {
			return failure(req, "设备不存在！");
		} else if (!"0601".equals(str(d, "DeviceType"))) {
			return failure(req, "该设备不能添加分组！");
		} else if (empty(name)) {
			return failure(req, "分组名称不能为空！");
		} else if (group(d, null, name) != null) {
			return failure(req, "分组名称已存在！");
		}
		JsonObject g = new JsonObject();
		g.addProperty("GroupId", newId());
		g.addProperty("GroupName", name);
		g.addProperty("AppGroupIcon", empty(str(req, "AppGroupIcon")) ? "" : str(req, "AppGroupIcon"));
		g.add("ChannelInfos", new JsonArray());
		d.getAsJsonArray("GroupInfos").add(g);
		JsonObject r = reply(req, "Success");
		r.addProperty("GroupId", str(g, "GroupId"));
		r.addProperty("DeviceId", str(d, "DeviceId"));
		return r;
	}

	private JsonObject deleteDevice(Session s, JsonObject req) {
		JsonObject info = first(req, "DeviceInfo");
		JsonObject d = deviceInHome(home(s, req), str(info, "DeviceMac"), str(info, "DeviceId"));
		if (d == null) {
			return failure(req, "设备不存在！");
		}
		list("Devices").remove(d);
		// 设备恢复出厂后可以重新入网
		if (find(list("NewDevices"), "DeviceMac", str(d, "DeviceMac")) == null) {
			JsonObject w = new JsonObject();
			w.addProperty("DeviceType", str(d, "DeviceType"));
			w.addProperty("DeviceMac", str(d, "DeviceMac"));
			list("NewDevices").add(w);
		}
		return reply(req, "Success");
	}

	private JsonObject deleteChannel(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		JsonObject c = d == null ? null : channel(d, str(req, "ChannelId"), str(req, "ChannelNumber"));
		if (c == null) {
			return failure(req, "通道不存在！");
		}
		channelsOf(groupOf(d, c)).remove(c);
		return reply(req, "Success");
	}

	private JsonObject deleteGroup(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		String groupId = str(req, "GroupId");
		JsonObject g = d == null || empty(groupId) && empty(str(req, "GroupName")) ? null : group(d, groupId, str(req, "GroupName"));
		if (g == null) {
			return failure(req, "分组不存在！");
		}
		d.getAsJsonArray("GroupInfos").remove(g);
		return reply(req, "Success");
	}

	private JsonObject updateDeviceChannel(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		JsonObject info = first(req, "ChannelInfo");
		JsonObject c = d == null ? null : channel(d, str(info, "ChannelId"), str(info, "ChannelNumber"));
		String name = str(info, "ChannelNewName");
		if (c == null) {
			return failure(req, "通道不存在！");
		} else if (empty(name)) {
			return failure(req, "名称不能为空！");
		}
		c.addProperty("ChannelName", name);
		if (!empty(str(info, "AppChannelIcon"))) {
			c.addProperty("AppChannelIcon", str(info, "AppChannelIcon"));
		}
		JsonObject r = reply(req, "Success");
		r.addProperty("ChannelId", str(c, "ChannelId"));
		return r;
	}

	private JsonObject appendKey(final Session s, final JsonObject req) {
		final JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), str(req, "DeviceId"));
		final JsonObject info = first(req, "ChannelInfos");
		final JsonObject g = d == null ? null : group(d, str(info, "GroupId"), str(info, "GroupName"));
		String name = str(info, "ChannelName");
		if (d == null) {
			return failure(req, "设备不存在！");
		} else if (!"0601".equals(str(d, "DeviceType"))) {
			return failure(req, "该设备不能学习按键！");
		} else if (g == null) {
			return failure(req, "分组不存在！");
		} else if (empty(name)) {
			return failure(req, "功能键名称不能为空！");
		}
		for (JsonElement c : channelsOf(g)) {
			if (name.equals(str(c.getAsJsonObject(), "ChannelName"))) {
				return failure(req, "功能键名称已存在！");
			}
		}
		// 红外转发器学习遥控器按键之后才回复
		later(new Runnable() {
			@Override
			public void run() {
				if (device(str(d, "DeviceMac")) != d || !groups(d).contains(g)) {
					s.send(failure(req, "学习失败，设备已删除！"));
					return;
				}
				String number = str(info, "ChannelNumber");
				if (empty(number) || channel(d, null, number) != null) {
					int max = 0;
					for (JsonObject og : groups(d)) {
						for (JsonElement c : channelsOf(og)) {
							try {
								max = Math.max(max, Integer.parseInt(str(c.getAsJsonObject(), "ChannelNumber")));
							} catch (NumberFormatException e) {
								// 非数字通道号
							}
						}
					}
					number = String.valueOf(max + 1);
				}
				JsonObject c = newChannel(g, number, str(info, "ChannelName"), str(info, "AppChannelIcon"));
				JsonObject r = reply(req, "Success");
				r.addProperty("ChannelId", str(c, "ChannelId"));
				r.addProperty("GroupId", str(g, "GroupId"));
				r.addProperty("DeviceId", str(d, "DeviceId"));
				s.send(r);
			}
		}, 2000);
		return null;
	}

	private JsonObject resetHelpButton(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), null);
		String number = str(req, "ChannelNumber");
		if (d == null || channel(d, null, number) == null) {
			return failure(req, "设备不存在！");
		}
		reading(str(d, "DeviceMac"), number, "0");
		return reply(req, "Success");
	}

	// ---------------------------------------------------------------- 控制与上报

	private static boolean isType(String type, String... types) {
		String t = type == null ? "" : type.toUpperCase(Locale.ROOT);
		for (String x : types) {
			if (x.equals(t)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMeter(String type) {
		return isType(type, "0401", "0403", "0E01");
	}

	/** 有读数可上报的设备：传感器、电表 */
	static boolean hasReadings(String type) {
		return isType(type, "0301", "0302", "0303", "0304", "0305", "3001", "0501") || isMeter(type);
	}

	private JsonObject control(Session s, JsonObject req) {
		JsonObject d = deviceInHome(home(s, req), str(req, "DeviceMac"), null);
		String commandType = str(req, "CommandType");
		String number = str(req, "ChannelNumber");
		String command = str(req, "Command");
		if (d == null) {
			return failure(req, "设备不存在！");
		}
		String type = str(d, "DeviceType");
		String mac = str(d, "DeviceMac");
		String refused;
		if ("RFID".equals(commandType)) {
			refused = rfid(d, number, command);
		} else if ("InfraredEmit".equals(commandType)) {
			refused = !isType(type, "0601") ? "该设备不能发射红外！" : channel(d, null, number) == null ? "按键不存在！" : null;
		} else if ("GetPower".equals(commandType)) {
			refused = isMeter(type) ? null : "该设备不能读取电量！";
			if (refused == null) {
				report(mac);
			}
		} else if ("Palette".equals(commandType)) {
			refused = palette(d, number, command);
		} else if ("Default".equals(commandType)) {
			refused = apply(d, number, command);
		} else {
			refused = "不支持的控制类型！";
		}
		if (refused != null) {
			return failure(req, refused);
		}
		JsonObject r = reply(req, "Success");
		r.add("Data", copy(req, "Type", "From", "Identifier", "CommandType", "GatewaySeq"));
		return r;
	}

	/** 网关执行一个通道命令（与 Control 的 Default 相同），并上报 UploadData */
	public void control(String deviceMac, String channelNumber, String status) {
		synchronized (this) {
			JsonObject d = device(deviceMac);
			if (d != null) {
				apply(d, channelNumber, status);
			}
		}
	}

	/** Default 命令：改变通道状态并上报，不能执行时返回原因 */
	private String apply(JsonObject d, String number, String command) {
		String type = str(d, "DeviceType");
		JsonObject c = channel(d, null, number);
		if (c == null) {
			return "通道不存在！";
		} else if (command == null) {
			return "命令不能为空！";
		}
		if (isType(type, "0108")) {
			int level;
			try {
				level = Integer.parseInt(command.trim());
			} catch (NumberFormatException e) {
				return "无效的亮度！";
			}
			if (level < 0 || level > 100) {
				return "无效的亮度！";
			}
			c.addProperty("ChannelValue", level > 0 ? "1" : "0");
			c.addProperty("ChannelStatus", String.format("%02X", level));
		} else if (isType(type, "0201", "0505")) {
			if (!command.matches("[012]")) {
				return "无效的命令！";
			}
			c.addProperty("ChannelValue", command);
			c.addProperty("ChannelStatus", command);
		} else if (isType(type, "0801")) {
			if (!command.matches("[01]")) {
				return "无效的命令！";
			}
			c.addProperty("ChannelValue", command);
		} else if (isMeter(type)) {
			if (!command.matches("[01]")) {
				return "无效的命令！";
			}
			meter(d, c);
			c.addProperty("ChannelValue", command);
			meter(d, c);
		} else if (hasReadings(type) || isType(type, "0502", "0503", "0306", "0307", "0601", "0A01", "0105", "0106", "010A", "010B",
				"010C")) {
			return "该设备不支持开关控制！";
		} else {
			if (!command.matches("[01]")) {
				return "无效的命令！";
			}
			c.addProperty("ChannelValue", command);
			c.addProperty("ChannelStatus", command);
		}
		upload(d, c);
		return null;
	}

	private String palette(JsonObject d, String number, String command) {
		JsonObject c = channel(d, null, number);
		if (!isType(str(d, "DeviceType"), "0801")) {
			return "该设备不支持调色！";
		} else if (c == null) {
			return "通道不存在！";
		} else if (command == null || !command.matches("\\d{12}")) {
			return "无效的颜色！";
		}
		for (int i = 0; i < 12; i += 3) {
			if (Integer.parseInt(command.substring(i, i + 3)) > 255) {
				return "无效的颜色！";
			}
		}
		c.addProperty("ChannelStatus", command);
		c.addProperty("ChannelValue", command.matches("0{12}") ? "0" : "1");
		upload(d, c);
		return null;
	}

	/** RFID 门禁：通道1命令1开门，通道3设置密码（旧密码+新密码的十六进制） */
	private String rfid(JsonObject d, String number, String command) {
		if (!isType(str(d, "DeviceType"), "0A01")) {
			return "该设备不是门禁！";
		}
		String mac = str(d, "DeviceMac");
		if ("1".equals(number) && "1".equals(command)) {
			// 门由APP打开
			reading(mac, "1", "2");
			return null;
		} else if ("3".equals(number) && command != null && command.matches("([0-9A-Fa-f]{2})+")) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < command.length(); i += 2) {
				text.append((char) Integer.parseInt(command.substring(i, i + 2), 16));
			}
			String old = empty(str(d, "Password")) ? "" : str(d, "Password");
			String rest = text.toString().startsWith(old) ? text.substring(old.length()) : null;
			boolean ok = rest != null && rest.matches("\\d{6,7}");
			if (ok) {
				d.addProperty("Password", rest);
			}
			reading(mac, "3", ok ? "1" : "0");
			return null;
		}
		return "无效的门禁命令！";
	}

	/** 电表按负载计算 电压+电流+功率+电量，电量按上次计算以来的功率累计 */
	private void meter(JsonObject d, JsonObject c) {
		String[] old = (str(c, "ChannelStatus") == null ? "" : str(c, "ChannelStatus")).split("[+]");
		double energy = 0;
		double power = 0;
		if (old.length == 4) {
			try {
				energy = Double.parseDouble(old[3]);
				power = Double.parseDouble(old[2]);
			} catch (NumberFormatException e) {
				// 读数无效时从0开始
			}
		}
		long now = System.currentTimeMillis();
		String last = str(c, "Updated");
		if (last != null) {
			energy += power * (now - Long.parseLong(last)) / 3600000.0 / 1000.0;
		}
		double voltage = 220.0;
		double load = 100;
		try {
			load = Double.parseDouble(str(d, "Load"));
		} catch (Exception e) {
			// 默认负载
		}
		power = "1".equals(str(c, "ChannelValue")) ? load : 0;
		c.addProperty("ChannelStatus", String.format(Locale.ROOT, "%.1f+%.2f+%.1f+%.2f", voltage, power / voltage, power, energy));
		c.addProperty("Updated", String.valueOf(now));
	}

	/** 设置一个通道的读数或事件（传感器读数、探测器报警、门禁事件）并上报，测试可直接调用 */
	public void reading(String deviceMac, String channelNumber, String value) {
		synchronized (this) {
			JsonObject d = device(deviceMac);
			JsonObject c = d == null ? null : channel(d, null, channelNumber);
			if (d == null) {
				return;
			}
			if (c == null) {
				// 门禁的事件通道（开门结果、门铃、密码设置结果）没有绑定为通道
				c = new JsonObject();
				c.addProperty("ChannelNumber", channelNumber);
				c.addProperty("ChannelValue", value);
				c.addProperty("ChannelStatus", value);
				upload(d, c);
				return;
			}
			c.addProperty("ChannelValue", value);
			if (!isMeter(str(d, "DeviceType"))) {
				c.addProperty("ChannelStatus", value);
			}
			upload(d, c);
		}
	}

	/** 上报设备各通道的当前读数（485能耗采集器为 Zigbee_485 透传帧），测试可直接调用 */
	public void report(String deviceMac) {
		synchronized (this) {
			JsonObject d = device(deviceMac);
			if (d == null) {
				return;
			}
			for (JsonObject g : groups(d)) {
				for (JsonElement e : channelsOf(g)) {
					JsonObject c = e.getAsJsonObject();
					if (isMeter(str(d, "DeviceType"))) {
						meter(d, c);
					}
					if (isType(str(d, "DeviceType"), "0E01")) {
						zigbee485(d, c);
					} else {
						upload(d, c);
					}
				}
			}
		}
	}

	/** 网关上报一个通道：UploadData，并记入历史 */
	private void upload(JsonObject d, JsonObject c) {
		JsonObject data = new JsonObject();
		data.addProperty("ChannelNumber", str(c, "ChannelNumber"));
		data.addProperty("ChannelValue", str(c, "ChannelValue"));
		data.addProperty("ChannelStatus", str(c, "ChannelStatus"));
		JsonArray list = new JsonArray();
		list.add(data);
		JsonObject up = new JsonObject();
		up.addProperty("Type", "UploadData");
		up.addProperty("Identifier", String.valueOf(System.currentTimeMillis()));
		up.addProperty("DeviceMac", str(d, "DeviceMac"));
		up.addProperty("GatewaySeq", str(d, "GatewaySeq"));
		up.addProperty("DeviceType", str(d, "DeviceType"));
		up.add("DeviceData", list);
		if (hasReadings(str(d, "DeviceType")) && !empty(str(c, "ChannelId"))) {
			http.record(str(c, "ChannelId"), str(c, "ChannelValue"), str(c, "ChannelStatus"));
		}
		emit(up);
	}

	/** 485能耗采集器的两帧：电压电流帧（24位）与电量脉冲帧（16位） */
	private void zigbee485(JsonObject d, JsonObject c) {
		String[] v = (str(c, "ChannelStatus") == null ? "" : str(c, "ChannelStatus")).split("[+]");
		double voltage = v.length == 4 ? Double.parseDouble(v[0]) : 0;
		double current = v.length == 4 ? Double.parseDouble(v[1]) : 0;
		double energy = v.length == 4 ? Double.parseDouble(v[3]) : 0;
		int[] vv = scaled(voltage);
		int[] ii = scaled(current);
		String frame1 = "0103080" + String.format("%03X", vv[0]) + "000" + Integer.toHexString(vv[1]).toUpperCase(Locale.ROOT) + "0"
				+ String.format("%03X", ii[0]) + "000" + Integer.toHexString(ii[1]).toUpperCase(Locale.ROOT) + "00";
		long pulses = Math.round(energy * 100);
		String frame2 = "010304" + String.format("%04X", (pulses >> 16) & 0xFFFF) + String.format("%04X", pulses & 0xFFFF) + "00";
		for (String frame : new String[] { frame1, frame2 }) {
			JsonObject z = new JsonObject();
			z.addProperty("Type", "Zigbee_485");
			z.addProperty("State", "Success");
			z.addProperty("DeviceType", str(d, "DeviceType"));
			z.addProperty("PassThroughData", frame);
			emit(z);
		}
		if (!empty(str(c, "ChannelId"))) {
			http.record(str(c, "ChannelId"), str(c, "ChannelValue"), str(c, "ChannelStatus"));
		}
	}

	/** 数值写成3位十六进制数与指数：value = digits × 10^(exp-3) */
	private static int[] scaled(double value) {
		for (int exp = 0; exp < 16; exp++) {
			long digits = Math.round(value / Math.pow(10, exp - 3));
			if (digits <= 0xFFF) {
				return new int[] { (int) digits, exp };
			}
		}
		return new int[] { 0xFFF, 15 };
	}

	// ---------------------------------------------------------------- UDP

	private void startUdp(int port) throws IOException {
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(port));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (running) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						onUdp(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim());
					} catch (IOException e) {
						// 停止时关闭
					}
				}
			}
		}, "standin-udp");
		t.setDaemon(true);
		t.start();
	}

	/** 搜索广播带着已知网关的序列号时，向组播组回答 FromGateway */
	private void onUdp(String serial) {
		synchronized (this) {
			if (serial.isEmpty() || gateway(serial) == null) {
				return;
			}
		}
		final int port = udpPort();
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					// 从 127.0.0.1 发出，App 把来源地址填作网关IP
					MulticastSocket out = new MulticastSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
					byte[] msg = "FromGateway".getBytes(StandardCharsets.UTF_8);
					InetAddress group = InetAddress.getByName(System.getProperty("smarthome.udp.group", "225.225.225.225"));
					out.send(new DatagramPacket(msg, msg.length, group, port));
					out.close();
				} catch (IOException e) {
					System.out.println("stand-in: udp answer failed: " + e);
				}
			}
		}, 300, TimeUnit.MILLISECONDS);
	}
}
