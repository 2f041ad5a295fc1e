/*
 * Calls DaldaRaWebApi directly against the stub. values builds request JSON from key-value pairs,
 * and login registers an account, then signs in through DaldaRaUtils.sjLogin to get a real access
 * token. Each test checks one group: install, roles and heartbeat; account, order, identity and
 * logout; phone registration; and the terms, anti-flag and float-view requests.
 */
package com.daldara.tools;

import static org.junit.Assert.*;

import com.daldara.SdkTestBase;
import com.daldara.interfaces.DaldaRaCommonResult;
import com.daldara.utils.DaldaRaConstants;
import com.daldara.utils.DaldaRaUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web client's calls that the game makes itself. */
@RunWith(RobolectricTestRunner.class)
public class DaldaRaWebApiTest extends SdkTestBase {

	private final DaldaRaWebApi api = DaldaRaWebApi.getInstance();

	private static JSONObject values(String... keysAndValues) throws Exception {
		JSONObject json = new JSONObject();
		// Arguments are read in pairs, so an odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	private JSONObject login(String name, String password) throws Exception {
		// The register answer is ignored, so a name that already exists still goes on to log in.
		register(name, password);
		final String[] user = new String[1];
		DaldaRaUtils.sjLogin(name, password, false, new DaldaRaCommonResult() {
			@Override
			public void onSuccess(String info) {
				user[0] = info;
			}

			@Override
			public void onFailed(String info) {
				// Any login failure ends the test with the server's message.
				fail(info);
			}
		});
		waitFor(() -> user[0] != null);
		return new JSONObject(user[0]);
	}

	@Test
	public void installRolesAndHeartbeat() throws Exception {
		JSONObject install = values("app_id", "1001", "imei", "imei-1", "channel", "ch1", "model", "m", "os", "35",
				"idfa", "", "platform", "android");
		final boolean[] answered = new boolean[1];
		// gamename is missing: nothing is sent
		api.daldaraInstall(install, res -> answered[0] = true);
		// A copy of install with gamename added; install itself stays without it.
		JSONObject full = values(install, "gamename", "game");
		// A count of 1 means only this complete request was recorded.
		assertEquals("1", call(res -> api.daldaraInstall(full, res)).getString("installs"));
		// This is checked after call has run the looper, so the first callback had time to fire
		// and did not.
		assertFalse(answered[0]);

		JSONObject role = values("app_id", "1001", "imei", "imei-1", "channel", "ch1", "user_id", "10001",
				"gateway", "s1", "timestamp", "1");
		assertTrue(call(res -> api.daldaraCreateRole(role, res)).has("ok"));
		assertTrue(call(res -> api.daldaraRoleLogin(role, res)).has("ok"));
		// level copies role and adds the four extra keys below, each with the value "x".
		JSONObject level = values(role, "level", "5");
		for (String key : new String[] { "role_id", "role_name", "server_name", "gamename" }) {
			level.put(key, "x");
		}
		assertEquals("5", call(res -> api.daldaraRoleLevelUp(level, res)).getString("level"));
		assertEquals("1", call(res -> api.daldaraSendHeartData("10001", "game", res)).getString("count"));
	}

	private static JSONObject values(JSONObject base, String key, String value) throws Exception {
		// Copying through toString leaves base unchanged, so install and role can be reused.
		return new JSONObject(base.toString()).put(key, value);
	}

	@Test
	public void accountCalls() throws Exception {
		// a name with the form's own marks reaches the server whole
		String name = "gamer+1&x";
		String token = login(name, "pass1").getString("access_token");
		// The first entry in the history list is the name that just logged in.
		assertEquals(name, call(res -> api.daldaraGetHistoryAccount(res)).getJSONArray("usernames").get(0));
		// The order echoes app_order_id "a-1" and role level "7", and starts as unpaid.
		JSONObject order = call(res -> api.daldaraCreateOrder(token, "10001", "gems", "p1", name, "a-1", "game",
				"client1", "s1", "ch1", "1", "", "", "sign", "game", "r1", "7", res));
		assertEquals("unpaid", order.getString("status"));
		assertEquals("a-1", order.getString("app_order_id"));
		assertEquals("7", order.getString("role_level"));
		// The name-registered account answers the phone check with an error, both before and after
		// logout.
		assertTrue(call(res -> api.daldaraCheckPhone(token, res)).has("error"));
		// An 18-character id number is accepted and a 10-character one is rejected.
		assertTrue(call(res -> api.daldaraIdentify(token, "张三", "11010519491231002X", res)).has("ok"));
		assertTrue(call(res -> api.daldaraIdentify(token, "张三", "1101051949", res)).has("error"));
		assertTrue(call(res -> api.daldaraLogout(name, "client1", "V3.8.0", "sign", res)).has("ok"));
		assertTrue(call(res -> api.daldaraCheckPhone(token, res)).has("error"));
	}

	@Test
	public void phoneRegister() throws Exception {
		String phone = "13912345678";
		assertTrue(call(res -> api.daldaraGetPhoneRegisterCode(phone, "imei-1", "client1", res)).has("ok"));
		String code = server.smsCode(phone);
		// Appending a digit makes the code wrong, so registration fails.
		assertTrue(call(res -> api.daldaraDoPhoneRegister(phone, "PWD", code + "9",
				"imei-1", "client1", "1001", "ch1", "game", "sign", res)).has("error"));
		// With the right code, the account's username is the phone number itself.
		assertEquals(phone, call(res -> api.daldaraDoPhoneRegister(phone, DaldaRaMD5.upperCaseMd5("pw"), code,
				"imei-1", "client1", "1001", "ch1", "game", "sign", res)).getString("username"));
		// The phone number serves as the username for the password login.
		String token = login(phone, "pw").getString("access_token");
		assertEquals(phone, call(res -> api.daldaraCheckPhone(token, res)).getString("phone"));
	}

	@Test
	public void termsAntiFlagAndFloatView() throws Exception {
		assertTrue(call(res -> api.daldaraUserAgent("1001", res)).has("terms"));
		// These helpers take a full URL, and null is passed as the second argument.
		assertEquals("1", call(res -> api.jhAntiFlag(DaldaRaConstants.SERVER_URL_USE + "jh/antiFlag", null, res))
				.getString("anti_flag"));
		assertTrue(call(res -> api.jhFloatViewPosition(DaldaRaConstants.SERVER_URL_USE + "jh/floatViewPosition",
				null, res)).has("y"));
	}
}
