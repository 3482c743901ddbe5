/*
 * Shows a user's keys in a full-screen popup and lets them start a door unlock. A mode value kept
 * in AppContext picks between a swipeable pager and a grid, and the header icon flips it. On each
 * pager page, a click unlocks either over BLE through bleOpenDoor or over the remote web API,
 * depending on the app's BLE setting. A static wait-animation view and a static response handler
 * let the failure callback hide the animation of the last clicked key. A QR path builds a
 * time-based code from MD5 digests and rebuilds it on a one-second progress timer.
 */
package com.ixnera.mindcloud.ui;

import MobileOTP.MD5;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.KeyCaseListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.ixnera.mindcloud.util.EncodingHandler;
import com.ixnera.mindcloud.util.NetUtils;
import com.ixnera.mindcloud.util.ShortcutUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.MyGridView;
import com.ixnera.mindcloud.widget.RoundNavigationIndicator;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Title: KeyCasePopupWindow.java
 * Description: keycase of PopupWindow
 */
@SuppressLint("NewApi") 
public class KeyCasePopupWindow extends PopupWindow {
	
	private static final String TAG = KeyCasePopupWindow.class.getSimpleName();
	
	private KeyCaseListAdapter adapter;
    private RoundNavigationIndicator indicator;
    private Context mContext;
	/**
	 * Captured once from the list size at construction; the pager count and indicator length both
	 * use it, so they do not follow later changes to the list.
	 */
	private int mKeyCount = 0;
	/**
	 * Static so the static unlock handler and hideKeyGif can reach it; holds only the wait
	 * animation of the most recently clicked key and is replaced on each click.
	 */
	private static GifImageView mGifImageView;
	
	/**
	 * Replaced by the caller's list reference in the constructor, so the popup and bleOpenDoor
	 * index the same objects by pager position.
	 */
	private List<KeyBean> mKeyCaseItemList = new ArrayList<KeyBean>();
	
	/**
	 * Applies only while BLE mode is on; e.g. last accepted click at 10000 ms and a new one at
	 * 13000 ms gives 3000 < 5000, so the click is ignored.
	 */
	private static final int MIN_SHOW_KEY_OPENING = 5000; //minimum interval between two unlock clicks in BLE mode
	/**
	 * Starting at 0 lets the first click pass, since the current time is far more than 5000 ms
	 * after 0.
	 */
	private long lastClickTime = 0;
	
	private ImageView mKeyListItem;
	private TextView mKeyNameText;
	private View mMenuView;
	private MyGridView myGridView;
	private ProgressBar mProgressBar;
	private ImageView mQRImageView;
	private RelativeLayout mCancelButton;
	private FrameLayout mGridViewFrameLayout;
	private FrameLayout mViewPagerFrameLayout;
	private FrameLayout mQrcodeFrameLayout;
	
	private BleOpenDoor bleOpenDoor;
 	
	// OTP
	private String mInitSecret = null ;
	private String mOTPToken = "";
	private String mUserName;
	private String mIdentityCard;
	private String mEpochTime = "";
	private Date mNowData = null ;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that first
	 * initializes this class; it drives the OTP progress ticks.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * lastValue holds the previous scroll offset in pixels, and isScrolling is true only while the
	 * user drags; together they drive the name fade in onPageScrolled.
	 */
	private int lastValue = 0;
	private boolean isScrolling = false;


	public KeyCasePopupWindow() {
		super();
	}
	
	public KeyCasePopupWindow(final Context context, List<KeyBean> data, View.OnClickListener itemsOnClick) {
		super(context);
		
		Log.d(TAG, "bleOpenDoor对象被创建");

		mContext = context;
        mKeyCaseItemList = data;
        mKeyCount = mKeyCaseItemList.size();
        TLog.e("mKeyCount = " + mKeyCount);
        // bleOpenDoor is still null here, so the dismiss override skips its BLE close step, and
        // construction continues after this call.
        if(mKeyCount == 0){
            this.dismiss();
        }

        bleOpenDoor = new BleOpenDoor(context,mKeyCaseItemList);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.keycase_popupwindow, null);
		mCancelButton = (RelativeLayout) mMenuView.findViewById(R.id.id_cancel);
		// Cancel is handled by the caller's listener; the popup does not dismiss itself on this
		// click.
		mCancelButton.setOnClickListener(itemsOnClick);
		mGridViewFrameLayout = (FrameLayout) mMenuView.findViewById(R.id.fl_gridview);
		mViewPagerFrameLayout = (FrameLayout) mMenuView.findViewById(R.id.fl_pager);
		mQrcodeFrameLayout = (FrameLayout) mMenuView.findViewById(R.id.fl_qrcord);

		// 设置当前钥匙包名称
		mKeyNameText = (TextView) mMenuView.findViewById(R.id.id_key_name);
		mKeyNameText.setSelected(true);
		mKeyListItem = (ImageView) mMenuView.findViewById(R.id.id_key_list);
		mKeyListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Mode 1 becomes 2 (grid), and any other value becomes 1 (pager); the value lives
				// in AppContext, so other code that reads the mode sees the change.
				if( AppContext.getKeyCaseShowMode() ==1){    
					AppContext.setKeyCaseShowMode(2);
					changePager(context);
				}else{
					AppContext.setKeyCaseShowMode(1);
					changePager(context);
				}
				
			}
		});
		
		// Chooses the first visible page from the stored mode before the content view is attached.
		changePager(context);
		
		// 设置KeyCasePopupWindow的View
		this.setContentView(mMenuView);
		
		// 设置KeyCasePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置KeyCasePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置KeyCasePopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// 设置KeyCasePopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.keycase_popupwindow_Animation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置KeyCasePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取touch事件触屏位置，如果在pop_layout上方抬起，则消失窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView coordinates. With the panel top at 300 and a
				// release at y 120, the popup dismisses; a release inside the panel does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches mMenuView, not only the
				// releases above the panel.
				return true;
			}
		});

	}

	private void changePager(Context context) {
		// Only mode 1 shows the pager; any other stored value shows the grid.
		if(AppContext.getKeyCaseShowMode() ==1){ 
			showViewPager(context);
			
		}else{
			showGirdView(context);
		}
	}
	
	
	/**
	 * 显示二维码页面
	 * @param context
	 */
	private void showQRCordView(Context context) {
		mViewPagerFrameLayout.setVisibility(View.GONE);
		mGridViewFrameLayout.setVisibility(View.GONE);
		mQrcodeFrameLayout.setVisibility(View.VISIBLE);
		
		mQRImageView = (ImageView) mMenuView.findViewById(R.id.qr_code);
		mProgressBar = (ProgressBar) mMenuView.findViewById(R.id.otp_progress_bar);
		mKeyNameText.setText(R.string.qrcode_open_lock);
		mKeyListItem.setImageResource(R.drawable.ic_key_gridview);
		
		calculateOtp();
		
	}
	
	/**
	 * 显示GirdView页面
	 * @param context
	 */
	private void showGirdView(Context context) {
		mViewPagerFrameLayout.setVisibility(View.GONE);
		mQrcodeFrameLayout.setVisibility(View.GONE);
		mGridViewFrameLayout.setVisibility(View.VISIBLE);
			
		mKeyNameText.setText(R.string.main_tab_name_keycase);
		mKeyListItem.setImageResource(R.drawable.ic_key_popup);
		
		// 显示钥匙列表
		myGridView = (MyGridView) mMenuView.findViewById(R.id.gridview);
		// A new adapter is built each time the grid is shown, over the same shared list.
		adapter = new KeyCaseListAdapter(context, R.layout.key_list_item, mKeyCaseItemList);
		myGridView.setAdapter(adapter);
	}
	
	/**
	 * 显示ViewPager页面
	 * @param context
	 */
	private void showViewPager(Context context) {
		mGridViewFrameLayout.setVisibility(View.GONE);
		mQrcodeFrameLayout.setVisibility(View.GONE);
		mViewPagerFrameLayout.setVisibility(View.VISIBLE);
		
		// Guards the header text when the list is empty; an empty list keeps the previous title.
		if (mKeyCaseItemList.size() > 0) {
			mKeyNameText.setText(mKeyCaseItemList.get(0).getDeviceName());
		}
		mKeyListItem.setImageResource(R.drawable.ic_key_gridview);

		indicator = (RoundNavigationIndicator) mMenuView.findViewById(R.id.indicator);
		indicator.setLenght(mKeyCount);
		indicator.setSelected(0);
		indicator.draw();

		ViewPager pager = (ViewPager) mMenuView.findViewById(R.id.pager);
		// Each switch to pager mode creates a fresh adapter, so all pages are rebuilt and re-read
		// online and BLE state.
		pager.setAdapter(new MyPagerAdapter(context));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setSelected(position);
				indicator.draw();

				// Restores full opacity after a fade, since a drag can end with the name partly
				// transparent.
				mKeyNameText.setAlpha(1);
				mKeyNameText.setText(mKeyCaseItemList.get(position).getDeviceName());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While dragging, a growing pixel offset gives alpha 1 - offset, and a shrinking
				// one gives alpha = offset; e.g. offset 0.3 while growing gives alpha 0.7.
				if (isScrolling) {
					if (lastValue < positionOffsetPixels) {
						mKeyNameText.setAlpha(1 - positionOffset);
					} else if (lastValue > positionOffsetPixels) {
						mKeyNameText.setAlpha(positionOffset);
					}
				}
				lastValue = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Settling and idle both end the fade and restore full opacity, so the text never
				// stays dimmed once the finger lifts.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
				} else {
					isScrolling = false;
					mKeyNameText.setAlpha(1);
				}
			}

		});
	}
	
	/**
	 * 发送用户操作门禁开锁动作到网关
	 *
	 * @param position
	 */
	private void openLock(int position) {
		
		KeyBean bean = mKeyCaseItemList.get(position);
		
		// Both overloads report through the one static handler, so responses for any key show the
		// same toasts.
		RemoteWebApi.unLock(AppContext.getAccount(), AppContext.getTenantCode(),bean.getLocalDirectory(), AppContext.getAccessToken(),mUnlockHandler);
	}
	
	/**
	 * 发送用户操作门禁开锁动作到网关
	 */
	public static void openLock(String localDirectory) {
		RemoteWebApi.unLock(AppContext.getAccount(), AppContext.getTenantCode(),localDirectory, AppContext.getAccessToken(),mUnlockHandler);
	}


	/**
	 * Static and shared: success sets BleOpenDoor.opDoorSuc, and failure hides only the wait
	 * animation stored in mGifImageView.
	 */
	private static final AsyncHttpResponseHandler mUnlockHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Log.e(TAG, "onSuccess statusCode = " + statusCode);
			BleOpenDoor.opDoorSuc = true ;
			AppContext.showToast(R.string.keycase_openlock_request_ok);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, " onFailure statusCode = " + statusCode);
			KeyCasePopupWindow.hideKeyGif() ;
			AppContext.showToast(R.string.keycase_openlock_request_fail);
		}
	};

	
	/**
	 * ViewPage控制类
	 */
	class MyPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public MyPagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mKeyCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own key objects, since instantiateItem returns the inflated view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View view = inflater.inflate(R.layout.key_pager_image, container, false);
			
			// Read once when the page is created; a page built earlier keeps this state until the
			// pager recreates it.
			final boolean isOnline = mKeyCaseItemList.get(position).isIsOnline();
			final boolean isBleModule = mKeyCaseItemList.get(position).IsBLEMoudle();
			final boolean isOpenBLESetting = AppConfig.getAppConfig(mContext).getBleMode();
			
			try {
				final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.wait_gif);
				// GifDrawable can throw IOException; in that case the view is returned without
				// being added to the container and without listeners.
				gifImageView.setImageDrawable(new GifDrawable(mContext.getResources(),R.drawable.wait));
				gifImageView.setVisibility(View.INVISIBLE);
				
				final ImageView imageView = (ImageView) view.findViewById(R.id.image);
				// The tag links the key image to its own wait animation so the click handler can
				// find it.
				imageView.setTag(gifImageView);

				// The image is enabled when online or BLE-capable, but it gets a click listener
				// and animated background only under the stricter test below: online with a
				// network, or a BLE key with BLE mode on.
				imageView.setEnabled( isOnline | isBleModule );

				if ((isOnline && NetUtils.isConnected())|| (isBleModule && isOpenBLESetting)) {
					
					imageView.setBackgroundResource(R.drawable.key_open_lock_show);

					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							//点击动画
							Log.e(TAG, "MyPagerAdapter, onClick");
							bleOpenDoor.isAutoBleMode = false ;

							// BLE mode is read again at click time for the throttle, while the
							// unlock branch below uses the value captured when the page was built.
							if (AppConfig.getAppConfig(mContext).getBleMode()) {
								long nowTime = System.currentTimeMillis();
								Log.e(TAG, "时间差：" + (nowTime - lastClickTime));
								Log.e(TAG, "BleOpenDoor.opDoorSuc =" +BleOpenDoor.opDoorSuc);
								if ((nowTime - lastClickTime) < MIN_SHOW_KEY_OPENING ) {
									//当前距离上次点击时间小于5秒则不继续执行
									Log.e(TAG, "点击太快了...");
									return;
								}
								lastClickTime = nowTime; //重置时间为当前
							}
							
							Log.e(TAG, "MyPagerAdapter, 执行开锁");
							
							// Stopping before starting restarts the animation from its first frame
							// on repeated clicks.
							AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
							animationDrawable.stop();
							animationDrawable.start();
							
							// Stored statically so a failed network response can hide it before
							// the 5-second timer does.
							mGifImageView = (GifImageView) imageView.getTag();
							mGifImageView.setVisibility(View.VISIBLE);
							//5秒延时隐藏
							mGifImageView.postDelayed(new Runnable() {
								@Override
								public void run() {
									gifImageView.setVisibility(View.INVISIBLE);
								}
							}, 5000);
							
							
							// If Bluetooth is off, this click only asks the system to enable it
							// and does not unlock; the user must click again.
							if(isOpenBLESetting){
								//蓝牙开门
								if(!BluetoothLeManager.getInstance(mContext).isBluetoothEnabled()){
									Intent enableBtIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									mContext.startActivity(enableBtIntent);
								}else{
									bleOpenDoor.openLockMultiMode(position);
								}

							}else{
								//网络开门
								openLock(position);
							}
						}
					});

					// 添加快捷方式
					Button mButton = (Button) view.findViewById(R.id.btn_add_shortcut);
					mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String shortcutName = mKeyCaseItemList.get(position).getDeviceName();
							Bitmap bt = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.keycase_shortcut);
							// The pager position is passed with the shortcut so it can refer back
							// to this key's index.
							ShortcutUtils.addShortcut(AppContext.getInstance(), shortcutName, bt, position);
						}
					});
				}else{
					// Keys that fail the test get a static icon and no click or shortcut
					// listeners.
					imageView.setBackgroundResource(R.drawable.ic_key_0);
				}
				
				container.addView(view);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return view;

		}
	}
	
	
	public static void hideKeyGif() {
		// The view is null before any click and after dismiss.
		if(null != mGifImageView ) {
			mGifImageView.setVisibility(View.INVISIBLE);
		}
	}

	// 由身份证号生成OTP种子
	private void setInitSecretKey(){

		// Identity strings of 16 characters or fewer leave mInitSecret unchanged.
		if (mIdentityCard == null ||mIdentityCard.length() <= 16) {
			Log.e(TAG,"Invalid Secret Key, must not be null, and at least 20 characters as a random seed");
			return;
		}

		// 生成16位，0-9a-f字符，作为种子 SECRET
		MD5 md5 = new MD5(mIdentityCard);
		// Keeps the first 16 characters of the digest's hex form as the secret.
		mInitSecret = md5.asHex().substring(0, 16);

	}

	// 计算OTP并生成二维码
	private void calculateOtp(){
		if (mUserName == null) {
			return;
		}
		mNowData = new Date();
		mEpochTime = mNowData.getTime() + "";
		// Dropping the last four digits of the millisecond time makes the value change every 10
		// seconds; e.g. "12345678" becomes "1234".
		mEpochTime = mEpochTime.substring(0, mEpochTime.length() - 4);

		// 对EPOCHTIME与SECRET做MD5，取前6位作为OTP
		MD5 md5 = new MD5(mEpochTime + mInitSecret);
		// The token is the first 6 hex characters of the MD5 of the truncated time followed by the
		// secret.
		mOTPToken = md5.asHex().substring(0, 6);
		// The token is already updated when this check returns, but no QR code is drawn and the
		// timer is not started.
		if (mIdentityCard == null || mIdentityCard.length() <= 0) {
			Log.e(TAG, " mPersonId is invalid.");
			return;
		}
		// The QR payload is the user name, a colon and the token, rendered at 600 pixels.
		String text = mUserName + ":" + mOTPToken;
		int width = 600;
		try {
			Bitmap bitmap = EncodingHandler.createQRCode(text, width);
			mQRImageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// 启动进度计时器，进度满后重新计算OTP
		mHandler.post(mRunnable);

	}
	/**
	 * progress persists across runs. Each tick adds 1 and reschedules itself 1 second later. On
	 * reaching the bar's maximum it resets, removes that pending tick and posts a recalculation,
	 * which posts this runnable again; with a maximum of 30 the code renews about every 30
	 * seconds.
	 */
	Runnable mRunnable = new Runnable(){
		int progress = 0 ;
		@Override
		public void run() {
			progress++ ;
			mProgressBar.setProgress(progress);
			mHandler.postDelayed(mRunnable, 1000);
			if (progress >= mProgressBar.getMax()) {
				progress = 0;
				mHandler.removeCallbacks(mRunnable);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						calculateOtp();
					}
				});
			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the static reference so the static handler and hideKeyGif no longer reach this
		// popup's view.
		mGifImageView = null;
		//关闭蓝牙连接
		if (bleOpenDoor != null) {
			bleOpenDoor.closeBLE(false);
		}
	}
}
