/*
 * Loading dialog whose content is the loading_dialog layout, with a progress bar and a tip text.
 * Both constructors call init, so both views exist before either setter runs.
 */
package com.ixnera.mindcloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnera.mindcloud.R;

/**
 * 加载提示框
 */
public class LoadDialog extends Dialog{
	private Context mContext;
	private ProgressBar loading_proBar;
	private TextView tip_tv;
	
	public LoadDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	private void init() {
		setContentView(R.layout.loading_dialog);
		loading_proBar = (ProgressBar) findViewById(R.id.loading_dialog_proBar_loadicon);
		tip_tv = (TextView) findViewById(R.id.loading_dialog_tv_tip);
	}
	
	/**
	 * 设置进度条的滚动条样式
	 */
	public void setLoadingIv(int scrollBarStyle){
		// Changes only the progress bar's scroll bar style, taking a View constant such as
		// View.SCROLLBARS_INSIDE_OVERLAY.
		loading_proBar.setScrollBarStyle(scrollBarStyle);
	}
	
	/**
	 * 设置提示信息
	 */
	public void setTipMsg(String msg){
		// Replaces the tip text each time it is called.
		tip_tv.setText(msg);
	}
}
