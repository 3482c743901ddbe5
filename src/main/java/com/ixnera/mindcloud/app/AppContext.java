/*
 * Application subclass that sets up the process at startup and serves as a static store of login,
 * device and server settings. onCreate publishes the instance and runs init, which installs the
 * HTTP client, starts crash reporting and update checks, registers with each vendor push service
 * and Umeng, creates the cache files, and derives the web API addresses from the stored server IP.
 * The many static getter and setter pairs read and write named keys through the inherited get and
 * set. Push callbacks feed values back into that store: Umeng registration writes the channel, and
 * a changed vendor token triggers a device report to the server.
 */
package com.ixnera.mindcloud.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixnera.mindcloud.PushRegistar.MyMeizuRegister;
import com.ixnera.mindcloud.PushRegistar.MyMiPushRegistar;
import com.ixnera.mindcloud.PushRegistar.MyOppoRegister;
import com.ixnera.mindcloud.PushRegistar.MyVivoRegister;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.ApiHttpClient;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.base.BaseApplication;
import com.ixnera.mindcloud.bean.Constants;
import com.ixnera.mindcloud.util.DeviceUtils;
import com.ixnera.mindcloud.util.FileUtil;
import com.ixnera.mindcloud.util.MeHuaWeiRegister;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.Header;

public class AppContext extends BaseApplication {

    public static final String APP_ID = "YOUR_BUGLY_APP_ID";

    private static AppContext instance;

    private static final String NOTIFY_CHANNEL_ID = "freeview";

    /**
     * Message type codes compared against the "MsgType" extra of incoming pushes: 1, 2, 3 and 4,
     * then OPEN_LOCK at 6 and CALL at 8, because those two step by 2.
     */
    public static final int TRIGGER_ALARM_PUSH_NOTIFY = 1;

    public static final int CLEAR_ALARM_PUSH_NOTIFY = TRIGGER_ALARM_PUSH_NOTIFY + 1;

    public static final int ANNOUNCEMENT_PUSH_NOTIFY = CLEAR_ALARM_PUSH_NOTIFY + 1;

    public static final int BANNER_PUSH_NOTIFY = ANNOUNCEMENT_PUSH_NOTIFY + 1;

    public static final int OPEN_LOCK_PUSH_NOTIFY = BANNER_PUSH_NOTIFY+2;

    public static final int CALL_PUSH_NOTIFY = OPEN_LOCK_PUSH_NOTIFY+2;

    public static final int ALARM_NoTIFY = 11;

    private static final String TAG = "AppContext";

    /**
     * Created when the Application object is constructed, which happens on the main thread, so
     * runnables posted here run on the main looper and may touch UI.
     */
    private Handler mainHandler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before init so that getInstance() already returns this object for code that init
        // reaches, such as onManufactorTokenChange calling getVersionName.
        instance = this;
        init();
    }

    /**
     * read file
     *
     * @param file
     * @return content of file, or what was read before an error occurred
     */
    String read(File file) {
        // Lines are appended without separators, so a file holding "ab" and "cd" on two lines
        // comes back as "abcd"; any exception is printed and whatever was read so far is returned,
        // which is "" for a missing file.
        String res = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                res += line;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * write file
     *
     * @param file
     * @param content
     * @return return true if write successfully, otherwise return false;
     */
    boolean write(File file, String content) {

        try {
            // The false flag truncates, so the file ends up holding exactly content; an
            // IOException is printed and reported as false.
            FileWriter writer = new FileWriter(file, false);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void initBugly() {
        // Bugly's upgrade module is configured through these static Beta fields, which are set
        // before Bugly.init so they are in place when it starts; the update check waits 10000 ms,
        // i.e. 10 s, after startup.
        Beta.autoInit = true;
        //设置自动检查更新
        Beta.autoCheckUpgrade = true;
        //启动后延迟检查更新
        Beta.initDelay = 10000L;

        //Beta的图标资源
        Beta.smallIconId = R.drawable.notifi_logo;
        Beta.largeIconId = R.drawable.logo;

        // 设置是否显示消息通知
        Beta.enableNotification = true;

        // 设置更新包下载地址
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // 初始化Bugly组件
        Bugly.init(getApplicationContext(), APP_ID, false);
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports upload only from the main process, whose name equals the package name;
        // when the name cannot be read (null), the current process uploads as well.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly组件
        CrashReport.initCrashReport(getApplicationContext(), APP_ID, false, strategy);
    }

    /**
     * Reads the process name from /proc/<pid>/cmdline; the arguments there are NUL-separated, and
     * trim() strips the trailing NUL characters because it removes every char at or below space.
     * Returns null if the file cannot be read.
     */
    private static String getProcessName(int pid)
    {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void init() {
        // Installed first so that later code using ApiHttpClient, including requests started from
        // push callbacks, finds a client.
        ApiHttpClient.setHttpClient(new AsyncHttpClient());

        //初始化bugly
        initBugly();

        //初始化推送
        initPush();


        FileUtil.createFile(FileUtil.ImagesFileName);
        FileUtil.createFile(FileUtil.BannerFileName);
        FileUtil.createFile(FileUtil.AdvertFileName);

        Log.e("AppContext","初始化3.0平台WEB服务器配置");
        RemoteWebApi.API_URL = String.format("http://%s:8022/engine-master", getServerIp());
        RemoteWebApi.API_ENGINE_URL = String.format("http://%s:8022/engine-business", getServerIp());
        setEngineUrl(RemoteWebApi.API_ENGINE_URL);
    }

    /**
     * Runs only when setManufactorToken sees a different token. It refreshes the stored IMEI and
     * posts the IMEI, the channel held by setChannel, the version name and the access token to the
     * server. Both outcomes are only logged, so a failed post is not retried here.
     */
    private void onManufactorTokenChange(String manufactorToken)
    {

        AppContext.getChannel();
        setIMEI(DeviceUtils.getIMEI(AppContext.this));
        Log.e("Appcontext", "onManufactorTokenChange called, token = " + manufactorToken);
        RemoteWebApi.postSmartDevice(
                this,
                AppContext.getIMEI(),
                AppContext.getChannel(),
                AppContext.getInstance().getVersionName(),
                getAccessToken(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e("AppContext", "postSmartDevice successfully.");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.e("AppContext", "postSmartDevice failed.");
                    }
                }
        );
    }

    /**
     * Each vendor registrar is called in turn; Umeng is started last and, in the main process,
     * only after a delay, via initUmengSDKDelay.
     */
    private void initPush()
    {
        // 小米推送
        MyMiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");

        // 华为推送
        MeHuaWeiRegister.getToken(this);

        // Vivo 推送
        MyVivoRegister.register(this);

        // 魅族推送
        MyMeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        // OPPO 推送
        MyOppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");

        initUmengSDKDelay();
    }

    private void initUmengSDK()
    {
        UMConfigure.setLogEnabled(true);
        // Logging is enabled and the SDK is initialised with a fixed channel name of "umeng"
        // before PushAgent is used, since registration and the handlers below depend on it.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // 注册推送服务 每次调用register方法都会回调该接口
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The Umeng device token is stored as the channel, which onManufactorTokenChange
                // later sends as the device's channel.
                AppContext.setChannel(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("walle", "--->>> onFailure, s is " + s + ", s1 is " + s1);
            }
        });

        // Click handling keeps the library's default behaviour and only adds logging for the
        // open-activity and custom-action cases.
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler(){
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.e(TAG, "openActivity = "+msg.toString());
            }
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Log.e(TAG, "dealWithCustomAction = "+msg.toString());
            }
        });

        mPushAgent.setMessageHandler(new UmengMessageHandler(){
            @Override
            public Notification getNotification(Context context, final UMessage uMessage) {
                Log.e(TAG, "getNotification, display_type = "+uMessage.display_type+
                        " extra = "+uMessage.extra+" after_open = "
                        +uMessage.after_open+
                        " tiker = "+uMessage.ticker+" text = "+uMessage.text+
                        " title = "+uMessage.title);
                // Every push handled here must carry a numeric "MsgType" extra, because
                // Integer.parseInt throws for a missing or non-numeric value. For example, "6"
                // selects the open-lock branch and "8" the call branch.
                int msgType = Integer.parseInt(uMessage.extra.get("MsgType"));
                Log.e(TAG, "msgType = " + msgType);

                if (OPEN_LOCK_PUSH_NOTIFY == msgType)
                {
                    Log.e(TAG, "开锁通知");
                    // getNotification may run off the main thread, so the toast is posted to
                    // mainHandler; the message text is captured through the final uMessage
                    // parameter.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.showToast(uMessage.text);
                        }
                    });
                }
                else if (CALL_PUSH_NOTIFY == msgType)
                {
                    Log.e(TAG, "收到呼叫通知");

                }
                // Whatever the message type, the library's default notification is returned, so
                // the branches above only add a toast or a log.
                return super.getNotification(context, uMessage);
            }
        });
        // Asks Umeng to show notifications even while the app is in the foreground.
        PushAgent.getInstance(this).setNotificaitonOnForeground(true);
        Log.e(TAG, "UMeng msg Channel = "+PushAgent.getInstance(this).getMessageChannel());
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); below that this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, "1234", importance);
            channel.setDescription("5678");
            Log.e(TAG, "createNotificationChannel = android.resource://" + getPackageName() + "/raw/fv_calling_notification_sound");
            // The custom sound is addressed by an android.resource URI built from the package name
            // and the raw resource name, so it follows the package if the application ID changes.
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/fv_calling_notification_sound"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * 主进程中延迟5秒初始化友盟，其他进程直接初始化
     */
    private void initUmengSDKDelay()
    {
        // The main process is recognised by its name equalling the package name. There, Umeng
        // starts after 5000 ms on a Handler created on the main thread; any other process starts
        // it immediately.
        if (getApplicationContext().getPackageName().equals(getCurrentProcessName())) {
            // 延迟初始化
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initUmengSDK();
                }
            },5000);
        } else {
            initUmengSDK();
        }
    }

    /**
     * Scans the running processes for our pid; returns "" when none matches, which sends
     * initUmengSDKDelay down the immediate branch.
     */
    private String getCurrentProcessName()
    {
        String currentProcName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcName = processInfo.processName;
            }
        }

        return currentProcName;
    }



    public static AppContext getInstance() {
        return instance;
    }


    /**
     * Never returns null: if the package cannot be found, an empty PackageInfo is returned, so
     * getVersionName then gives null and getVersionCode gives 0.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (pi == null) {
            pi = new PackageInfo();
        }
        return pi;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Does nothing for a null or missing file. FLAG_ACTIVITY_NEW_TASK is needed because context
     * may not be an Activity, and the file Uri plus the package-archive MIME type route the intent
     * to the system installer.
     */
    public static void installAPK(Context context, File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public static boolean getIsAutoLogin()
    {
        return get("pref_is_auto_login_key", false);
    }

    public static void setIsAutoLogin(Boolean autoLogin)
    {
        set("pref_is_auto_login_key", autoLogin.booleanValue());
    }

    public static int getKeyCaseShowMode()
    {
        return get("pref_key_show_mode_key", Constants.KEYCASE_VIEWPAGER);
    }

    public static void setKeyCaseShowMode(int showMode)
    {
        set("pref_key_show_mode_key", showMode);
    }

    public static void setEngineUrl(String engineUrl)
    {
        set("EGK", engineUrl);
    }

    public static String getEngineUrl()
    {
        // The fallback is built from the current server IP, but after init has run once, the
        // stored value from setEngineUrl is the one returned.
        return get("EGK",String.format("http://%s:8022/engine-business", getServerIp()));
    }

    public static void setServerIp(String serverIp)
    {
        set("PREF_SERVER_IP", serverIp);
    }

    public static String getServerIp()
    {
        // When no IP has been saved, RemoteWebApi.defaultServerIp is used, and init builds both
        // API addresses from it.
        return get("PREF_SERVER_IP", RemoteWebApi.defaultServerIp);
    }

    public static int getBannerTime()
    {
        // Stored and returned in milliseconds; the default is 5000, i.e. 5 s.
        return get("Banner_Key", 5000);
    }
    /**
     * Takes seconds and stores milliseconds, so setBannerTime(3) stores 3000, which getBannerTime
     * then returns.
     */
    public static void setBannerTime(int bannerTime)
    {
        set("Banner_Key", bannerTime*1000);
    }

    public static String getAccount()
    {
        return get("pref_user_name_key", "");
    }

    public static void setAccount(String account)
    {
        set("pref_user_name_key", account);
    }

    public static String getPwd()
    {
        return get("pref_user_password_key", "");
    }

    public static void setPwd(String password)
    {
        set("pref_user_password_key", password);
    }

    public static void setWebApp(String url)
    {
        set("WebApp_Key", url);
    }

    public static String getWebApp()
    {
        return get("WebApp_Key", "");
    }

    public static String getAccessToken()
    {
        return get("pref_access_token_key", "");
    }

    public static void setAccessToken(String accessToken)
    {
        set("pref_access_token_key", accessToken);
    }

    public static String getTenantCode()
    {
        return get("pref_tenant_code_key", "");
    }

    public static void setTenantCode(String tenantCode)
    {
        set("pref_tenant_code_key", tenantCode);
    }

    public static String getFullName()
    {
        return get("pref_full_name_key", "");
    }

    public static void setFullName(String fullName)
    {
        set("pref_full_name_key", fullName);
    }

    public static String getMobile()
    {
        return get("pref_mobile_key", "");
    }

    public static void setMobile(String mobile)
    {
        set("pref_mobile_key", mobile);
    }

    public static String getIDCardNo()
    {
        return get("pref_id_card_key", "");
    }

    public static void setIDCardNo(String idCardNo)
    {
        set("pref_id_card_key", idCardNo);
    }

    public static int getStructureID()
    {
        // Returns 0 when no structure ID has been saved.
        return get("pref_room_structure_id_key", 0);
    }

    public static void setStructureID(int id)
    {
        set("pref_room_structure_id_key", id);
    }

    public static String getIMEI()
    {
        return get("pref_imei_key", "");
    }

    public static void setIMEI(String imei)
    {
        set("pref_imei_key", imei);
    }

    public static String getChannel()
    {
        return get("pref_channel_id_key", "");
    }

    public static void setChannel(String channel)
    {
        set("pref_channel_id_key", channel);
    }

    public static String getManufactorToken()
    {
            // This key holds the vendor push token and is separate from the Umeng token kept under
            // the channel key.
            return get("ChannelManufactor", "");
    }

    public void setManufactorToken(String token)
    {
        // 先取旧值，用于判断令牌是否变化
        String oldToken = getManufactorToken();
        set("ChannelManufactor", token);
        // TextUtils.equals treats two nulls as equal and is null-safe, so storing the same token
        // again, or null over null, triggers no device report. The new token is already saved when
        // onManufactorTokenChange runs.
        if (!TextUtils.equals(oldToken, token))
        {
            onManufactorTokenChange(token);
        }
    }

    public static boolean getIsOnline()
    {
        // The boolean flags in this block all default to false until their setter is called, and
        // each setter unboxes its Boolean argument.
        return get("pref_is_online_key", false);
    }

    public static void setIsOnline(Boolean isOnline)
    {
        set("pref_is_online_key", isOnline.booleanValue());
    }

    public static boolean getIsCheckIn()
    {
        return get("pref_is_check_in", false);
    }

    public static void setIsCheckIn(Boolean isCheckIn)
    {
        set("pref_is_check_in", isCheckIn.booleanValue());
    }

    public static boolean getIsLogin() {
        return get("IsLogin_key", false);
    }

    public static void setIsLogin(Boolean isLogin) {
        set("IsLogin_key", isLogin.booleanValue());
    }
    public static void setAlarm(Boolean isAlarm) {
        set("Alarm_Key", isAlarm.booleanValue());
    }
    public static boolean getAlarm() {
        return get("Alarm_Key", false);
    }
}
