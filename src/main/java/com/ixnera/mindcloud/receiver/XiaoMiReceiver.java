/*
 * Handles the push SDK's callbacks. Pass-through and click messages are only logged. Arriving
 * notifications are sorted by their MsgType extra: "8" brings HomeActivity forward in a new task,
 * "6" is only logged, and anything else does nothing. Register results store the registration ID
 * in AppContext as the manufacturer token. Command results read their arguments without acting on
 * them.
 */
package com.ixnera.mindcloud.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiReceiver";
    private String mRegId;
    private String mMessage;

    /**
     * Same codes as the unlock (6) and call (8) message types in the pass-through receiver. They
     * are strings because the extras are read as a string map.
     */
    private static final String UNLOCK_NOTIFY = "6";
    private static final String CALLING_NOTIFY = "8";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // app接受小米推送透传消息的接口
        Log.e(TAG, "onReceivePassThroughMessage, MESSAGE = " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // app接受小米推送通知栏消息的接口

        Log.e(TAG, "onNotificationMessageClicked, MESSAGE = " + message.toString());

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // app接受普通消息
        mMessage = message.getContent();
        Log.e(TAG, "onNotificationMessageArrived, MESSAGE = " + message.toString());
        Log.e(TAG, "onNotificationMessageArrived, title = " + message.getTitle() + " content = " + message.getContent() +
                " desc = " + message.getDescription() + " extra = " + message.getExtra() + " type" + message.getMessageType());

        String msgType = message.getExtra().get("MsgType");
        // Calling equals on the constant means a missing MsgType (null) does not throw; it simply
        // matches neither branch.
        if (UNLOCK_NOTIFY.equals(msgType)) {
            Log.e(TAG, "开锁成功");



        } else if (CALLING_NOTIFY.equals(msgType)) {
            Log.e(TAG, "呼叫通知");
            // The platform requires FLAG_ACTIVITY_NEW_TASK when the starting context is not an
            // Activity.
            Intent intent = new Intent(AppContext.context(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context().startActivity(intent);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // app接受注册信息

        String command = message.getCommand();

        List<String> arguments = message.getCommandArguments();
        // Guards against a null or short argument list. After a successful register, the first
        // argument is the registration ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // 注册命令且结果码为0时保存regId
        if ("register".equals(command) && message.getResultCode() == 0L) {
            // Only a register command with result code 0 updates mRegId. Otherwise the earlier
            // value, null at first, is kept.
            mRegId = cmdArg1;
        }

        Log.e(TAG, "onReceiveRegisterResult, mRegId = " + mRegId);

        // The token is stored after every register result, so if this instance has not yet seen a
        // success, null is stored.
        AppContext.getInstance().setManufactorToken(mRegId);


    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // app接受命令执行后的结果
        message.getCommand();

        // The arguments are read with the same guards, but no command result is acted on.
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    }

}
