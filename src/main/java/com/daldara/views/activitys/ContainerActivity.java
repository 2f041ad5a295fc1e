/*
 * Single host activity for the SDK screens. onCreate reads FUNCTION_CODE and builds one
 * IContainerView that stays for the activity's whole life. Every later callback is forwarded to
 * that view, so they all rely on onCreate having set containerView. Key and back events reach the
 * view first and fall back to the framework only when the view returns false.
 */
package com.daldara.views.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.daldara.interfaces.IContainerView;
import com.daldara.views.DaldaRaDefaultLoginView;
import com.daldara.views.DaldaRaPhoneLoginView;
import com.daldara.views.DaldaRaRegisterView;

/**
 * 承载 SDK 各界面的 Activity：Intent 的 FUNCTION_CODE 决定显示哪个界面，
 * Activity 的事件再交给该界面处理
 */
public class ContainerActivity extends FragmentActivity {

	private IContainerView containerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FUNCTION_CODE: 1 登录，2 注册，4 手机登录，5 忘记密码
		switch (getIntent().getIntExtra("FUNCTION_CODE", 1)) {
		case 2:
			containerView = new DaldaRaRegisterView(this, savedInstanceState);
			break;
		case 4:
		case 5:
			// 网页接口没有找回密码，忘记密码时用手机验证码登录
			containerView = new DaldaRaPhoneLoginView(this, savedInstanceState);
			break;
		default:
			containerView = new DaldaRaDefaultLoginView(this, savedInstanceState);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return containerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!containerView.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so fragments receive their results before the view reacts.
		super.onActivityResult(requestCode, resultCode, data);
		containerView.onResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		containerView.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		containerView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The view is torn down before super, while the activity is still alive.
		containerView.onDestroy();
		super.onDestroy();
	}
}
