/*
 * Lets the user add, update or cancel a face record made of up to two photos, a relationship and a
 * set of authorized houses, all sent as one JSON post. onCreate wires the views and reads the
 * operation kind from the intent extras. In MODIFY it also reads the existing record. It then
 * calls getStructuresData, which loads the tenant's houses for the authorized-house dialog. Each
 * image view's tag holds that photo's source: a Uri for a downloaded photo, a file path for a new
 * one, and null for an empty slot. takeSuccess, the delete buttons and faceModify all read or
 * write these tags, while collectionHumanFeatures gathers the dialog picks until faceModify
 * serializes it.
 */
package com.ixnera.mindcloud.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.CheckInRecordBean;
import com.ixnera.mindcloud.bean.FaceCollection;
import com.ixnera.mindcloud.http.HttpException;
import com.ixnera.mindcloud.http.HttpRequestCallback;
import com.ixnera.mindcloud.http.HttpRequestUtil;
import com.ixnera.mindcloud.http.JsonBody;
import com.ixnera.mindcloud.ui.dialog.WaitDialog;
import com.ixnera.mindcloud.ui.face.AuthorizedDialog;
import com.ixnera.mindcloud.ui.face.RelationshipDialog;
import com.ixnera.mindcloud.ui.face.TakePhotoDialog;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.Tool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.apache.http.Header;

public class FaceModifyActivity extends TakePhotoActivity implements View.OnClickListener, RelationshipDialog.RelationshipListener, AuthorizedDialog.AuthorizedListener {
	private static final String TAG = "FaceModifyActivity";

	/**
	 * ADD is the default when no extras arrive. The value decides the button labels and which
	 * operationType code faceModify sends.
	 */
	public static enum OperationType{	ADD,	MODIFY	}// 新增或修改
	
	private TakePhotoDialog takePhotoDialog;
	
	private RelationshipDialog relationshipDialog;
	
	private AuthorizedDialog authorizedDialog;
	
	private AlertDialog faceStatementDialog;
	
	/**
	 * Filled from the extras in MODIFY, then updated by the relationship and authorized-house
	 * callbacks, and serialized whole by faceModify.
	 */
	private FaceCollection collectionHumanFeatures = new FaceCollection();
	
	private View deletePhoto1, deletePhoto2;
	
	private ImageView imageView1, imageView2;
	
	private Button leftButton, rightButton;
	
	private TextView relationshipTextView,authorizedHouseTextView;
	
	private EditText remarksEditText;
	
	private WaitDialog waitDialog;
	
	private OperationType operationType = OperationType.ADD;
	
    /**
     * Both outcomes dismiss the wait dialog that faceModify showed. Success sets RESULT_OK and
     * closes the screen. A 405 code gets the retry message and any other failure the generic one,
     * and in both failure cases the screen stays open.
     */
    private HttpRequestCallback<String> httpRequestCallback = new HttpRequestCallback<String>() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onResponse(String response, Map<String, String> headers) {
			waitDialog.dismiss();
			AppContext.showToast(R.string.face_tip_successful);
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(RequestBody requestBody, String url, Map headers, HttpException e) {
			waitDialog.dismiss();
			if(e.getCode() == 405){
				AppContext.showToast(R.string.face_tip_retry); 
			}else{
				AppContext.showToast(R.string.face_tip_failed);
			}
        	
			Log.e(TAG, "onFailure e = "  + e.getMessage());
		}

		@Override
		public void onFinish() {
			
		}
    };

    /**
     * Maps an image URL to its file in the ImageLoader disk cache, so a photo shown from a URL can
     * be re-read as a local file. It relies on ImageLoader having been initialized and the image
     * having been cached.
     */
    public static String getDiscCachePath(String path) {
        return ImageLoader.getInstance().getDiskCache().get(path).getPath();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_face);
		initActionBar(getActionBar(), getString(R.string.add_face));
		findViewById(R.id.click_authorizedHouse).setOnClickListener(this);
		findViewById(R.id.click_relationship).setOnClickListener(this);
		findViewById(R.id.click_face_statement).setOnClickListener(this);
		leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton  = (Button) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		deletePhoto1 = findViewById(R.id.del1);
		deletePhoto1.setOnClickListener(this);
		deletePhoto2 = findViewById(R.id.del2);
		deletePhoto2.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView1.setOnClickListener(this);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView2.setOnClickListener(this);
		relationshipTextView = (TextView) findViewById(R.id.relationship);
		authorizedHouseTextView = (TextView) findViewById(R.id.authorizedHouse);
		remarksEditText = (EditText) findViewById(R.id.remake);

		waitDialog = new WaitDialog(this);
		waitDialog.setMessage(R.string.face_tip_waiting);
		// With extras present, the "OperationType" string must be an enum constant name, because
		// valueOf throws for any other value, including null.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle ){
			operationType =  OperationType.valueOf(bundle.getString("OperationType"));
		}
		if(operationType == OperationType.MODIFY ){
			if(null == bundle){
				AppContext.showToast("bundle is null");
				this.finish();
				return;
			}
			// Copying these fields means an update or cancellation resends the same featureCode,
			// type and houses unless the user changes them.
			collectionHumanFeatures.featureCode = bundle.getString("featureCode");
			collectionHumanFeatures.remarksName = bundle.getString("remarksName");
			collectionHumanFeatures.featureType = bundle.getInt("featureType");
			collectionHumanFeatures.personnelRelationshipType = bundle.getInt("personnelRelationshipType");
			collectionHumanFeatures.structureDirectoryList = bundle.getStringArray("structureDirectoryList");
			collectionHumanFeatures.photoFiles = bundle.getStringArrayList("photoFiles");
			if(null != collectionHumanFeatures.photoFiles 
					&& collectionHumanFeatures.photoFiles.size() >= 1 ){
				// The photos arrive as URLs. Disk caching is switched on so that faceModify can
				// later find each file through getDiscCachePath.
				ImageLoader.getInstance().init(
						new ImageLoaderConfiguration.Builder(this.getApplicationContext())
								.defaultDisplayImageOptions(
										new DisplayImageOptions.Builder()
												.cacheOnDisk(true).build())
								.build());
				ImageLoader.getInstance().displayImage(collectionHumanFeatures.photoFiles.get(0), imageView1);
				// A Uri tag marks the slot as holding an existing remote photo, which faceModify
				// reads from the disk cache instead of a local path.
				imageView1.setTag(Uri.parse(collectionHumanFeatures.photoFiles.get(0)));
				deletePhoto1.setVisibility(View.VISIBLE);
			}
			if(null != collectionHumanFeatures.photoFiles 
					&& collectionHumanFeatures.photoFiles.size() >= 2 ){
				ImageLoader.getInstance().displayImage(collectionHumanFeatures.photoFiles.get(1), imageView2);
				imageView2.setTag(Uri.parse(collectionHumanFeatures.photoFiles.get(1)));
				
				deletePhoto2.setVisibility(View.VISIBLE);
			}

			remarksEditText.setText(collectionHumanFeatures.remarksName);
			// Relationship types are stored 1-based (see onSelectRelationship), so type 1 shows
			// relationships[0].
			relationshipTextView.setText(RelationshipDialog.relationships[collectionHumanFeatures.personnelRelationshipType - 1]);
			leftButton.setText(R.string.face_op_cancellation);
			rightButton.setText(R.string.face_op_update);
			
		}
		getStructuresData();
	}

	private void getStructuresData(){
		waitDialog.show();
		RemoteWebApi.getPersonnelStructuresByTenement(AppContext.getTenantCode(),AppContext.getAccessToken(), mPersonnelStructuresByTenementHandler);
	}

	/**
	 * Keeps only records that are effective and have audit status 2, then passes them to the
	 * authorized-house dialog, creating the dialog if needed. If the record already lists house
	 * directories, each directory is matched against those records and the matched names are
	 * joined with "、" into the label. Example: directories [A, B] with only A among the effective
	 * records shows "NameA、".
	 */
	private final  AsyncHttpResponseHandler mPersonnelStructuresByTenementHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			waitDialog.dismiss();
			if(statusCode == 200){
				String resultString = StringUtils.byte2String(responseBody);
				Log.e("e11111", resultString);
				Gson gson = new Gson();
				Type type = new TypeToken<List<CheckInRecordBean>>() {
				}.getType();
				List<CheckInRecordBean> resultStructureBeans = gson.fromJson(resultString, type);
				List<CheckInRecordBean> effectiveRecords = new ArrayList<CheckInRecordBean>();
				for (CheckInRecordBean checkInRecordBean : resultStructureBeans) {
					if(checkInRecordBean.isEffective() && checkInRecordBean.getAuditStatus() == 2){
						effectiveRecords.add(checkInRecordBean);
					}
		 
				}
				
				if(collectionHumanFeatures.structureDirectoryList != null){
					StringBuffer stringBuffer = new StringBuffer();

					for (String structureDirectory : collectionHumanFeatures.structureDirectoryList) {
						for (CheckInRecordBean checkInRecordBean : effectiveRecords) {
							if(TextUtils.equals(checkInRecordBean.getStructureDirectory(), structureDirectory)){
								stringBuffer.append(checkInRecordBean.getStructureName());
								stringBuffer.append("、");
								// Sets the flag on the same objects that are passed to the dialog
								// below.
								checkInRecordBean.flag = 1;
							}
						}

					}

					authorizedHouseTextView.setText(stringBuffer.toString());
				}
					if(null == authorizedDialog){
						authorizedDialog = new AuthorizedDialog(FaceModifyActivity.this);
						authorizedDialog.setAuthorizedListener(FaceModifyActivity.this);
					}
					authorizedDialog.setTenantsList(effectiveRecords);

			}

		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Only the wait dialog is closed here, and setTenantsList is not called.
			waitDialog.dismiss();
		}


	};

	/**
	 * The photo goes to slot 1 whenever slot 1's tag is null, whichever slot was tapped; otherwise
	 * it goes to slot 2. The dialog's file path becomes the tag.
	 */
	@Override
	public void takeSuccess(TResult result) {
		if(null == imageView1.getTag()){
			imageView1.setTag(takePhotoDialog.getPath());
			imageView1.setImageBitmap(BitmapFactory.decodeFile(takePhotoDialog.getPath()));
			deletePhoto1.setVisibility(View.VISIBLE);
		}else{
			imageView2.setTag(takePhotoDialog.getPath());
			imageView2.setImageBitmap(BitmapFactory.decodeFile(takePhotoDialog.getPath()));
			deletePhoto2.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Returns early if there is no action bar or the inflated layout has no back button, leaving
	 * the bar as it was configured up to that point.
	 */
	private void initActionBar(ActionBar actionBar, String title) {
		if (actionBar == null)
			return;

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View v = getLayoutInflater().inflate(R.layout.actionbar_custom_backtitle, null);

		View backButton = v.findViewById(R.id.btn_back);
		if (null == backButton)
			return;
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView titleTextView = (TextView) v.findViewById(R.id.tv_actionbar_title);
		if (null != titleTextView) {
			titleTextView.setText(title);
			actionBar.setTitle(title);
		}

		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}


	/**
	 * Each dialog is created on first use and reused afterwards. Tapping a filled image slot does
	 * nothing; the slot must first be cleared with its delete button.
	 */
	@SuppressWarnings("deprecation") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_relationship:
			if (null == relationshipDialog ) {
				relationshipDialog = new RelationshipDialog(FaceModifyActivity.this);
				relationshipDialog.setRelationshipListener(FaceModifyActivity.this);
			}
			relationshipDialog.show();
			break;
		case R.id.click_authorizedHouse:
			if (null == authorizedDialog) {
				authorizedDialog = new AuthorizedDialog(FaceModifyActivity.this);
				authorizedDialog.setAuthorizedListener(FaceModifyActivity.this);
			}
			authorizedDialog.show();
			break;
		case R.id.click_face_statement:
			if(null == faceStatementDialog){
				faceStatementDialog = createFaceStatementDialog();
			}
			faceStatementDialog.show();
			break;
		// In ADD the left button just closes the screen. In MODIFY it is the cancellation and
		// submits with operationType 3 (delete).
		case R.id.btn_left:
			if(operationType == OperationType.ADD){
				finish();
			}else{
				faceModify(3);
			}
			break;
		// Submits with operationType 1 (add) in ADD and 2 (update) in MODIFY.
		case R.id.btn_right:
			if(operationType == OperationType.ADD){
				faceModify(1);
			}else{
				faceModify(2);
			}
			break;
		case R.id.del1:
			// Clearing the tag empties the slot, so faceModify skips it and takeSuccess may fill
			// it again.
			imageView1.setTag(null);
			imageView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add));
			deletePhoto1.setVisibility(View.GONE);
			break;
		case R.id.del2:
			imageView2.setTag(null);
			imageView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add));
			deletePhoto2.setVisibility(View.GONE);
			break;
		case R.id.image1:
		case R.id.image2:
			if(null == v.getTag()){
				if(null == takePhotoDialog){
					takePhotoDialog = new TakePhotoDialog(this);
				}
				takePhotoDialog.show();
			}
			break;

		}
	}

	/**
	 * Sends nothing and shows a toast unless there is at least one photo, a relationship (type 0
	 * means none chosen) and at least one authorized house. The same checks apply to cancellation
	 * (code 3). Photos are rebuilt from the tags in slot order and sent as Base64.
	 */
	private void faceModify(int type){
		if(null == imageView1.getTag() && null == imageView2.getTag()){
			AppContext.showToast(R.string.face_tip_add_face);
			return;
		}
		if(collectionHumanFeatures.personnelRelationshipType == 0){
			AppContext.showToast(R.string.face_tip_add_relationship);
			return;
		}
		//检查授权的房子是否为空
		if(collectionHumanFeatures.structureDirectoryList == null || collectionHumanFeatures.structureDirectoryList.length == 0){
			AppContext.showToast(R.string.face_tip_add_housing);
			return;
		}
		
		
		JsonBody jsonBody = new JsonBody();
		// A fresh list replaces the URLs loaded from the extras, so only the photos in the current
		// slots are sent.
		collectionHumanFeatures.photoFiles = new ArrayList<String>(); 
		if(null != imageView1.getTag()){
			if(imageView1.getTag() instanceof Uri){
				Uri uri1 = (Uri) imageView1.getTag();
				collectionHumanFeatures.photoFiles.add(Tool.imageToBase64(getDiscCachePath(uri1.toString())));
			}else{
				String photoPath1 = String.valueOf(imageView1.getTag());
				collectionHumanFeatures.photoFiles.add(Tool.imageToBase64(photoPath1));
			}
		}
		if(null != imageView2.getTag()){
			if(imageView2.getTag() instanceof Uri){
				Uri uri2 = (Uri) imageView2.getTag();
				collectionHumanFeatures.photoFiles.add(Tool.imageToBase64(getDiscCachePath(uri2.toString())));
			}else {
				String photoPath2 = String.valueOf(imageView2.getTag());
				collectionHumanFeatures.photoFiles.add(Tool.imageToBase64(photoPath2));
			}
		}
		
		collectionHumanFeatures.tenantCode = AppContext.getTenantCode();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		collectionHumanFeatures.operationTime = format.format(new Date());
		collectionHumanFeatures.remarksName = remarksEditText.getText().toString();
		collectionHumanFeatures.operationType = type;
		Gson gson =  new Gson();
		jsonBody.setJson(gson.toJson(collectionHumanFeatures));
		
		Log.e("e", "operationType = " + type);
		waitDialog.show();
        // The token goes in the Authorization header as a Bearer value. The wait dialog stays up
        // until httpRequestCallback answers.
        HttpRequestUtil.getInstance().postRequest(RemoteWebApi.getAppPostCollectionHumanFeaturesUrl(), jsonBody, httpRequestCallback, null,"Authorization", "Bearer " + AppContext.getAccessToken());
		
	}

	/**
	 * The dialog's 0-based index is stored plus one, so the first entry becomes type 1 and 0 keeps
	 * meaning "not chosen".
	 */
	@Override
	public void onSelectRelationship(String relationship, int index) {
		collectionHumanFeatures.personnelRelationshipType = index + 1;
		relationshipTextView.setText(relationship);
	}

	/**
	 * Same mapping as the String variant, but here the label is set from a string resource id.
	 */
	@Override
	public void onSelectRelationship(int relationship, int index) {
		collectionHumanFeatures.personnelRelationshipType = index + 1;
		relationshipTextView.setText(relationship);
	}

	/**
	 * Joins the non-null names, each followed by "、", into the label; for example [X, null, Y]
	 * shows "X、Y、". The directory array is stored separately as the houses that faceModify sends.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSelectedAuthorized(String[] authorizedList, String[] tenantsDirectoryList) {
		StringBuffer stringBuffer = new StringBuffer();
		
		for(int i=0; i < authorizedList.length; i++) {
			if(authorizedList[i] != null){
				stringBuffer.append(authorizedList[i]);
				stringBuffer.append("、");
			}
		}
		
		collectionHumanFeatures.structureDirectoryList = tenantsDirectoryList;
		this.authorizedHouseTextView.setText(stringBuffer.toString());
	}

	/**
	 * 创建免责声明 生物特征采集许可协议
	 */
	private AlertDialog createFaceStatementDialog(){
		// The agree button only writes a log entry.
		AlertDialog.Builder builder = new AlertDialog. Builder(this);
		builder.setTitle(R.string.statement_dialog_title);
		builder.setView(R.layout.dialog_biological_agree);
		builder.setPositiveButton(R.string.statement_dialog_agree, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e(TAG, "同意了生物采集许可协议");
				}
		});

		return builder.create();
	}

}
