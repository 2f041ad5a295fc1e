/*
 * Contract for a screen hosted by ContainerActivity, which forwards its key, back, result,
 * permission, resume and destroy events to the one current view; views look up resources by name.
 */
package com.daldara.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * ContainerActivity 中显示的界面，接收 Activity 的按键、返回、结果、权限、恢复和销毁事件
 */
public interface IContainerView {

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onResult(int requestCode, int resultCode, Intent data);

	/** 返回 true 表示界面已处理返回键 */
	boolean onBackPressed();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onDestroy();

	void onResume();

	int getIdentifier(String name, String type);
}
