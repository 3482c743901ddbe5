/*
 * Video player built on JZVideoPlayerStandard with its own layout, which reports playback to an
 * optional PlayerListener and tracks a local State of Playing or Pause. onStatePlaying sets
 * Playing and calls Play(). onStateAutoComplete calls Complete(index) and sets Pause. click()
 * flips State before passing a start-button click to the library, so getState() reflects these
 * local changes.
 */
package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.interf.PlayerListener;

public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

	public static final int Playing = 0;
	public static final int Pause = 1;

	private PlayerListener playerListener;
	private int State = Pause; // 初始状态为停止
	private int index;

	public MyJZVideoPlayerStandard(Context context) {
		super(context);
	}

	public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutId() {
		return R.layout.myjz_layout_standard;
	}

	/**
	 * @param playerListener
	 * @param index
	 *            播放器所处的index。
	 */
	public void setPlayerListener(PlayerListener playerListener, int index) {
		this.playerListener = playerListener;
		this.index = index;
	}

	@Override
	public void onStateAutoComplete() {
		super.onStateAutoComplete();

		// Without setPlayerListener no callback fires, but State is still updated.
		if (playerListener != null) {
			playerListener.Complete(index);
		}
		State = Pause;
	}

	public void hideStartButton() {
		startButton.setVisibility(View.GONE);
	}

	@Override
	public void onStatePlaying() {
		super.onStatePlaying();

		if (playerListener != null) {
			playerListener.Play();
		}
		State = Playing;
	}

	public int getState() {
		return this.State;
	}

	public void click() {
		// 0->1, 1->0; 原理：1实际是停止状态的状态码，0实际是播放状态的状态码。1-0=1,1-1=0
		this.State = 1 - this.State;
		super.onClick(startButton);
	}
}
