/*
 * Dialog with a fixed layout whose single text line can be changed; both constructors set the
 * layout, so setMessage works right after construction.
 */
package com.ixnera.mindcloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixnera.mindcloud.R;

/**
 * 等待提示框：转圈加一行提示文字
 */
public class WaitDialog extends Dialog {
	private TextView _messageTv;

	public WaitDialog(Context context) {
		super(context);
		init();
	}

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_wait);
		_messageTv = (TextView) findViewById(R.id.waiting_tv);
	}

	/**
	 * Takes a string resource id, not a number to print.
	 */
	public void setMessage(int message) {
		_messageTv.setText(message);
	}

	public void setMessage(String message) {
		_messageTv.setText(message);
	}
}
