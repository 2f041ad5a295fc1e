package com.daldara.interfaces;

/**
 * 服务器返回结果回调，res 为服务器返回的 JSON 字符串
 */
public interface DaldaRaWebResult {

	void result(String res);
}
