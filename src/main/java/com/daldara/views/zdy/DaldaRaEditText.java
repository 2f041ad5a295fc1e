/*
 * Layout-only EditText: it has just the inflation constructor, so code cannot build it from a
 * Context alone.
 */
package com.daldara.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 布局中使用的输入框
 */
public class DaldaRaEditText extends EditText {

	public DaldaRaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
