/*
 * Account server base URL; request paths are appended straight after its trailing slash.
 */
package com.daldara.utils;

public class DaldaRaConstants {

	// 账号服务器地址：系统属性 daldara.server.url，默认指向本机的服务器替身（stubs/DaldaRaServer.java）
	public static final String SERVER_URL_USE = System.getProperty("daldara.server.url",
			"http://127.0.0.1:8765/");
}
