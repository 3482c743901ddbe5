/*
 * Launch screen that decides where the app goes next. A zero-length fade on the layout calls
 * redirectTo as soon as it starts; on Android 6.0 and later, login runs once Tool.Authority passes
 * or once a permission result arrives with the required grants. login either opens LoginActivity
 * after 1.5 s or, for auto-login users, starts SipService. It then polls on a background thread
 * until the service is ready and posts back to the main thread to open HomeActivity after another
 * 1.5 s. The AdvertDB opened in onCreate is closed in onDestroy.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.Tool;
import com.sipphone.sdk.SipCorePreferences;

import cylabex.database.AdvertDB;

public class StartActivity extends Activity {
    private static final String TAG = "StartActivity";



    /**
     * Set while a ServiceWaitThread is polling and cleared by that thread itself.
     */
    private ServiceWaitThread mWaitThread;
    /**
     * Created on the main thread with the activity, so runnables posted here from
     * ServiceWaitThread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private AdvertDB advertDB;

    private static final String MI_APPID = "YOUR_MI_APPID";
    private static final String MI_APPKEY = "YOUR_MI_APPKEY";
    private static final String MZ_APPID = "YOUR_MZ_APPID";
    private static final String MZ_APPKEY = "YOUR_MZ_APPKEY";
    /**
     * Nothing in this class changes it, so the animation branch in onCreate always runs.
     */
    private boolean isConnected=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = View.inflate(this, R.layout.activity_start, null);
        setContentView(layout);

        advertDB = new AdvertDB(this);
        ImageView iv=(ImageView) findViewById(R.id.bg);
        iv.setImageResource(R.drawable.start);
        if (isConnected) {
            // With a duration of 0 the fade completes at once; its onAnimationStart callback is
            // what calls redirectTo, so without the animation nothing leads to login.
            AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
            aa.setDuration(0);
            layout.startAnimation(aa);

            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    redirectTo();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which Android delivers when the permission request is
        // interrupted, closes the screen.
        if (permissions.length <= 0) {
            Log.e(TAG,"No any permission granted.");
            finish();
            return ;
        }
        for (int i = 0; i < permissions.length; i++) {
            Log.e(TAG,"[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            // Any denied permission other than WRITE_CONTACTS shows a toast and closes the screen;
            // results [granted, denied] where the denied entry is WRITE_CONTACTS still reach
            // login.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!permissions[i].equals(Manifest.permission.WRITE_CONTACTS)) {
                    Toast.makeText(this, permissions[i]+" is denied.", Toast.LENGTH_LONG).show();
                    finish();
                    return ;
                }
            }
        }
        login();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        advertDB.close();
    }

    protected void redirectTo() {
        // Below Android 6.0 permissions are granted at install time, so login runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When Tool.Authority returns false, only the log runs here; the other path to login
            // is onRequestPermissionsResult.
            if (Tool.Authority(this)) {
                login();
            } else {
                Log.e(TAG,"Request Permissions...");

            }
        } else {
            login();
        }
    }

    /**
     * 检测登录情况, 决定跳转页面
     */
    private void login() {
      // Auto-login users wait on the SIP service; everyone else sees the splash for 1500 ms before
      // LoginActivity opens.
      if(AppContext.getIsAutoLogin()) {
          startSipServer();
      } else {
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  // 登录已过期或者未登录, 跳转到登录界面
                  Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                  startActivity(intent);
                  finish();
              }
          }, 1500);
      }
    }


    /**
     * If SipService is already ready it proceeds at once; otherwise it starts the service and
     * leaves the polling to a background thread.
     */
    private void startSipServer() {
        if (SipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(getApplicationContext(), SipService.class));
            // Wait for service to be ready
            mWaitThread = new ServiceWaitThread();
            mWaitThread.start();
        }
    }

    /**
     * Polls every 30 ms with no timeout, then posts onServiceReady to the main-thread handler; an
     * interrupt ends the wait by throwing RuntimeException.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!SipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            mWaitThread = null;
        }
    }

    private void onServiceReady() {
        SipService.instance().setActivityToLaunchOnIncomingReceived(HomeActivity.class);
        // Hides the service's notification, then shows home after a 1500 ms delay.
        SipCorePreferences.instance().setServiceNotificationVisibility(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoHome();
            }
        }, 1500);
    }

    /**
     * 进入主页面
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The NO_ANIMATION flag together with overridePendingTransition(0, 0) switches to home
        // without a transition; finish drops the splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

}
