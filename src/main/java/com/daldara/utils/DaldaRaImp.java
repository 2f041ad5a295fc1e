/*
 * Process-wide holder of the game's app settings and its login callback. init must run before any
 * login or signing: until then every getter returns null, and DaldaRaUtils.sign builds its buffer
 * from the private key, so it fails on null. init also prepares the local account database through
 * UserDBManager.
 */
package com.daldara.utils;

import android.content.Context;

import com.daldara.interfaces.DaldaRaCallBack;
import com.daldara.tools.UserDBManager;

/**
 * 游戏方传入的应用参数、设备号和回调
 */
public class DaldaRaImp {

	private static DaldaRaImp mImp = null;

	private String appId;
	// appKey 即 client_id
	private String appKey;
	private String appSecret;
	private String appPrivateKey;
	private String appChannel;
	private String imei;
	private DaldaRaCallBack daldaRaCb;

	private DaldaRaImp() {

	}

	/**
	 * Created on the first call and reused afterwards, so every caller sees the values that init
	 * stored.
	 */
	public static DaldaRaImp instance() {
		if (mImp == null) {
			mImp = new DaldaRaImp();
		}
		return mImp;
	}

	/**
	 * 游戏启动时调用一次：保存应用参数和回调，并初始化本地账号数据库
	 */
	public void init(Context context, String appId, String appKey, String appSecret,
			String appPrivateKey, String appChannel, String imei, DaldaRaCallBack cb) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.appPrivateKey = appPrivateKey;
		this.appChannel = appChannel;
		this.imei = imei;
		this.daldaRaCb = cb;
		UserDBManager.getInstance().init(context);
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getAppPrivateKey() {
		return appPrivateKey;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public String getImei() {
		return imei;
	}

	public DaldaRaCallBack getDaldaRaCb() {
		return daldaRaCb;
	}
}
