/*
 * Lists the tenant's collected face records with their audit state and lets the user open one for
 * editing. initData and the refresh button both show a wait dialog and send an authorized GET to
 * the engine's collection endpoint. The shared callback parses the JSON array into
 * faceCollections, redraws the list through the anonymous adapter and closes the dialog. Tapping a
 * row passes that record's fields to FaceModifyActivity in modify mode, and a RESULT_OK reply
 * carrying RequestCode reloads the list.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.FaceCollection;
import com.ixnera.mindcloud.http.HttpException;
import com.ixnera.mindcloud.http.HttpRequestCallback;
import com.ixnera.mindcloud.http.HttpRequestUtil;
import com.ixnera.mindcloud.ui.dialog.WaitDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 人脸管理列表
 */
public class FaceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the modify screen; onActivityResult reloads the data only when a result
     * carries this code.
     */
    public final static int RequestCode = 10086;
    private ListView listView;

    /** WaitDialog*/
    private WaitDialog waitDialog;

    private Button refreshButton;

    /** 所有人像DATA*/
    private List<FaceCollection> faceCollections;

    /** listView Adapter*/
    private BaseAdapter baseAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // faceCollections stays null until the first successful response, so the list shows
            // zero rows before then.
            return faceCollections == null ? 0 : faceCollections.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; onItemClick reads faceCollections by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a new row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(FaceManagerActivity.this).inflate(R.layout.item_face_manager, null);
                viewHolder.remarksName = (TextView) convertView.findViewById(R.id.remarksName);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.vail = (TextView) convertView.findViewById(R.id.vail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time.setText(faceCollections.get(position).operationTime);
            viewHolder.remarksName.setText(faceCollections.get(position).remarksName);
            int auditStatus = faceCollections.get(position).auditStatus;
            // auditStatus 1 shows the auditing text, 2 the valid text, and every other value, such
            // as 0 or 3, the invalid text.
            if (auditStatus == 1) {
                viewHolder.vail.setText(R.string.face_auditing);
            } else if (auditStatus == 2) {
                viewHolder.vail.setText(R.string.face_valid);
            } else {
                viewHolder.vail.setText(R.string.face_invalid);
            }
            return convertView;
        }

        class ViewHolder {
            TextView remarksName;
            TextView time;
            TextView vail;
        }
    };

    /** http 请求人像数据*/
    private HttpRequestCallback httpRequestCallback = new HttpRequestCallback<String>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(String response, Map<String, String> headerMap) {

            Log.e("FaceManagerActivity", "s = " + response);
            Type type = new TypeToken<List<FaceCollection>>() {}.getType();
            // Each response replaces the whole list with a new one parsed from the body, which is
            // read as a JSON array of FaceCollection objects.
            faceCollections = new Gson().fromJson(response, type);
            baseAdapter.notifyDataSetChanged();
            // The dialog is dismissed only after the adapter has been told to redraw.
            waitDialog.dismiss();
        }

        @Override
        public void onFailure(RequestBody body, String url, Map headerMap, HttpException httpException) {
            // On failure the previous list stays on screen and a toast reports the error.
            waitDialog.dismiss();
            AppContext.showToast(R.string.face_tips_request_failed);
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_manager;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.face_manager);
        listView = (ListView) findView(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(baseAdapter);
        waitDialog = new WaitDialog(this);
        waitDialog.setMessage(R.string.face_tip_waiting);

        refreshButton = (Button) findView(R.id.refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request as initData.
                refreshFaceData();
            }
        });
    }

    private void refreshFaceData() {
        waitDialog.show();

        // Builds the endpoint from AppContext's engine base URL followed by the fixed path, with
        // the tenant code as the only query parameter.
        String url = String.format("%s/api/appGetCollectionHumanFeatures?tenantCode=%s", AppContext.getEngineUrl(), AppContext.getTenantCode());

        // Sends the access token as a Bearer value in the Authorization header, and the response
        // goes to httpRequestCallback.
        HttpRequestUtil.getInstance().getRequest(url, "Authorization", "Bearer " + AppContext.getAccessToken(), httpRequestCallback, null);
    }

    @Override
    public void initData() {
        // Same request as refreshFaceData; onActivityResult also calls this method to reload after
        // an edit.
        waitDialog.show();

        String url = String.format("%s/api/appGetCollectionHumanFeatures?tenantCode=%s", AppContext.getEngineUrl(), AppContext.getTenantCode());

        HttpRequestUtil.getInstance().getRequest(url, "Authorization", "Bearer " + AppContext.getAccessToken(), httpRequestCallback, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 人像添加 刷新data
        if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
            // Any other request code, or a result other than RESULT_OK, leaves the list untouched.
            initData();
        }
    }

    /**
     * 点击list事件 跳转更新页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches faceCollections order because the adapter draws its rows straight
        // from that list.
        FaceCollection faceCollection = faceCollections.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("featureCode", faceCollection.featureCode);
        bundle.putString("remarksName", faceCollection.remarksName);
        bundle.putInt("featureType", faceCollection.featureType);
        bundle.putInt("personnelRelationshipType", faceCollection.personnelRelationshipType);
        bundle.putStringArray("structureDirectoryList", faceCollection.structureDirectoryList);
        bundle.putStringArrayList("photoFiles", faceCollection.photoFiles);
        // The enum constant's name is sent as a string under OperationType, and RequestCode lets a
        // RESULT_OK reply trigger a reload here.
        bundle.putString("OperationType", FaceModifyActivity.OperationType.MODIFY.name());
        startActivityForResult(new Intent(this, FaceModifyActivity.class).putExtras(bundle), RequestCode);
    }
}
