/*
 * Lets the user choose where calls go (the app, a home number, a mobile number) and keeps those
 * choices in step with a remote service. onCreate builds one of two preference layouts, asks the
 * server for the rooms, and records the effective room's structure ID. Only after that does it
 * fetch the callee configuration and apply each entry to the switches and number fields. Each
 * switch toggle or number edit sends one setCalleeConfig request. The home and mobile handlers
 * write the number to SharedPreferences only on a 200 reply and restore the shown summary on
 * failure. Listeners and handlers share the preference fields, which the add-preferences methods
 * assign before any request is sent.
 */
package com.ixnera.mindcloud.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.CalleeBean;
import com.ixnera.mindcloud.bean.RoomsBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.SystemSetCheckboxPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class CalleeNumSetupActivity extends PreferenceActivity {

	private final static String TAG = "CalleeNumSetupActivity";
	
	private View mBackView;
	private TextView mTitleTextView;
	private SystemSetCheckboxPreference appNumSet;
	private SystemSetCheckboxPreference homeNumSet;
	/**
	 * In the 3G/4G layout only the app and home preferences are looked up, so this field and
	 * mobileNumEdit stay null there.
	 */
	private SystemSetCheckboxPreference mobileNumSet;
	/**
	 * Written by the home and mobile success handlers, under the same keys that the number
	 * preferences use.
	 */
	private SharedPreferences sp;
	private EditTextPreference homeNumEdit;
	private EditTextPreference mobileNumEdit;
	
	/**
	 * Callee type codes as they appear in each server entry; the listeners send the same values as
	 * the literals 1, 2 and 3.
	 */
	private static final int CALLEE_APP = 1;
	private static final int CALLEE_HOME = 2;
	private static final int CALLEE_MOBILE = 3;
	
	
	/*isUsed3G4G = true：表示使用3G/4G；false：表示使用wifi ap*/
	private static boolean isUsed3G4G = true;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_systemset_pref_layout_setting);
		getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击无底色

		initActionBar();
		
		/* 3G/4G */
		if(isUsed3G4G){
			// isUsed3G4G starts true and nothing in this class assigns it, so this branch is the
			// one that runs and builds only the app and home entries.
			addPreferences_for_3g4g_model();
		}
		/* wifi ap*/
		else{
			addPreferences();
		}
		
		// Assigned after the preferences are built; only the success handlers read it, and they
		// run after a network reply.
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Starts the request chain: the rooms reply sets the structure ID that the callee-config
		// request then sends, so the two calls must stay in this order.
		getRoomInfo();
	}

	/**
	 * Sends the structure ID currently held by AppContext; it is called from mGetRoomsHandler
	 * after a 200, so the ID reflects the effective room.
	 */
	private void getCalleeConfig(){
		RemoteWebApi.getCalleeConfig(AppContext.getAccount(), AppContext.getTenantCode(), AppContext.getStructureID(), 
				AppContext.getAccessToken(), mGetCalleeConfigHandler);
	}
	
	/**
	 * Applies each entry of the server's JSON array to the UI in list order, so if two entries
	 * share a type the last one wins. Non-200 success codes and failures leave the screen showing
	 * the locally stored values.
	 */
	private final AsyncHttpResponseHandler mGetCalleeConfigHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mGetLesseesHandler statusCode = " + statusCode);
			if(statusCode == 200){
				TLog.e(StringUtils.byte2String(responseBody));
				String msg = StringUtils.byte2String(responseBody);
				Gson gson = new Gson();
				List<CalleeBean> list = new ArrayList<CalleeBean>();
				//解析返回的消息
				list = gson.fromJson(msg, new TypeToken<List<CalleeBean>>() {}.getType()); 
				for(int i = 0; i < list.size(); i++){
					int calleeType = list.get(i).getCalleeType();
					boolean enabled = list.get(i).isEnabled();
					String calleeNumber = list.get(i).getCalleeNumber();
					if(isUsed3G4G){
						setCalleeConfig_for_3g4g_model(calleeType, enabled, calleeNumber);
					}else{
						setCalleeConfig(calleeType, enabled, calleeNumber);
					}
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "^^ statusCode = " + statusCode);
		}
	};
	
	/**
	 * Maps one server entry onto the wi-fi AP layout. The number is copied into the edit
	 * preference only when the entry is enabled, so a disabled entry keeps the locally stored
	 * number but greys out its field; unknown types are ignored.
	 */
	private void setCalleeConfig(int calleeType, boolean enabled, String num){

		switch (calleeType) {
		case CALLEE_APP:
			appNumSet.setChecked(enabled);
			break;
		case CALLEE_HOME:
			homeNumSet.setChecked(enabled);
			homeNumEdit.setEnabled(enabled);
			if(enabled){
				homeNumEdit.setSummary(num);
				homeNumEdit.setText(num);
			}
			break;
		case CALLEE_MOBILE:
			mobileNumSet.setChecked(enabled);
			mobileNumEdit.setEnabled(enabled);
			if(enabled){
				mobileNumEdit.setSummary(num);
				mobileNumEdit.setText(num);
			}
			break;
		default:
			break;
		}
	}
	
	/*3g/4g*/
	private void setCalleeConfig_for_3g4g_model(int calleeType, boolean enabled, String num){
		// Same mapping for the 3G/4G layout, which has no mobile entries, so type 3 falls to
		// default. An enabled home entry greys out the app switch and a disabled one makes it
		// usable again, matching the home switch listener.
		switch (calleeType) {
		case CALLEE_APP:
			appNumSet.setChecked(enabled);
			break;
		case CALLEE_HOME:
			homeNumSet.setChecked(enabled);
			homeNumEdit.setEnabled(enabled);
			if(enabled){
				appNumSet.setEnabled(false); //同一时间只能设置一种模式
				homeNumEdit.setSummary(num);
				homeNumEdit.setText(num);
				}else{
				 appNumSet.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the wi-fi AP layout with all three switches and both number fields. Switch listeners
	 * send the new state at once; number edits send the typed number with enabled set to true.
	 */
	private void addPreferences(){
		addPreferencesFromResource(R.xml.pref_callee_num_setup);
		appNumSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_app_callee_num_key));
		appNumSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// App calls carry no number, so null is sent in its place.
				RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), AppContext.getTenantCode(),
						AppContext.getStructureID(), 1, isChecked, null, AppContext.getAccessToken(), mAppNumHandler);
			}
		});
		
		homeNumEdit = (EditTextPreference) findPreference(getString(R.string.pref_home_callee_num_edit_key));
		// Shows the stored number; if none is stored the summary is empty.
		homeNumEdit.setSummary(homeNumEdit.getText());
        homeNumEdit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newVaule) {
				// An empty entry only shows a toast: no request is sent, and because the listener
				// returns false the old number stays stored.
				if(StringUtils.isEmpty(newVaule.toString())){
					AppContext.showToast(R.string.tip_info_error_callee_empty);
				}else{
					preference.setSummary(newVaule.toString());
					RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), 
							AppContext.getTenantCode(), AppContext.getStructureID(), 2, true, 
							newVaule.toString(), AppContext.getAccessToken(), mHomeNumHandler);
				}
				// Returning false keeps the framework from storing the value now. mHomeNumHandler
				// stores it only after the server answers 200. The summary above already shows the
				// new number; a failed request puts the stored one back.
				return false;
			}
		});
		
		homeNumSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_home_callee_num_key));
		homeNumSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					homeNumEdit.setEnabled(true);
				}else{
					homeNumEdit.setEnabled(false);
				}
				// A number whose request failed can still sit in the dialog field. Resetting the
				// field to the stored value makes the success handler commit the stored number
				// rather than that leftover entry.
				homeNumEdit.getEditText().setText(homeNumEdit.getText());
				RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), AppContext.getTenantCode(),
						AppContext.getStructureID(), 2, isChecked, homeNumEdit.getText(), AppContext.getAccessToken(), mHomeNumHandler);
			}
		});
		
		mobileNumEdit = (EditTextPreference) findPreference(getString(R.string.pref_mobile_callee_num_edit_key));
		mobileNumEdit.setSummary(mobileNumEdit.getText());
        mobileNumEdit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newVaule) {
				if(StringUtils.isEmpty(newVaule.toString())){
					AppContext.showToast(R.string.tip_info_error_callee_empty);
				}else{
					preference.setSummary(newVaule.toString());
					RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), 
							AppContext.getTenantCode(), AppContext.getStructureID(), 3, true, 
							newVaule.toString(), AppContext.getAccessToken(), mMobileNumHandler);
				}
				return false;
			}
		});
		
		mobileNumSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_mobile_callee_num_key));
		mobileNumSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mobileNumEdit.setEnabled(true);
				}else{
					mobileNumEdit.setEnabled(false);
				}
				mobileNumEdit.getEditText().setText(mobileNumEdit.getText());
				RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), AppContext.getTenantCode(),
						AppContext.getStructureID(), 3, isChecked, mobileNumEdit.getText(), AppContext.getAccessToken(), mMobileNumHandler);
			}
		});	
	}
	
	/**
	 * Only logs, so the app switch keeps the state the user set even if the request fails.
	 */
	private final AsyncHttpResponseHandler mAppNumHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mAppNumHandler statusCode = " + statusCode);
		}
		
		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "^^ statusCode = " + statusCode);
		}
	};
	
	/**
	 * Shared by the home switch and the home number edit, so on a 200 both paths commit whatever
	 * number is in the dialog field.
	 */
	private final AsyncHttpResponseHandler mHomeNumHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mHomeNumHandler statusCode = " + statusCode);
			if(statusCode == 200){
				// The number is read from the dialog's field, which holds the value the server was
				// sent (the switches put the stored number there first). On 200 it is committed
				// under the same key the preference uses, then mirrored into the preference.
				String num = homeNumEdit.getEditText().getText().toString();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(getResources().getString(R.string.pref_home_callee_num_edit_key), num);
				editor.commit();
				// Updates the value getText returns, which later summaries and switch toggles
				// read.
				homeNumEdit.setText(num);
			}
		}
		
		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "^^ statusCode = " + statusCode);
			TLog.e(StringUtils.byte2String(responseBody));
			// Only the summary is restored; the dialog field still holds the number that failed
			// until a switch toggle resets it.
			homeNumEdit.setSummary(homeNumEdit.getText());
		}
	};
	
	private final AsyncHttpResponseHandler mMobileNumHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mMobileNumHandler statusCode = " + statusCode);	
			if(statusCode == 200){
				// Same commit path as the home handler, keyed by the mobile number preference.
				String num = mobileNumEdit.getEditText().getText().toString();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(getResources().getString(R.string.pref_mobile_callee_num_edit_key), num);
				editor.commit();
				mobileNumEdit.setText(num);
			}
		}
		
		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "^^ statusCode = " + statusCode);
			mobileNumEdit.setSummary(mobileNumEdit.getText());
		}
	};
	
	/**
	 * Builds the 3G/4G layout with the app switch and the home switch and number only; the mobile
	 * fields are never assigned here.
	 */
	private void addPreferences_for_3g4g_model(){
		addPreferencesFromResource(R.xml.pref_callee_num_3g4g_setup);
		
		appNumSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_app_callee_num_key));
		appNumSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), AppContext.getTenantCode(),
						AppContext.getStructureID(), 1, isChecked, null, AppContext.getAccessToken(), mAppNumHandler);
			}
		});
		
		homeNumEdit = (EditTextPreference) findPreference(getString(R.string.pref_home_callee_num_edit_key));
		homeNumEdit.setSummary(homeNumEdit.getText());
        homeNumEdit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newVaule) {
				if(StringUtils.isEmpty(newVaule.toString())){
					AppContext.showToast(R.string.tip_info_error_callee_empty);
				}else{
					preference.setSummary(newVaule.toString());
					RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), 
							AppContext.getTenantCode(), AppContext.getStructureID(), 2, true, 
							newVaule.toString(), AppContext.getAccessToken(), mHomeNumHandler);
				}
				return false;
			}
		});
		
		homeNumSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_home_callee_num_key));
		homeNumSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					appNumSet.setEnabled(false); //同一时间只能设置一种模式
					homeNumEdit.setEnabled(true);
				}else{
					appNumSet.setEnabled(true);
					homeNumEdit.setEnabled(false);
				}
				homeNumEdit.getEditText().setText(homeNumEdit.getText());
				RemoteWebApi.setCalleeConfig(CalleeNumSetupActivity.this, AppContext.getAccount(), AppContext.getTenantCode(),
						AppContext.getStructureID(), 2, isChecked, homeNumEdit.getText(), AppContext.getAccessToken(), mHomeNumHandler);
			}
		});
		
	}

	/**
	 * Wires the layout's own action bar: the back view behaves like the system back key, and the
	 * title comes from a string resource.
	 */
	private void initActionBar(){
		mBackView = findViewById(R.id.btn_back);
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		mTitleTextView = (TextView)findViewById(R.id.tv_actionbar_title);
		mTitleTextView.setText(R.string.item_text_call);
	}
	

	/**
	 * Stores the structure ID of each effective room in turn, so the last effective one wins; if
	 * none is effective, the previously stored ID is kept. The callee config is requested only
	 * after a 200, so a failed rooms request leaves the switches showing local values.
	 */
	private final AsyncHttpResponseHandler mGetRoomsHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mGetRoomsHandler statusCode = " + statusCode);
			if (statusCode == 200) {
				String msg = StringUtils.byte2String(responseBody);
				Gson gson = new Gson();
				List<RoomsBean> list = new ArrayList<RoomsBean>();
				list = gson.fromJson(msg, new TypeToken<List<RoomsBean>>() {
				}.getType());

				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getIsEffective() == true){
						AppContext.setStructureID(list.get(i).getStructureID());
					}
				}

				getCalleeConfig();// 请求呼叫设置
			}
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "xx statusCode = " + statusCode);

		}
	};

	/**
	 * Needs only account, tenant and token, not the structure ID that its reply later sets.
	 */
	private void getRoomInfo(){
		RemoteWebApi.getRooms(AppContext.getAccount(), AppContext.getTenantCode(), 
				AppContext.getAccessToken(), mGetRoomsHandler);
	}
}
