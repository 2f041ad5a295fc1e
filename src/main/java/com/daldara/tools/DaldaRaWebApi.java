/*
 * Sends account, login, payment, role-tracking and heartbeat requests to one backend, then passes
 * each server reply back to the caller as a raw string. Each public method builds a form body,
 * creates a fresh DaldaRaAsyncTask and starts it with the URL and the body. The task posts the
 * body on a background thread and hands a non-empty 200 response to the callback on the main
 * thread. Values the caller does not pass, such as imei, app id, app key, channel and app secret,
 * are read from DaldaRaImp at the moment the body is built. daldaraSendHeartData differs from the
 * rest: it starts its own thread, which queues a new task every five minutes.
 */
package com.daldara.tools;

import android.os.AsyncTask;
import android.util.Log;

import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.utils.DaldaRaConstants;
import com.daldara.utils.DaldaRaImp;
import com.daldara.utils.DaldaRaUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Every request method joins "key=value" pairs with '&' into a form-style body, with the account
 * names, phone numbers, codes, login passwords and identity details URL-encoded, and posts it to
 * SERVER_URL_USE plus a path. Only errors while building the body reach each method's catch block;
 * network errors happen later on the task's background thread. A caller hears back through
 * DaldaRaWebResult.result only when the server answers 200 with a non-empty body.
 */
public class DaldaRaWebApi {

	/**
	 * Used only by the catch blocks of the outer request methods; the inner task logs under the
	 * tag "SJNew" instead.
	 */
	private static final String LOG_TAG = "WebAPI";
	// 唯一的单例实例对象
	public static DaldaRaWebApi mWebAPI = null;

	// 私有构造，只能通过 getInstance 获取实例
	private DaldaRaWebApi() {

	}

	// 单例模式
	public static DaldaRaWebApi getInstance() {
		// The instance is created on the first call and reused afterwards; the public field reads
		// as null until getInstance has run once.
		if (mWebAPI == null) {
			mWebAPI = new DaldaRaWebApi();
		}
		return mWebAPI;
	}

	/**
	 * Posts app_id to interface/getTerms; appid is appended as given, without URL encoding.
	 */
	public void daldaraUserAgent(String appid, DaldaRaWebResult res) {
		try {
			// A new task is built on every call because an AsyncTask instance can be executed only
			// once; a second execute on the same object throws IllegalStateException.
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			String param = "app_id=" + appid;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "interface/getTerms", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void jhAntiFlag(String url, JSONObject jsonObject,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The caller supplies the full URL, and the body is null, which doInBackground
			// replaces with "0" before posting.
			sjNewAsyncTask.execute(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
	
	public void jhFloatViewPosition(String url, JSONObject jsonObject,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// Same request shape as jhAntiFlag: caller-supplied URL and a null body, which goes
			// out as "0".
			sjNewAsyncTask.execute(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraInstall(JSONObject jsonObject, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// getString throws JSONException when any of the eight keys is missing; the catch
			// below then logs it, no request is sent and the callback never fires.
			String param = "app_id=" + jsonObject.getString("app_id") + "&imei="
					+ jsonObject.getString("imei") + "&channel="
					+ jsonObject.getString("channel") + "&model="
					+ jsonObject.getString("model") + "&os="
					+ jsonObject.getString("os") + "&idfa="
					+ jsonObject.getString("idfa") + "&platform="
					+ jsonObject.getString("platform") + "&gamename="
					+ jsonObject.getString("gamename");

			// None of the eight values is URL-encoded, so each must already be form-safe to arrive
			// as a single field.
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "data/install", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraGetHistoryAccount(DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// The imei comes from DaldaRaImp here, while login and register take it as an argument.
			String param = "imei=" + DaldaRaImp.instance().getImei();
			// The path names the lookup by imei, and imei is the only field sent.
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "user/getHistoryUserNameByImei", param);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraLogin(String account, String passwordMd5, String imei,
			String channel, String clientId, String version, String sign,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// Only the password hash and the username are URL-encoded; for example an account "a
			// b&c" goes out as "a+b%26c", so the '&' cannot split the field.
			String param = "channel=" + channel + "&password="
					+ URLEncoder.encode(passwordMd5, "UTF-8") + "&username="
					+ URLEncoder.encode(account, "UTF-8") + "&imei=" + imei
					+ "&client_id=" + clientId + "&version=" + version + "&sign=" + sign;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/login", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraLoginToken(String clientID, String code,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// grant_type, redirect_uri and version are fixed here; the client secret is fetched
			// from DaldaRaImp at call time.
			String param = "grant_type=authorization_code&" + "client_id="
					+ clientID + "&" + "client_secret="
					+ DaldaRaImp.instance().getAppSecret() + "&"
					+ "redirect_uri=obb" + "&" + "code=" + code
					+ "&version=" + DaldaRaUtils.VERSION;
			// The result is whatever the token endpoint returns; parsing it is left to the
			// callback.
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/token", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraUserMe(String access_token, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// fields is fixed to id, so only the id field is requested for the given token.
			String param = "access_token=" + access_token + "&fields=id";
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE + "user/me",
					param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraJudgePhoneNum(String number, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The number is encoded, so a leading '+' goes out as "%2B" instead of being read as a
			// space by a form decoder.
			String param = "phone=" + URLEncoder.encode(number, "UTF-8");
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/checkphone", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraCheckPhoneNumRegister(String number, String imei,
			String clientId, String channel, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// Only the phone number is encoded; client_id, imei and channel are sent as given.
			String param = "phone=" + URLEncoder.encode(number, "UTF-8")
					+ "&client_id=" + clientId + "&imei=" + imei + "&channel="
					+ channel;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/checkphoneregister", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraGetPhoneRegisterCode(String number, String imei,
			String clientId, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The clientId argument is sent under the key app_id, not client_id.
			String param = "phone=" + URLEncoder.encode(number, "UTF-8")
					+ "&app_id=" + clientId + "&imei=" + imei;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/fastregisterphone", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraGetRandomAccount(DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// No body is built; null becomes "0" in doInBackground.
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "Oauth2/randomMember", null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraDoPhoneRegister(String number, String pwd, String code,
			String imei, String clientId, String appid, String channel,
			String gamename, String sign, DaldaRaWebResult res) {

		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The phone number and the verification code are encoded; the password, sign, gamename
			// and app_id go in as passed.
			String param = "client_id=" + clientId + "&imei=" + imei
					+ "&channel=" + channel + "&phone="
					+ URLEncoder.encode(number, "UTF-8") + "&token="
					+ URLEncoder.encode(code, "UTF-8") + "&password=" + pwd
					+ "&sign=" + sign
					+ "&gamename=" + gamename + "&app_id=" + appid;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/phoneregister", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraCreateRole(JSONObject jsonObject, DaldaRaWebResult res) {

		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// Uses the same six keys as daldaraRoleLogin; only the endpoint path differs between
			// the two.
			String param = "app_id=" + jsonObject.getString("app_id") + "&imei="
					+ jsonObject.getString("imei") + "&channel="
					+ jsonObject.getString("channel") + "&user_id="
					+ jsonObject.getString("user_id") + "&gateway="
					+ jsonObject.getString("gateway") + "&timestamp="
					+ jsonObject.getString("timestamp");
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "data/create_role", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraRoleLogin(JSONObject jsonObject, DaldaRaWebResult res) {

		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			String param = "app_id=" + jsonObject.getString("app_id") + "&imei="
					+ jsonObject.getString("imei") + "&channel="
					+ jsonObject.getString("channel") + "&user_id="
					+ jsonObject.getString("user_id") + "&gateway="
					+ jsonObject.getString("gateway") + "&timestamp="
					+ jsonObject.getString("timestamp");
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "data/login", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraRoleLevelUp(JSONObject jsonObject, DaldaRaWebResult res) {

		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// getString turns non-string JSON values into text, so a level stored as the number 12
			// is sent as "level=12".
			String param = "app_id=" + jsonObject.getString("app_id") + "&imei="
					+ jsonObject.getString("imei") + "&channel="
					+ jsonObject.getString("channel") + "&user_id="
					+ jsonObject.getString("user_id") + "&gateway="
					+ jsonObject.getString("gateway") + "&timestamp="
					+ jsonObject.getString("timestamp") + "&level="
					+ jsonObject.getString("level") + "&role_id="
					+ jsonObject.getString("role_id") + "&role_name="
					+ jsonObject.getString("role_name") + "&server_name="
					+ jsonObject.getString("server_name") + "&gamename="
					+ jsonObject.getString("gamename");
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "data/level", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraSendHeartData(final String userid, final String gamename,
			final DaldaRaWebResult res) {

		// Each call starts another thread, so calling this twice sends two heartbeats per period.
		// No exit from the loop appears in the shown code.
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						// The first beat is sent at once, before the first sleep, and later beats
						// follow after each five-minute pause.
						DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(
								false, res);
						// app_id is read from DaldaRaImp on every beat, so a later change reaches
						// the next request, while userid and gamename stay fixed for the thread's
						// life.
						String param = "app_id="
								+ DaldaRaImp.instance().getAppId() + "&gamename="
								+ gamename + "&user_id=" + userid;
						sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
								+ "data/heart", param);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(LOG_TAG, e.getMessage());
					}
					// 每5分钟向服务器发送一次心跳
					try {
						// 5 * 60 * 1000 = 300000 ms. An interrupt is only printed, so interrupting
						// this thread cuts one sleep short and the loop carries on.
						Thread.sleep(5 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void daldaraRegister(String account, String passwordMd5, String imei,
			String channel, String clientId, String version, String sign,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// Only the username is encoded here; the password hash, imei, channel, client_id,
			// version and sign go in as passed.
			String param = "username=" + URLEncoder.encode(account, "UTF-8")
					+ "&password=" + passwordMd5 + "&imei=" + imei
					+ "&channel=" + channel + "&client_id="
					+ clientId + "&version=" + version + "&sign=" + sign;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/register", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 给原账号绑定新账号
	public void daldaraBindAccount(String username, String new_username,
			String new_pwd, String clientId, String sign, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// Both usernames are encoded; the imei comes from DaldaRaImp, not from an argument.
			String param = "username=" + URLEncoder.encode(username, "UTF-8")
					+ "&bind_username=" + URLEncoder.encode(new_username, "UTF-8")
					+ "&bind_password=" + new_pwd
					+ "&client_id=" + clientId + "&imei="
					+ DaldaRaImp.instance().getImei() + "&sign=" + sign;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/bind_username", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraFastRegister(String imei, String channel,
			String clientId, String version, String sign, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// No field is encoded, and the endpoint path carries the suffix _v04.
			String param = "imei=" + imei + "&channel=" + channel
					+ "&client_id=" + clientId + "&version=" + version
					+ "&sign=" + sign;

			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/fast_register_v04", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraLoginByPhoneAndPwd(String phoneNum, String password,
			String gamename, String sign, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The single quotes are char literals; because the left operand is already a String, +
			// appends each '&' as text. If two chars were ever added before any String, they would
			// be summed as ints.
			String param = "client_id=" + DaldaRaImp.instance().getAppKey() + '&'
					+ "imei=" + DaldaRaImp.instance().getImei() + '&'
					+ "channel=" + DaldaRaImp.instance().getAppChannel() + '&'
					+ "phone=" + URLEncoder.encode(phoneNum, "UTF-8") + '&'
					+ "password=" + URLEncoder.encode(password, "UTF-8") + '&'
					+ "gamename=" + gamename + '&' + "sign=" + sign + '&'
					+ "app_id=" + DaldaRaImp.instance().getAppId();
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/phonelogin", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraRequestPhoneLoginCode(String phoneNum,
			DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// Asks the server for a login code for this phone; the code then goes to
			// daldaraPhoneLoginByCode as its code argument.
			String param = "app_id=" + DaldaRaImp.instance().getAppId() + '&'
					+ "imei=" + DaldaRaImp.instance().getImei() + '&' + "phone="
					+ URLEncoder.encode(phoneNum, "UTF-8");
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/fastLoginToken", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraPhoneLoginByCode(String phoneNum, String code,
			String gamename, String sign, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The code is sent under the key token, and both the phone and the code are encoded.
			String param = "channel=" + DaldaRaImp.instance().getAppChannel()
					+ '&' + "imei=" + DaldaRaImp.instance().getImei() + '&'
					+ "client_id=" + DaldaRaImp.instance().getAppKey() + '&'
					+ "phone=" + URLEncoder.encode(phoneNum, "UTF-8") + '&'
					+ "token=" + URLEncoder.encode(code, "UTF-8") + '&' + "sign="
					+ sign + '&' + "gamename=" + gamename;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/fastPhoneLogin", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraLogout(String account, String clientId, String version,
			String sign, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// Only the username is encoded; imei is read from DaldaRaImp when the body is built.
			String param = "username=" + URLEncoder.encode(account, "UTF-8")
					+ "&client_id=" + clientId
					+ "&version=" + version + "&imei="
					+ DaldaRaImp.instance().getImei() + "&sign=" + sign;
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "oauth2/logout", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraCreateOrder(String accessToken, String userId,
			String productName, String productId, String account,
			String appOrderId, String appName, String clientId,
			String serverId, String channel, String orderType, String extra,
			String extend, String sign, String gameName, String role_id, String role_level, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);

			// serverId is sent twice, under gateway and under server_id. imei is the only value
			// read from DaldaRaImp; all the rest come from the arguments, unencoded.
			String param = "access_token=" + accessToken + "&" + "user_id="
					+ userId + "&" + "product_name=" + productName + "&"
					+ "product_id=" + productId + "&" + "account=" + account
					+ "&" + "app_order_id=" + appOrderId + "&" + "app_name="
					+ appName + "&" + "client_id=" + clientId + "&"
					+ "gateway=" + serverId + "&" + "channel=" + channel + "&"
					+ "order_type=" + orderType + "&" + "extra=" + extra + "&"
					+ "extend=" + extend + "&" + "sign=" + sign + "&"
					+ "gamename=" + gameName + "&" + "imei="
					+ DaldaRaImp.instance().getImei() + "&" + "server_id="
					+ serverId + "&" + "role_id=" + role_id
					+ "&" + "role_level=" + role_level;

			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "pay/create_order_new", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraCheckPhone(String accessToken, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// The char '&' appends as text here because "access_token=" + accessToken is already a
			// String.
			String param = "access_token=" + accessToken + '&' + "imei="
					+ DaldaRaImp.instance().getImei();
			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "user/check_phone", param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	public void daldaraIdentify(String accessToken, String name,
			String identify, DaldaRaWebResult res) {
		try {
			DaldaRaAsyncTask sjNewAsyncTask = new DaldaRaAsyncTask(false, res);
			// name and identity are encoded as UTF-8, so a character such as 张 goes out as
			// %E5%BC%A0.
			String param = "access_token=" + accessToken + '&' + "name="
					+ URLEncoder.encode(name, "UTF-8") + '&' + "identity="
					+ URLEncoder.encode(identify, "UTF-8") + '&' + "imei="
					+ DaldaRaImp.instance().getImei() + '&' + "app_id="
					+ DaldaRaImp.instance().getAppId();

			sjNewAsyncTask.execute(DaldaRaConstants.SERVER_URL_USE
					+ "user/identity", param);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}

	}

	/**
	 * An inner class, so each task holds a reference to the outer instance. params[0] is the URL
	 * and params[1] is the body; the result is the response text, or null.
	 */
	class DaldaRaAsyncTask extends AsyncTask<String, Integer, String> {

		private DaldaRaWebResult mRes;
		private boolean bShowLoading;

		public DaldaRaAsyncTask(boolean showLoading, DaldaRaWebResult res) {
			mRes = res;
			bShowLoading = showLoading;
		}

		// 任务执行之前调用的方法
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts.
			Log.d("SJNew", "onPreExecute >>>>>>>>>>>>>>>>>>");
			super.onPreExecute();
		}

		// 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作 UI，此方法在后台线程中执行
		@Override
		protected String doInBackground(String... params) {
			// 请求参数可能含有密码、密钥等敏感信息，不写入日志
			Log.d("SJNew", "doInBackground >>>>>>>>>>>>>>>>>>  url = "
					+ params[0].substring(10));
			// 参数为空时发送 "0"
			if (params[1] == null) {
				// The caller's varargs array is changed in place, so the body posted is the single
				// character "0".
				params[1] = "0";
			}

			HttpURLConnection urlConnection = null;
			try {
				// A malformed URL string throws MalformedURLException, which is caught below, and
				// the task returns null.
				URL url = new URL(params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setRequestProperty("Accept",
						"application/json;charset=UTF-8");
				urlConnection.setRequestMethod("POST");
				// setDoOutput must be true before getOutputStream is called, or the connection
				// refuses to give an output stream.
				urlConnection.setDoOutput(true);
				DataOutputStream wr;
				wr = new DataOutputStream(urlConnection.getOutputStream());

				// getBytes() uses the platform default charset, which on Android is UTF-8, so any
				// unencoded non-ASCII value is sent as raw UTF-8 bytes.
				wr.write(params[1].getBytes());// 写入请求参数
				wr.flush();
				// The stream is closed before getResponseCode, so the whole body has been handed
				// to the connection before the status is read.
				wr.close();

				// getResponseCode completes the exchange and reads the status. Any status other
				// than 200, such as 201 or 500, skips the read and ends in return null.
				int code = urlConnection.getResponseCode();
				if (code == 200) {
					InputStream inputStream = urlConnection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The body is read in 1024-byte chunks into baos until read returns -1 at end
					// of stream, so any length of response fits.
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					inputStream.close();
					baos.close();
					// The bytes are decoded with the default charset, UTF-8 on Android, which
					// matches a UTF-8 JSON reply.
					return new String(baos.toByteArray());// 返回响应字符串
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the return inside the try, so the connection is
				// released whether the task succeeds or fails.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Reached after a non-200 status or a caught exception; onPostExecute treats this null
			// as no data.
			return null;
		}

		// 执行完成后会执行此方法，在此方法中接受数据，更新UI
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A 200 with an empty body arrives as "", which takes the else branch just like null,
			// so the callback is skipped.
			if (result != null && result.length() > 0) {
				// 响应中可能含有令牌，只记录长度
				Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>result length = "
						+ result.length());
				// onPostExecute runs on the main thread, so the callback may update views
				// directly.
				mRes.result(result);
			} else {
				Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>not receive data from server");
			}
		}

		// 后台每执行完一段进度调用此方法，可以根据返回的进度更新UI
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d("SJNew", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
		}

	}
}
