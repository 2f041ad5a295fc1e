/*
 * Stand-in for the SDK's account server: the real one, a sign-in and billing service, can't be had
 * here. It answers every path that com.daldara.tools.DaldaRaWebApi posts to, on 127.0.0.1, from the
 * request's URL-encoded "key=value&..." body and what it has stored in memory. Every answer is a 200
 * JSON body; a refusal is {"error": "..."}. SMS codes are printed on the console instead of sent
 * (tests read them with smsCode). Orders are created unpaid. No sign is checked.
 *
 * JDK only: java stubs/DaldaRaServer.java [port]   (default port 8765)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class DaldaRaServer {

	/** An account; a tourist may be bound to a formal account. */
	static class Account {
		String id, name, password, phone;
		boolean identity;
		Account boundTo;
	}

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tourists = new HashMap<>();
	private final Map<String, Account> codes = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Set<String>> namesByImei = new HashMap<>();
	private final Map<String, Map<String, String>> roles = new HashMap<>();
	private final Map<String, Map<String, String>> installs = new HashMap<>();
	/** Heartbeats received, by user id. */
	public final Map<String, Integer> heartbeats = new HashMap<>();
	private int nextId = 10001;

	private DaldaRaServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static DaldaRaServer start(int port) throws IOException {
		return new DaldaRaServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to this phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("DaldaRa account server stand-in on http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath().substring(1), p);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> p) {
		Account account;
		switch (path) {
		case "interface/getTerms":
			return json("app_id", p.get("app_id"), "terms", "用户协议：请妥善保管账号和密码。");
		case "jh/antiFlag":
			return json("anti_flag", "1");
		case "jh/floatViewPosition":
			return json("x", "0", "y", "0.5");
		case "data/install":
			installs.put(p.get("imei"), p);
			return json("ok", "install", "installs", String.valueOf(installs.size()));
		case "user/getHistoryUserNameByImei":
			Set<String> names = namesByImei.getOrDefault(p.get("imei"), new LinkedHashSet<>());
			return "{\"usernames\":[" + (names.isEmpty() ? "" : "\"" + String.join("\",\"", names) + "\"") + "]}";
		case "oauth2/checkphone":
			return isPhone(p.get("phone")) ? json("ok", "phone") : error("手机号格式不正确");
		case "oauth2/checkphoneregister":
			return byPhone(p.get("phone")) == null ? json("ok", "未注册") : error("该手机号已注册");
		case "oauth2/register":
			if (accounts.containsKey(p.get("username"))) {
				return error("账号已存在");
			}
			account = create(p.get("username"), p.get("password"));
			return json("ok", "register", "user_id", account.id);
		case "Oauth2/randomMember":
			String name;
			do {
				name = "dr" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(name));
			return json("userName", name, "passWord", Integer.toString(10000000 + random.nextInt(90000000)));
		case "oauth2/fast_register_v04":
			account = tourists.get(p.get("imei"));
			boolean isNew = account == null;
			if (isNew) {
				account = create(UUID.randomUUID().toString().replace("-", ""), Integer.toHexString(random.nextInt()));
				tourists.put(p.get("imei"), account);
			}
			// a bound tourist gets the name and (MD5) password of the account it was bound to
			Account user = account.boundTo == null ? account : account.boundTo;
			return json("user_id", user.name, "password", user.password, "is_register", isNew ? "1" : "0",
					"type", account.boundTo == null ? "1" : "2");
		case "oauth2/bind_username":
			account = accounts.get(p.get("username"));
			if (account == null || account.boundTo != null) {
				return error("该账号不能绑定");
			}
			if (accounts.containsKey(p.get("bind_username"))) {
				return error("账号已存在");
			}
			account.boundTo = create(p.get("bind_username"), p.get("bind_password"));
			return json("ok", "bind", "username", account.boundTo.name);
		case "oauth2/login":
			account = accounts.get(p.get("username"));
			return account == null || !account.password.equals(p.get("password")) ? error("账号或密码错误")
					: code(account, p.get("imei"));
		case "oauth2/phonelogin":
			account = byPhone(p.get("phone"));
			return account == null || !account.password.equals(p.get("password")) ? error("手机号或密码错误")
					: code(account, p.get("imei"));
		case "oauth2/fastLoginToken":
			return byPhone(p.get("phone")) == null ? error("该手机号未注册") : sms(p.get("phone"));
		case "oauth2/fastregisterphone":
			if (!isPhone(p.get("phone"))) {
				return error("手机号格式不正确");
			}
			return byPhone(p.get("phone")) != null ? error("该手机号已注册") : sms(p.get("phone"));
		case "oauth2/fastPhoneLogin":
			account = byPhone(p.get("phone"));
			return account == null || !takeSms(p.get("phone"), p.get("token")) ? error("验证码错误")
					: code(account, p.get("imei"));
		case "oauth2/phoneregister":
			if (byPhone(p.get("phone")) != null || accounts.containsKey(p.get("phone"))) {
				return error("该手机号已注册");
			}
			if (!takeSms(p.get("phone"), p.get("token"))) {
				return error("验证码错误");
			}
			account = create(p.get("phone"), p.get("password"));
			account.phone = p.get("phone");
			return json("ok", "register", "user_id", account.id, "username", account.name);
		case "oauth2/token":
			account = codes.remove(p.get("code"));
			if (account == null) {
				return error("授权码无效");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, account);
			return json("access_token", token);
		case "oauth2/logout":
			account = accounts.get(p.get("username"));
			if (account == null) {
				return error("账号不存在");
			}
			final Account out = account;
			tokens.values().removeIf(a -> a == out);
			return json("ok", "logout");
		case "data/create_role":
			roles.put(p.get("user_id") + "/" + p.get("gateway"), p);
			return json("ok", "create_role", "roles", String.valueOf(roles.size()));
		case "data/login":
		case "data/level":
			Map<String, String> role = roles.get(p.get("user_id") + "/" + p.get("gateway"));
			if (role == null) {
				return error("角色不存在");
			}
			role.putAll(p);
			return json("ok", path, "level", role.getOrDefault("level", "1"));
		case "data/heart":
			return json("ok", "heart", "count", String.valueOf(heartbeats.merge(p.get("user_id"), 1, Integer::sum)));
		}
		// the paths below need a logged-in user
		account = tokens.get(p.get("access_token"));
		if (account == null) {
			return error("access_token 无效");
		}
		switch (path) {
		case "user/me":
			return json("id", account.id);
		case "user/check_phone":
			return account.phone == null ? error("未绑定手机号") : json("phone", account.phone);
		case "user/identity":
			String identity = p.get("identity");
			if (identity == null || !identity.matches("\\d{17}[\\dXx]") || p.get("name") == null || p.get("name").isEmpty()) {
				return error("身份信息不正确");
			}
			account.identity = true;
			return json("ok", "identity", "isidentity", "1");
		case "pay/create_order_new":
			return json("order_id", "DR" + System.currentTimeMillis() + random.nextInt(1000), "user_id", account.id,
					"product_id", p.get("product_id"), "app_order_id", p.get("app_order_id"), "role_level", p.get("role_level"),
					"status", "unpaid");
		}
		return error("unknown path " + path);
	}

	private Account create(String name, String password) {
		Account account = new Account();
		account.id = String.valueOf(nextId++);
		account.name = name;
		account.password = password;
		accounts.put(name, account);
		return account;
	}

	private Account byPhone(String phone) {
		for (Account account : accounts.values()) {
			if (phone != null && phone.equals(account.phone)) {
				return account;
			}
		}
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** A one-time OAuth2 code for the account; the name is kept among those used on the imei. */
	private String code(Account account, String imei) {
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, account);
		namesByImei.computeIfAbsent(imei, k -> new LinkedHashSet<>()).add(account.name);
		return json("code", code, "username", account.name, "isidentity", account.identity ? "1" : "0");
	}

	private String sms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return json("ok", "验证码已发送");
	}

	private boolean takeSms(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
	}

	private static String error(String text) {
		return json("error", text);
	}

	private static String json(String... keysAndValues) {
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
			fields.add("\"" + keysAndValues[i] + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		}
		return "{" + String.join(",", fields) + "}";
	}
}
