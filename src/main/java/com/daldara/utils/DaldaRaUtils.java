/*
 * Login helpers for the SDK screens. Each one builds an MD5 signature from DaldaRaImp's settings,
 * sends its request through DaldaRaWebApi and hands the answer to CodeResult. CodeResult chains
 * three requests: login for a code, the code for a token, and the token for the user id. Any error
 * answer goes to onFailed and stops the chain, so the caller gets at most one onSuccess or
 * onFailed.
 */
package com.daldara.utils;

import android.content.Context;

import com.daldara.interfaces.DaldaRaCommonResult;
import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.tools.DaldaRaMD5;
import com.daldara.tools.DaldaRaWebApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DaldaRaUtils {

	public static final String VERSION = "V3.8.0";

	/**
	 * 账号密码登录。游客的密码由服务器分配，原样发送；其它密码发送 MD5
	 */
	public static void sjLogin(String username, String password, boolean isTourist,
			DaldaRaCommonResult result) {
		DaldaRaImp imp = DaldaRaImp.instance();
		// Tourist passwords go out as given; for anyone else the server sees only the hash, so
		// "pass1" leaves as its 32-digit uppercase MD5.
		String pwd = isTourist ? password : DaldaRaMD5.upperCaseMd5(password);
		// Keys are listed in alphabetical order, each followed by its value; a new parameter has
		// to be inserted at its sorted place.
		String sign = sign("channel", imp.getAppChannel(), "client_id", imp.getAppKey(), "imei",
				imp.getImei(), "password", pwd, "username", username, "version", VERSION);
		DaldaRaWebApi.getInstance().daldaraLogin(username, pwd, imp.getImei(),
				imp.getAppChannel(), imp.getAppKey(), VERSION, sign, new CodeResult(result));
	}

	/**
	 * 手机号密码登录
	 */
	public static void loginByPhoneAndPwd(Context context, String phone, String password,
			DaldaRaCommonResult result) {
		DaldaRaImp imp = DaldaRaImp.instance();
		String pwd = DaldaRaMD5.upperCaseMd5(password);
		String sign = sign("app_id", imp.getAppId(), "channel", imp.getAppChannel(), "client_id",
				imp.getAppKey(), "gamename", context.getPackageName(), "imei", imp.getImei(),
				"password", pwd, "phone", phone);
		DaldaRaWebApi.getInstance().daldaraLoginByPhoneAndPwd(phone, pwd,
				context.getPackageName(), sign, new CodeResult(result));
	}

	/**
	 * 手机号验证码登录
	 */
	public static void loginByPhoneAndCode(Context context, String phone, String code,
			DaldaRaCommonResult result) {
		DaldaRaImp imp = DaldaRaImp.instance();
		// The verification code is signed under the key "token".
		String sign = sign("channel", imp.getAppChannel(), "client_id", imp.getAppKey(),
				"gamename", context.getPackageName(), "imei", imp.getImei(), "phone", phone,
				"token", code);
		DaldaRaWebApi.getInstance().daldaraPhoneLoginByCode(phone, code,
				context.getPackageName(), sign, new CodeResult(result));
	}

	public static String timeStampToDate(long timeStamp, String format) {
		if (format == null) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		// timeStamp is in milliseconds since the epoch and is formatted in the default time zone;
		// each call builds its own formatter.
		return new SimpleDateFormat(format).format(new Date(timeStamp));
	}

	/**
	 * 签名：私钥加上按字母顺序排列的键和值，再取 MD5
	 */
	public static String sign(String... keysAndValues) {
		// Example: private key "private1" with ("channel", "ch1", "client_id", "client1") hashes
		// "private1channelch1client_idclient1"; a null value is appended as "null".
		StringBuilder sign = new StringBuilder(DaldaRaImp.instance().getAppPrivateKey());
		for (String s : keysAndValues) {
			sign.append(s);
		}
		return DaldaRaMD5.upperCaseMd5(sign.toString());
	}

	/**
	 * 服务器的回答；回答是错误（或不是 JSON）时交给 onFailed 并返回 null
	 */
	private static JSONObject answer(String res, DaldaRaCommonResult result) {
		try {
			JSONObject json = new JSONObject(res);
			// Any answer without an "error" key counts as success, whatever else it holds.
			if (!json.has("error")) {
				return json;
			}
			result.onFailed(json.getString("error"));
		} catch (JSONException e) {
			result.onFailed(e.getMessage());
		}
		return null;
	}

	/**
	 * 登录接口返回一次性的授权码：用它换取 access_token，再取用户 id，
	 * 然后把用户信息（userid、username、access_token、isidentity）交给 onSuccess
	 */
	private static class CodeResult implements DaldaRaWebResult {

		private DaldaRaCommonResult mResult;

		CodeResult(DaldaRaCommonResult result) {
			mResult = result;
		}

		@Override
		public void result(String res) {
			// A null here means answer has already reported the failure, so the method only needs
			// to return.
			final JSONObject login = answer(res, mResult);
			if (login == null) {
				return;
			}
			// The one-time code from the login answer is traded for a token; optString gives ""
			// when the key is missing, and that empty value is still sent.
			DaldaRaWebApi.getInstance().daldaraLoginToken(DaldaRaImp.instance().getAppKey(),
					login.optString("code"), new DaldaRaWebResult() {
						@Override
						public void result(String res) {
							final JSONObject token = answer(res, mResult);
							if (token == null) {
								return;
							}
							DaldaRaWebApi.getInstance().daldaraUserMe(token.optString("access_token"),
									new DaldaRaWebResult() {
										@Override
										public void result(String res) {
											JSONObject me = answer(res, mResult);
											if (me == null) {
												return;
											}
											try {
												// The result combines all three answers: userid
												// comes from the user lookup, username and
												// isidentity from the login answer, and access_token
												// from the token answer. A missing id, username or
												// token goes to onFailed instead.
												mResult.onSuccess(new JSONObject()
														.put("userid", me.getString("id"))
														.put("username", login.getString("username"))
														.put("access_token", token.getString("access_token"))
														.put("isidentity", login.optString("isidentity")).toString());
											} catch (JSONException e) {
												mResult.onFailed(e.getMessage());
											}
										}
									});
						}
					});
		}
	}
}
