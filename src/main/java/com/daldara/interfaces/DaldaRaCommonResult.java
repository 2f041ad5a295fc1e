package com.daldara.interfaces;

/**
 * 登录流程结果回调：成功时 info 为用户信息 JSON，失败时 info 为服务器的错误信息
 */
public interface DaldaRaCommonResult {

	void onSuccess(String info);

	void onFailed(String info);
}
