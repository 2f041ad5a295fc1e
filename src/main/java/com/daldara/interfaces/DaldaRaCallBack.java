/*
 * Callback through which the game receives the logged-in user's JSON.
 */
package com.daldara.interfaces;

import org.json.JSONObject;

/**
 * 游戏方实现的回调，登录成功后收到用户信息（userid、username、access_token、isidentity）
 */
public interface DaldaRaCallBack {

	void onLoginSuccess(JSONObject userInfo);
}
