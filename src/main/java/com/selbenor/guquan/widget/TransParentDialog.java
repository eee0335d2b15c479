/*
 * A dialog with no title bar and a transparent window background that is dismissed by touching
 * outside it.
 */
package com.selbenor.guquan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 背景透明的对话框，内容由调用者通过 getWindow().setContentView() 设置。
 */
public class TransParentDialog extends Dialog {

	public TransParentDialog(Context context, int theme) {
		super(context, theme);
		// requestWindowFeature must run before any content is set, so it is called here in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
	}
}
