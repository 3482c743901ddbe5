/*
 * Shows the check-in records for the current tenant in a pull-to-refresh list, and lets the user
 * scan a QR code to bind a device to a room. initData fetches the records through RemoteWebApi
 * into one shared handler, which filters the result, sorts it in reverse order and builds a new
 * adapter each time. The pull-down and pull-up tasks pause and then run the same fetch. The scan
 * button first checks the camera permission, then starts CaptureActivity for a result, and the
 * scanned text is used as a device serial number. After the user confirms, the tenant's rooms are
 * fetched and the device is bound directly or passed to IndoorBindingActivity, depending on how
 * many rooms are effective.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.CheckInRecordListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.CheckInRecordBean;
import com.ixnera.mindcloud.bean.RoomsBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.widget.zxing.android.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class CheckInRecordActivity extends BaseActivity {
	private static final String TAG = "CheckInRecordActivity";

    /**
     * Two request codes keep the callbacks apart: 4 marks the scanner result in onActivityResult,
     * and 3 marks the camera permission reply in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_QRCODE_RESULT = 4;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 3;
    private ImageButton mQRCodeScanBtn;

    /**
     * Backing list handed to every new adapter; the records handler clears and refills this same
     * list, so the adapter and this field share one list.
     */
    private List<CheckInRecordBean> mCheckInRecordList = new ArrayList<>();
	private CheckInRecordListAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout mTipsEmptyRecord;
	/**
	 * Page counter moved by the pull tasks: pull-up adds one, and pull-down subtracts one but
	 * never goes below 1 (3 becomes 2, 1 stays 1).
	 */
	private int mCurrentPageNum = 1;
	
    //绑定设备相关变量
	private List<RoomsBean> roomsBeanList = new ArrayList<>();
	/**
	 * Non-null only while the binding progress dialog is showing; dismissProgressDialog sets it
	 * back to null.
	 */
	private ProgressDialog dialog = null;    // 等待框

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_in_record;
	}
	
	@Override
	protected boolean hasBackButton() {
		return true;
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
        mQRCodeScanBtn = (ImageButton) findView(R.id.qr_code_scan);
        mQRCodeScanBtn.setVisibility(ImageButton.VISIBLE);
        mQRCodeScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击二维码扫描按钮后启动二维码扫描功能
                Log.e(TAG, "启动二维码扫描界面");

                startQRCodeScanning();
            }
        });

		setActionBarTitle(R.string.check_in_record);
		// This wait dialog is closed by hideWaitDialog in both the success and failure callbacks
		// of the records handler, after initData's fetch returns.
		showWaitDialog(R.string.progress_update);
		mTipsEmptyRecord = (LinearLayout) findViewById(R.id.tips_empty_record);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
 		// BOTH turns on the pull-down and pull-up gestures, which map to the two callbacks of the
 		// listener set below.
 		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); //刷新模式

		initIndicator();

		// OnRefreshListener2 中的onPullDownToRefresh与onPullUpToRefresh 回调方法分别为上下刷新
 		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
 			@Override
 			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onPullDownToRefresh");
 				// 更新时间
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
 						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
 				// The header's "last updated" text is set to the current date and time with
 				// abbreviated names, just before the refresh task starts.
 				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
 				// 执行向下滚动异步任务
 				new RefreshDataTask().execute();
 			}

 			@Override
 			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onPullUpToRefresh");
 				// 执行加载更多异步任务
 				new LoadMoreDataTask().execute();
 			}
 		});

	}

    /**
     * 启动二维码扫描功能
     */
    private void startQRCodeScanning(){
        Log.e(TAG, "启动二维码扫描界面");

        // From Android 6.0 (API 23) camera access is a runtime permission, so it is checked first;
        // on older versions the install-time grant is enough and the scanner starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//安卓6.0以上版本
            boolean iscameragranted = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (iscameragranted) {
                Log.e(TAG, "已有Camra权限，启动二维码扫描界面");

                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QRCODE_RESULT);
            } else {//没有权限
                Log.e(TAG, "无Camra权限，请求权限");

                // When the permission is missing, scanning restarts only from
                // onRequestPermissionsResult once the user allows the camera.
                checkAndRequestCameraPermissions();
            }
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QRCODE_RESULT);
        }
    }

    /**
     * 请求Camra权限
     */
    private void checkAndRequestCameraPermissions(){
        // Collects the missing permissions; only CAMERA is checked, so the array holds at most one
        // entry and nothing is requested when it is already granted.
        List<String> requestPermissions=new ArrayList<String>();
        int hasCameraPermission = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
        Log.e(TAG, "[Permission] Camera permission is " + (hasCameraPermission == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        if (requestPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_PERMISSION_CAMERA);
        }
    }

    /**
     * 权限请求回调结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Walks every returned permission and starts the scanner for a granted CAMERA entry; a
        // denial or an empty result starts nothing.
        if(requestCode == REQUEST_CODE_PERMISSION_CAMERA){
            Log.e(TAG, "Camera权限请求结果");

            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    Log.e(TAG, "grantResults[i] = "+grantResults[i]+" permisions[i] = "+permissions[i]);
                    if ((grantResults[i] == PackageManager.PERMISSION_GRANTED) &&
                            Manifest.permission.CAMERA.equals(permissions[i])) {
                        Log.e(TAG, "Camera权限请求成功，启动二维码扫描");

                        Intent intent = new Intent(this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_QRCODE_RESULT);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理二维码扫描结果
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan for request code 4 reaches the binding dialog; anything else,
        // including a cancelled scan, shows the scan-failed toast.
        if (requestCode == REQUEST_CODE_QRCODE_RESULT && resultCode == RESULT_OK) {
            // CaptureActivity returns the decoded text under the "codedContent" extra, and that
            // text is used as the device serial number.
            String QRCodeContent = data.getStringExtra("codedContent");
            Log.e(TAG, "扫码成功，QRCodeContent = "+QRCodeContent);

            showDeviceBindingDialog(QRCodeContent);
        } else {
            Toast.makeText(CheckInRecordActivity.this, getString(R.string.indoor_binding_qrcode_scan_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示设备绑定提示Dialog
     * @param devSn
     */
    private void showDeviceBindingDialog(final String devSn) {
        // Custom title and message views give centred, larger text; the positive button starts
        // binding with the scanned serial, and the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView titleTextView = new TextView(CheckInRecordActivity.this);
        titleTextView.setText(R.string.indoor_binding_dialog_title);
        titleTextView.setPadding(10, 30, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(getResources().getColor(R.color.main_blue));

        TextView messageTextView = new TextView(CheckInRecordActivity.this);
        messageTextView.setText(R.string.indoor_binding_dialog_message);
        messageTextView.setPadding(10, 40, 10, 10);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextSize(18);

        builder.setCustomTitle(titleTextView)
                .setView(messageTextView)
                .setPositiveButton(R.string.indoor_binding_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //进行设备绑定
                        bindingToRoom(devSn);
                    }
                })
                .setNegativeButton(R.string.indoor_binding_dialog_cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 进行设备绑定
     * @param devSn
     */
    private void bindingToRoom(final String devSn){
        // The progress dialog stays up until one of the two HTTP callbacks dismisses it.
        showProgressDialog(R.string.wait_room);
        // 获取租户下的全部房屋信息
        RemoteWebApi.getRooms(AppContext.getAccount(), AppContext.getTenantCode(), AppContext.getAccessToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgressDialog();
                // 处理结果
                if (statusCode == 200) {
                    String result = StringUtils.byte2String(responseBody);// result就是json字符串
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RoomsBean>>() {
                    }.getType();
                    roomsBeanList = gson.fromJson(result, type);

                    List<RoomsBean> availableRoomsBeanList = new ArrayList<>();

                    Log.e(TAG, "roomsBeanList.size = "+roomsBeanList.size());
                    for(int i=0;i<roomsBeanList.size();i++){
                        // Only rooms flagged effective are offered. For example, three rooms with
                        // one effective bind straight to that room, and two effective open the
                        // room picker.
                        if(roomsBeanList.get(i).getIsEffective()){
                            availableRoomsBeanList.add(roomsBeanList.get(i));
                        }
                    }

                    Log.e(TAG, "有效房屋个数: "+availableRoomsBeanList.size());

                    // With 0 effective rooms a failure toast is shown. With 1, bindDeviceSnToRoom
                    // binds directly without opening a screen. With more, IndoorBindingActivity
                    // opens with the serial and the filtered list as extras.
                    if(availableRoomsBeanList.size() == 0){
                        AppContext.showToast(R.string.tip_room_for_elevator_failed);
                    } else if(availableRoomsBeanList.size() == 1){
                        RoomsBean bean = availableRoomsBeanList.get(0);
                        // 唯一的有效房屋
                        Log.e(TAG, "绑定到房屋: "+bean.getStructureName()+" 房屋结构："+bean.getStructureDirectory());

                        IndoorBindingActivity.bindDeviceSnToRoom(CheckInRecordActivity.this, devSn, bean);
                    } else {
                        Intent intent = new Intent(CheckInRecordActivity.this, IndoorBindingActivity.class);
                        intent.putExtra("devSn", devSn);
                        // The filtered list is passed as a JSON string extra under "roomList",
                        // made with the same Gson instance, instead of as objects.
                        String roomListJson = gson.toJson(availableRoomsBeanList);
                        Log.e(TAG, "roomListJson = "+roomListJson);
                        intent.putExtra("roomList", roomListJson);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgressDialog();
                AppContext.showToast(R.string.tip_room_for_elevator_failed);
            }
        });
    }

    /**
     * The dialog is kept in a field so dismissProgressDialog can close it from either HTTP callback.
     */
    private void showProgressDialog(int id) {
        //结果提示框
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(id));

        dialog.setIcon(android.R.drawable.ic_dialog_map);
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        // The back key may cancel the dialog but a touch outside does not; cancelling does not
        // stop the room request, whose callbacks still run and dismiss through the field.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The null check makes a second call do nothing, and clearing the field releases the finished
     * dialog.
     */
    private void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

	/**
	 *  初始化指示器
	 */
	private void initIndicator() {

 		// The flags (true, false) select only the header labels for pull-down; the call below with
 		// (false, true) selects the footer labels for pull-up.
 		ILoadingLayout startLabels = mPullRefreshListView
 				.getLoadingLayoutProxy(true, false);
 		startLabels.setPullLabel(getString(R.string.tip_pull_to_refresh));// 刚下拉时，显示的提示
 		startLabels.setRefreshingLabel(getString(R.string.tip_refreshing));// 刷新时
 		startLabels.setReleaseLabel(getString(R.string.tip_relese_to_refresh));// 下来达到一定距离时，显示的提示  

 		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
 				false, true);
 		endLabels.setPullLabel(getString(R.string.tip_loading_more));// 刚上拉时，显示的提示  
 		endLabels.setRefreshingLabel(getString(R.string.tip_is_loading));// 刷新时  
		endLabels.setReleaseLabel(getString(R.string.tips_release_to_load));// 上拉达到一定距离时，显示的提示  
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// 获取认证记录
		getCheckInRecords();
	}
	
	/**
	 * 获取认证记录
	 */
	private void getCheckInRecords() {
		// Initial load, refresh and load-more all go through this call, using the tenant code and
		// token from AppContext, and all land in mPersonnelStructuresByTenementHandler.
		RemoteWebApi.getPersonnelStructuresByTenement(AppContext.getTenantCode(), AppContext.getAccessToken(), mPersonnelStructuresByTenementHandler);
	}

	/**
	 * 获取认证记录列表回调
	 */
	private final AsyncHttpResponseHandler mPersonnelStructuresByTenementHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
			Log.e(TAG, "mPersonnelStructuresByTenementHandler statusCode = " + responseCode);

			// The wait dialog is closed on both success and failure.
			hideWaitDialog();
			// 处理结果
			if (responseCode == 200) {
				String result = StringUtils.byte2String(responseBody);// result就是json字符串
				Gson gson = new Gson();
				List<CheckInRecordBean> tempList = new ArrayList<CheckInRecordBean>();
				Type type = new TypeToken<List<CheckInRecordBean>>(){}.getType();
				tempList = gson.fromJson(result, type);		//解析结果
				
				// 审核状态为2且已失效的记录不显示
				mCheckInRecordList.clear();
				for(CheckInRecordBean checkInRecordBean : tempList) {
					// Drops only records that have audit status 2 and are no longer effective; a
					// status-2 effective record is kept, and so is a status-1 record that is not
					// effective.
					if((checkInRecordBean.getAuditStatus() == 2) && (!checkInRecordBean.isEffective())){
					} else {
						mCheckInRecordList.add(checkInRecordBean);
					}
				}
			}
			
			// 对认证记录列表进行倒序排序
			Collections.sort(mCheckInRecordList,Collections.reverseOrder());
			// 创建认证记录列表适配器对象
			mAdapter = new CheckInRecordListAdapter(CheckInRecordActivity.this, R.layout.check_in_record_list_item, mCheckInRecordList);
			// 填充信息
			mPullRefreshListView.setAdapter(mAdapter);
			
			// Shows the empty-record tip when no record survives the filter, and hides it
			// otherwise.
			if(mCheckInRecordList.isEmpty()) {
				mTipsEmptyRecord.setVisibility(View.VISIBLE);
			} else {
				mTipsEmptyRecord.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
			// On failure the list and adapter stay as they were; only the wait dialog is closed.
			Log.e(TAG, "## statusCode = " + statusCode);

            hideWaitDialog();
		}
	};

	/**
	 * 下拉刷新数据
	 */
	private class RefreshDataTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// 强制休眠
			try {
				// Pauses 800 ms on the background thread before fetching, so the refresh header
				// stays visible.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Keeps the page number at 1 or above.
			if(mCurrentPageNum > 1) {
				// 页码递减
				mCurrentPageNum--;
			}

			// 请求获取认证记录
			getCheckInRecords();

			return null;
		}

		/**
		 * Runs on the UI thread once the pause and the request call return, closing the pull
		 * header without waiting for the HTTP response.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//通知刷新完毕   
			mPullRefreshListView.onRefreshComplete();
		}		
	}

	/**
	 * 向上滚动获取新数据
	 */
	private class LoadMoreDataTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 强制休眠
			try {
				// Same 800 ms pause as the refresh task; after it the page counter grows with no
				// upper limit.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// 页码自增
			mCurrentPageNum++;

			// 请求获取认证记录
			getCheckInRecords();

			return null;
		}

		/**
		 * Closes the footer once the task finishes, in the same way as the refresh task.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// 通知刷新完毕   
			mPullRefreshListView.onRefreshComplete();
		}		
	}
	
}
