/*
 * Modal wait dialog that the user cannot cancel, so each caller must dismiss it on every outcome.
 */
package com.daldara.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求服务器时显示的等待框
 */
public class DaldaRaLoadingDialog extends ProgressDialog {

	public DaldaRaLoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
