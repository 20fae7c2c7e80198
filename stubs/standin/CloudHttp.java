package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 替身云端的HTTP部分：账号接口（验证码、注册、改密、登录、头像、意见反馈）、通道历史
 * （getChannelAvgStatus，来自替身上报过的读数和数据文件中的 History）与应用更新服务
 * （viewGroup 版本列表、install 安装包）。只监听 127.0.0.1，表单参数，JSON应答。
 */
class CloudHttp {
	private static final String BASE = "/smartHome_civilian/";
	private final StandInCloud cloud;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	/** 每个手机号最后发出的验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 上传的头像 */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** 通道历史：time, channelId, value, status */
	private final List<String[]> history = new ArrayList<String[]>();

	CloudHttp(StandInCloud cloud, int port) throws IOException {
		this.cloud = cloud;
		// 数据文件中的历史以“几小时前”给出
		long now = System.currentTimeMillis();
		// History entries from the data file are turned from HoursAgo into absolute millisecond
		// timestamps once, at construction, so their age counts from server start; HoursAgo 1.5
		// becomes now − 5,400,000.
		for (JsonElement e : cloud.list("History")) {
			JsonObject h = e.getAsJsonObject();
			double hours = h.has("HoursAgo") ? h.get("HoursAgo").getAsDouble() : 0;
			history.add(new String[] { String.valueOf(now - (long) (hours * 3600000)), StandInCloud.str(h, "ChannelId"),
					StandInCloud.str(h, "ChannelValue"), StandInCloud.str(h, "ChannelStatus") });
		}
		// Only the loopback address is bound, so only clients on the same machine can connect; a
		// port of 0 gets a free port from the system, which port() reports.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 记下一次上报的读数 */
	void record(String channelId, String value, String status) {
		synchronized (cloud) {
			history.add(new String[] { String.valueOf(System.currentTimeMillis()), channelId, value, status });
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			JsonObject params = new JsonObject();
			readForm(ex.getRequestURI().getRawQuery(), params);
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				readMultipart(body, contentType, params, files);
			} else if (contentType != null && contentType.startsWith("image/")) {
				files.put("image." + contentType.substring(6), body);
			} else {
				readForm(new String(body, StandardCharsets.UTF_8), params);
			}
			params.addProperty("path", path);
			cloud.received.add(params);
			byte[] out;
			String type = "application/json;charset=UTF-8";
			synchronized (cloud) {
				if (path.startsWith(BASE + "upload/") && images.containsKey(path.substring(BASE.length() + 7))) {
					String name = path.substring(BASE.length() + 7);
					out = images.get(name);
					type = name.endsWith(".png") ? "image/png" : "image/jpeg";
				} else if (path.equals("/apiv1/app/install")) {
					out = apk();
					type = "application/vnd.android.package-archive";
				} else {
					JsonObject answer = answer(path, params, files);
					out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} finally {
			ex.close();
		}
	}

	private JsonObject answer(String path, JsonObject p, Map<String, byte[]> files) {
		if (path.equals("/apiv1/app/viewGroup")) {
			return viewGroup();
		} else if (!path.startsWith(BASE)) {
			return null;
		}
		switch (path.substring(BASE.length())) {
		case "api/user/getPhoneValidCode":
			return phoneValidCode(StandInCloud.str(p, "phone"));
		case "api/user/register":
			return register(p);
		case "api/user/updatePassword":
			return updatePassword(p);
		case "api/user/login":
			return login(StandInCloud.str(p, "phone"), StandInCloud.str(p, "password"));
		case "api/user/updateImage":
			return updateImage(StandInCloud.str(p, "userId"), files);
		case "api/suggestionFeedback/add":
			return feedback(StandInCloud.str(p, "userId"), StandInCloud.str(p, "content"));
		case "api/autoUpload/getChannelAvgStatus":
			return channelAvgStatus(p);
		default:
			return null;
		}
	}

	private static JsonObject ok(String data) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("data", data);
		return r;
	}

	private static JsonObject error(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 0);
		r.addProperty("errorMsg", msg);
		return r;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	// ---------------------------------------------------------------- 账号

	private JsonObject phoneValidCode(String phone) {
		if (!isPhone(phone)) {
			return error("手机号格式有误！");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// The code is only printed to standard output; nothing is sent to the phone, although the
		// reply says it was sent.
		System.out.println("code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	/** 核对并用掉验证码，不对时返回原因 */
	private String checkCode(String phone, String code) {
		if (!isPhone(phone)) {
			return "手机号格式有误！";
		} else if (code == null || !code.equals(codes.get(phone))) {
			return "验证码错误！";
		}
		codes.remove(phone);
		return null;
	}

	private JsonObject register(JsonObject p) {
		String phone = StandInCloud.str(p, "phone");
		String password = StandInCloud.str(p, "password");
		if (isPhone(phone) && cloud.userByPhone(phone) != null) {
			return error("该手机号已注册！");
		} else if (password == null || password.length() < 6) {
			return error("密码长度不能少于6位！");
		}
		String wrong = checkCode(phone, StandInCloud.str(p, "code"));
		if (wrong != null) {
			return error(wrong);
		}
		cloud.newUser(phone, password, "0", "");
		return ok("注册成功！");
	}

	private JsonObject updatePassword(JsonObject p) {
		String phone = StandInCloud.str(p, "phone");
		String password = StandInCloud.str(p, "password");
		JsonObject user = cloud.userByPhone(phone);
		if (isPhone(phone) && user == null) {
			return error("该手机号未注册！");
		} else if (password == null || password.length() < 6) {
			return error("密码长度不能少于6位！");
		}
		String wrong = checkCode(phone, StandInCloud.str(p, "code"));
		if (wrong != null) {
			return error(wrong);
		}
		user.addProperty("password", password);
		return ok("密码修改成功！");
	}

	private JsonObject login(String phone, String password) {
		JsonObject user = cloud.userByPhone(phone);
		if (user == null) {
			return error("用户不存在！");
		} else if (password == null || !password.equals(StandInCloud.str(user, "password"))) {
			return error("密码错误！");
		}
		String userId = StandInCloud.str(user, "userId");
		JsonObject main = cloud.mainGateway(cloud.owner(userId));
		boolean sub = !StandInCloud.empty(StandInCloud.str(user, "parentId"));
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("userId", Integer.parseInt(userId));
		r.addProperty("phone", phone);
		r.addProperty("serverIp", "127.0.0.1");
		r.addProperty("serverPort", String.valueOf(cloud.socketPort()));
		r.addProperty("appProfileImg", StandInCloud.str(user, "appProfileImg"));
		r.addProperty("userLevel", sub ? "1" : "0");
		r.addProperty("subUserId", sub ? userId : "");
		r.addProperty("gatewaySeq", main == null ? " " : StandInCloud.str(main, "GatewaySeq"));
		r.addProperty("gatewayId", main == null ? "" : StandInCloud.str(main, "GatewayId"));
		return r;
	}

	private JsonObject updateImage(String userId, Map<String, byte[]> files) {
		JsonObject user = cloud.user(userId);
		if (user == null) {
			return error("用户不存在！");
		} else if (files.isEmpty()) {
			return error("请选择图片！");
		}
		Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
		String ext = file.getKey().toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
		String name = userId + "-" + cloud.newId() + ext;
		images.put(name, file.getValue());
		// The address points back at this server; serve() answers it from the in-memory images map
		// under the upload/ path.
		String address = "http://127.0.0.1:" + port() + BASE + "upload/" + name;
		user.addProperty("appProfileImg", address);
		return ok(address);
	}

	private JsonObject feedback(String userId, String content) {
		if (cloud.user(userId) == null) {
			return error("用户不存在！");
		} else if (StandInCloud.empty(content)) {
			return error("反馈内容不能为空！");
		}
		JsonObject f = new JsonObject();
		f.addProperty("userId", userId);
		f.addProperty("content", content);
		f.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
		cloud.list("Feedback").add(f);
		return ok("反馈成功");
	}

	// ---------------------------------------------------------------- 通道历史

	/** 时间：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd（结束日期包括当天） */
	private static long time(String text, boolean end) {
		if (text == null) {
			return -1;
		}
		text = text.trim();
		try {
			if (text.length() > 10) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text).getTime() + (end ? 999 : 0);
			}
			long day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(text).getTime();
			return end ? day + 24 * 3600000L - 1 : day;
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 通道在时间范围内的平均读数：日按小时，周和月按天，年按月 */
	private JsonObject channelAvgStatus(JsonObject p) {
		String channelId = StandInCloud.str(p, "channelId");
		String type = StandInCloud.str(p, "type");
		long from = time(StandInCloud.str(p, "startTime"), false);
		long to = time(StandInCloud.str(p, "endTime"), true);
		if (StandInCloud.empty(channelId)) {
			return error("通道不能为空！");
		} else if (from < 0 || to < 0 || to < from) {
			return error("时间范围有误！");
		}
		String pattern = "y".equals(type) ? "yyyy-MM" : "w".equals(type) || "m".equals(type) ? "MM-dd" : "HH:00";
		SimpleDateFormat label = new SimpleDateFormat(pattern, Locale.ROOT);
		Map<String, List<String[]>> buckets = new LinkedHashMap<String, List<String[]>>();
		List<String[]> sorted = new ArrayList<String[]>(history);
		sorted.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
		for (String[] h : sorted) {
			long t = Long.parseLong(h[0]);
			if (channelId.equals(h[1]) && t >= from && t <= to) {
				String key = label.format(new java.util.Date(t));
				if (!buckets.containsKey(key)) {
					buckets.put(key, new ArrayList<String[]>());
				}
				buckets.get(key).add(h);
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, List<String[]>> b : buckets.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("bizTime", b.getKey());
			item.addProperty("channelValue", average(b.getValue(), 2));
			item.addProperty("channelStatus", average(b.getValue(), 3));
			list.add(item);
		}
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.add("data", list);
		return r;
	}

	/** 一组读数的平均：数字取平均，"a+b+c+d" 逐项取平均 */
	private static String average(List<String[]> rows, int index) {
		double[] sum = null;
		int n = 0;
		for (String[] r : rows) {
			if (StandInCloud.empty(r[index])) {
				continue;
			}
			String[] parts = r[index].split("[+]");
			try {
				double[] v = new double[parts.length];
				for (int i = 0; i < parts.length; i++) {
					v[i] = Double.parseDouble(parts[i]);
				}
				if (sum == null) {
					sum = v;
				} else if (sum.length == v.length) {
					for (int i = 0; i < v.length; i++) {
						sum[i] += v[i];
					}
				} else {
					continue;
				}
				n++;
			} catch (NumberFormatException e) {
				// 非数字读数不计入平均
			}
		}
		if (sum == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sum.length; i++) {
			if (i > 0) {
				sb.append('+');
			}
			sb.append(String.format(Locale.ROOT, "%.2f", sum[i] / n));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 应用更新

	/** 替身的版本（standin.app.version，默认1.0），其主版本号是列表中的版本编号，与App的 versionCode 比较 */
	private static String version() {
		return System.getProperty("standin.app.version", "1.0");
	}

	private static JsonObject viewGroup() {
		String version = version();
		String number = version.split("\\.")[0].replaceAll("\\D", "");
		JsonObject item = new JsonObject();
		item.addProperty("appVersionNo", number.isEmpty() ? "0" : number);
		JsonArray data = new JsonArray();
		data.add(item);
		JsonObject r = new JsonObject();
		r.addProperty("code", 0);
		r.addProperty("message", "");
		r.add("data", data);
		return r;
	}

	/** 安装包：一个只含版本说明的小zip */
	private static byte[] apk() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(("stand-in update " + version() + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	// ---------------------------------------------------------------- 请求解析

	private static void readForm(String form, JsonObject into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				into.addProperty(k, v);
			} catch (Exception e) {
				// 跳过无法解码的参数
			}
		}
	}

	/** multipart/form-data：普通字段进 params，文件（带 filename）进 files */
	private static void readMultipart(byte[] body, String contentType, JsonObject params, Map<String, byte[]> files) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // 去掉分隔符前的 CRLF
			byte[] part = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, part, 0, part.length);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				files.put(filename, part);
			} else if (name != null) {
				params.addProperty(name, new String(part, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		for (String piece : headers.split(";|\r\n")) {
			String t = piece.trim();
			if (t.startsWith(key + "=")) {
				return t.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
