/*
 * Screen where the user types a code to bind a card. The bind button posts the text with the
 * tenant code and access token, and mBandHandler turns the response status into a toast, while the
 * back button just finishes the screen.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BandCard extends Activity implements View.OnClickListener{
    EditText card;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_care);
        card=(EditText) findViewById(R.id.card);
        findViewById(R.id.band).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.band:
                // The field text is sent as typed, including an empty string; no check is made
                // before the request.
                RemoteWebApi.Band(this, AppContext.getTenantCode(),card.getText().toString(),AppContext.getAccessToken(), mBandHandler);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
    private final AsyncHttpResponseHandler mBandHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only 200 shows the success toast; other success codes show nothing and the screen
            // stays open.
            if(statusCode==200){
                Toast.makeText(getApplicationContext(),"绑定成功",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
           // A 403 means the temporary card is already bound to someone else and a 404 means the
           // bind code is invalid; every other failure status, including 0 when no response
           // arrives, shows the unknown-error toast.
           if(statusCode==403){
               Toast.makeText(getApplicationContext(),"此临时卡已被其他人绑定",Toast.LENGTH_LONG).show();
           }else if(statusCode==404){
               Toast.makeText(getApplicationContext(),"绑定码无效",Toast.LENGTH_LONG).show();
           }else{
               Toast.makeText(getApplicationContext(),"未知错误",Toast.LENGTH_LONG).show();
           }

        }
    };
}
