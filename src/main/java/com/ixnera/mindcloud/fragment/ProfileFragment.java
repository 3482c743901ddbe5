/*
 * Shows the signed-in user's profile page: account, mobile number and app version read from
 * AppContext, a check-in section, a status light, and entries that open other screens or log out.
 * onCreate caches the profile strings through initData before onCreateView inflates the layout, so
 * initView can put them straight into the text views. The fragment is the click listener for every
 * entry wired in initView and initActionBar, and onClick dispatches on the view id. Logging out
 * goes through a confirm dialog that sends a logout request, clears the stored SIP and account
 * data and returns to the login screen.
 */
package com.ixnera.mindcloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseFragment;
import com.ixnera.mindcloud.ui.BandCard;
import com.ixnera.mindcloud.ui.CheckInActivity;
import com.ixnera.mindcloud.ui.CheckInRecordActivity;
import com.ixnera.mindcloud.ui.FaceCollectionActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.LoginActivity;
import com.ixnera.mindcloud.ui.ModifyPwdActivity;
import com.ixnera.mindcloud.ui.SystemSetupActivity;
import com.ixnera.mindcloud.ui.WebActivity;
import com.ixnera.mindcloud.ui.linphone.AnnouncementActivity;
import com.ixnera.mindcloud.util.ListDataSave;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;
import com.tencent.bugly.beta.Beta;

import org.apache.http.Header;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ProfileFragment extends BaseFragment {

	private View mBackView;
	private RelativeLayout mAppVersion;
	private RelativeLayout mAppExit;
	private LinearLayout mSetting;
	private LinearLayout mModifyPwd;
	private LinearLayout mCheckIn;
	private LinearLayout mCheckInRecord;
	private TextView mTitleTextView;
	private TextView mAccountTextView;
	private TextView mMobileTextView;
	private TextView mVersionTextView;
	private View band;// 绑定卡

	/**
	 * Copied from AppContext once in initData; if the view is rebuilt later, it shows these cached
	 * values, not fresh ones.
	 */
	private String mAccount;
	private String mFullName;
	private String mMobile;
	private String mVersion;

	private LinphoneCoreListenerBase mListener;

	/**
	 * Set by setLoginLogo to the connected or error drawable, based only on the login flag.
	 */
	private ImageView statusLed;

	/**
	 * Container shown only while AppContext reports the user as checked in; see Check.
	 */
	private View cols;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the profile strings are ready when initView writes them
		// into the text views.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_profile, null);
		initView(view);
		initActionBar(view);
		// Check and setLoginLogo use cols and statusLed, which initView assigns, so both calls
		// must come after it.
		Check();
		setLoginLogo();
		return view;
	};

	public void Check() {
		super.Check();
		// GONE removes the check-in block from the layout entirely, so it takes no space when the
		// user is not checked in.
		if (AppContext.getIsCheckIn()) {
			cols.setVisibility(View.VISIBLE);
		} else {
			cols.setVisibility(View.GONE);
		}
	};

	public void setLoginLogo() {
		// The light follows the login flag only, not the SIP registration state.
		if (AppContext.getIsLogin()) {
			statusLed.setImageResource(R.drawable.led_connected);
		} else {
			statusLed.setImageResource(R.drawable.led_error);
		}
	};

	@Override
	public void initView(View view) {
		mAccountTextView = (TextView) view.findViewById(R.id.account);
		mMobileTextView = (TextView) view.findViewById(R.id.mobile);
		mModifyPwd = (LinearLayout) view.findViewById(R.id.modify_pwd);
		band = view.findViewById(R.id.band);
		band.setOnClickListener(this);
		mSetting = (LinearLayout) view.findViewById(R.id.setting);
		mVersionTextView = (TextView) view.findViewById(R.id.version);
		mAppVersion = (RelativeLayout) view.findViewById(R.id.app_version);
		mAppExit = (RelativeLayout) view.findViewById(R.id.app_exit);
		mCheckIn = (LinearLayout) view.findViewById(R.id.check_in);
		mCheckInRecord = (LinearLayout) view.findViewById(R.id.check_in_record);
		statusLed = (ImageView) view.findViewById(R.id.status_led);
		cols = view.findViewById(R.id.cols);
		mAccountTextView.setText(mAccount);
		mMobileTextView.setText(mMobile);
		mVersionTextView.setText(mVersion);

		mModifyPwd.setOnClickListener(this);
		mAppVersion.setOnClickListener(this);
		mAppExit.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mCheckIn.setOnClickListener(this);
		// The privacy and face entries are not kept in fields because they only need a click
		// listener.
		view.findViewById(R.id.privacy).setOnClickListener(this);
		view.findViewById(R.id.face).setOnClickListener(this);

		mCheckInRecord.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mAccount = AppContext.getAccount();
		mFullName = AppContext.getFullName();
		mMobile = AppContext.getMobile();
		mVersion = AppContext.getInstance().getVersionName();
	}

	@Override
	public void onClick(View view) {
		// Ids without a case here do nothing when clicked.
		switch (view.getId()) {
		case R.id.announcement:
			startActivity(new Intent(getActivity(), AnnouncementActivity.class));
			break;
		case R.id.band:
			startActivity(new Intent(getActivity(), BandCard.class));
			break;
		case R.id.app_version:
			// Asks the Bugly upgrade SDK to check for a newer app version.
			Beta.checkUpgrade();
			break;
		case R.id.app_exit:
			onClickExit();
			break;
		case R.id.modify_pwd:
			onclickModifyPwd();
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(), SystemSetupActivity.class));
			break;
		case R.id.check_in:
			startActivity(new Intent(getActivity(), CheckInActivity.class));
			break;
		case R.id.btn_back:
			((HomeActivity) getActivity()).onBackToHomeFragment();
			break;
		case R.id.check_in_record:
			// The records screen opens only after check-in; otherwise a toast explains why nothing
			// opened.
			if (!AppContext.getIsCheckIn()) {
				AppContext.showToast(R.string.not_check_in);
			} else {
				startActivity(new Intent(getActivity(),
						CheckInRecordActivity.class));
			}
			break;
		case R.id.privacy:// 隐私政策
			// Passes the localized page title under "string" and the policy page address under
			// "url".
			startActivity(new Intent(getActivity(), WebActivity.class)
					.putExtra("string", getString(R.string.privacy)).putExtra(
							"url",
							"http://www.policy-host.example:9090/PrivacyPolicy.html"));
			break;
		case R.id.face://人脸采集
			startActivity(new Intent(getActivity(), FaceCollectionActivity.class));
			break;
		}
	}

	private void onclickModifyPwd() {
		Intent intent = new Intent(getActivity(),
				ModifyPwdActivity.class);
		startActivity(intent);
	}

	private void onClickExit() {
		// The negative button has a null listener, so Cancel just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.exit_current);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The request is asynchronous and both handler callbacks are empty, so the
						// local cleanup below runs at once, whatever the server replies.
						RemoteWebApi.AppLogout(AppContext.getAccessToken(),
								mAppLogoutHandler);
						// Local login state, the SIP account, the stored account and the list
						// saved under "ckeyPopup" are all wiped before the login screen opens.
						AppContext.setIsAutoLogin(false);
						SipManagerUtil.clearSipAccount();
						SipManagerUtil.clearAccount();
						new ListDataSave(AppContext.getInstance(), "ckeyPopup")
								.clearKey();
						startActivity(new Intent(getContext(),
								LoginActivity.class));
						// Finishing the host activity removes it from the back stack, so Back on
						// the login screen does not return here.
						getActivity().finish();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private final AsyncHttpResponseHandler mAppLogoutHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * The back button sends clicks to the btn_back case of onClick; the title is fixed to the
	 * profile tab name.
	 */
	private void initActionBar(View view) {
		mBackView = view.findViewById(R.id.btn_back);
		mBackView.setOnClickListener(this);

		mTitleTextView = (TextView) view.findViewById(R.id.tv_actionbar_title);
		mTitleTextView.setText(R.string.main_tab_name_profile);
	}

	/**
	 * Maps a SIP registration state to an LED drawable. Only RegistrationOk gives the connected
	 * light, and for the default account the live core's default proxy must also be registered.
	 * Every other state, and any exception, gives the error light. Example: RegistrationOk with
	 * isDefaultAccount false gives connected; RegistrationOk with isDefaultAccount true and a null
	 * core gives error.
	 */
	@SuppressWarnings("deprecation")
	private int getStatusIconResource(LinphoneCore.RegistrationState state,
			boolean isDefaultAccount) {

		try {
			LinphoneCore lcn = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
			boolean defaultAccountConnected = isDefaultAccount
					&& lcn != null
					&& lcn.getDefaultProxyConfig() != null
					&& lcn.getDefaultProxyConfig().isRegistered();
			// For a non-default account, the state alone decides the result.
			boolean loggedin = !isDefaultAccount;
			if (state == LinphoneCore.RegistrationState.RegistrationOk
					&& (defaultAccountConnected || loggedin)) {
				return R.drawable.led_connected;
			} else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
				return R.drawable.led_error;
			} else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
				return R.drawable.led_error;
			} else {
				return R.drawable.led_error;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return R.drawable.led_error;
		}
	}

}
