/*
 * Sends push messages as the two push libraries broadcast them, and checks what the app's
 * receivers make of them: started screens, posted notifications, toasts and the home screen's
 * alarm badge. message builds one message from a type and an id; baidu wraps one or more of them
 * in a JSON array broadcast to the app's own package. Most tests first log the resident in through
 * home, so the receivers find a live home screen and a checked-in state. The static
 * AlarmHistoryListActivity.isInshow flag is reset after each test, because a test can open the
 * alarm list and the flag would otherwise carry into the next test.
 */
package com.ixnera.mindcloud.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.ixnera.mindcloud.ui.AlarmHistoryDetailActivity;
import com.ixnera.mindcloud.ui.AlarmHistoryListActivity;
import com.ixnera.mindcloud.ui.AlarmNotificationActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.NotifiToActivity;
import com.ixnera.mindcloud.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39: push messages of the Xiaomi and Baidu channels to notifications, toasts and screens. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    /**
     * Robolectric's application, used to send the broadcasts and to read the started activities
     * and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        Env.cleanUp();
        AlarmHistoryListActivity.isInshow = false;
    }

    /**
     * The resident logged in with the home screen up; as a returning user, so the login does not
     * restart SipService (see AppContextPushTest.login).
     */
    private HomeActivity home() {
        AppContext.setAccount(Env.RESIDENT);
        HomeActivity home = Env.launch(Env.loginResident());
        // Waits for check-in so that pushes arrive once the home screen's SIP side is up.
        Env.waitFor("the check-in state", AppContext::getIsCheckIn);
        return home;
    }

    /**
     * UserMessageID also becomes the notification id that the tests look up, e.g. message(2, 1003)
     * is later found as notification 1003.
     */
    private static JSONObject message(int type, int id) throws JSONException {
        return new JSONObject().put("MsgType", type).put("UserMessageID", id).put("MsgTitle", "燃气报警 " + id)
                .put("MsgContent", "厨房燃气浓度超标").put("MsgSourceRoomNumber", "3-1-502");
    }

    /** What the Baidu service broadcasts for a pass-through message: a JSON list of messages. */
    private void baidu(JSONObject... messages) {
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            list.put(m);
        }
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(com.baidu.android.pushservice.PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(com.baidu.android.pushservice.PushMessageReceiver.EXTRA_MESSAGE_STRING, list.toString()));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private static Intent opens(Notification notification) {
        // The intent saved inside the notification's content PendingIntent, that is, the screen a
        // tap on it opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private Intent nextStarted() {
        // Pops one started intent at a time; it is null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aXiaomiCallNotificationOpensHome() {
        // Types 6 and 8 are both sent, but only one start is expected, and it must be
        // HomeActivity.
        for (String type : new String[] {"6", "8"}) {
            Bundle extra = new Bundle();
            extra.putString("MsgType", type);
            app.sendBroadcast(new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                    .setPackage(app.getPackageName()).putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.EXTRA_EXTRA, extra));
        }
        List<Intent> started = new ArrayList<>();
        // On each poll, collects every start queued so far, so that anything started along with
        // the first start is counted before the size check.
        Env.waitFor("home to open", () -> {
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals("only the call opens a screen", 1, started.size());
        assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The start comes from a receiver, not an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void baiduAlarmsPostNotificationsOpeningTheAlarmScreens() throws JSONException {
        // The logged-in home screen is needed here but is not used directly.
        home();
        baidu(message(1, 1001), message(2, 1003));
        // Waiting for the later message's notification is taken to mean both are posted; 1001 is
        // read below without a wait of its own.
        Env.waitFor("two notifications", () -> notifications().getNotification(1003) != null);

        Intent trigger = opens(notifications().getNotification(1001));
        assertEquals(AlarmNotificationActivity.class.getName(), trigger.getComponent().getClassName());
        // Type 1 opens AlarmNotificationActivity with the parsed message under alarm_msg; type 2
        // opens the alarm detail with msg_type 2 and the message under msg_detail.
        assertEquals(1001, ((PushMessageBean) trigger.getSerializableExtra("alarm_msg")).getUserMessageID());
        Intent cleared = opens(notifications().getNotification(1003));
        assertEquals(AlarmHistoryDetailActivity.class.getName(), cleared.getComponent().getClassName());
        assertEquals(2, cleared.getIntExtra("msg_type", 0));
        assertEquals("燃气报警 1003", ((PushMessageBean) cleared.getSerializableExtra("msg_detail")).getMsgTitle());
    }

    @Test
    public void baiduOpenDoorResultToastsAndHidesTheKeyGif() throws JSONException {
        HomeActivity home = home();
        Env.click(home, R.id.id_tab_keycase);
        // The key case shows as a popup window, whose pager holds the key images.
        Env.waitFor("the key case", () -> shadowOf(app).getLatestPopupWindow() != null);
        ViewPager pager = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pager);
        Env.waitFor("the first key", () -> pager.findViewById(R.id.image) != null);
        // Tapping the first key sends the open-door request and shows the wait GIF.
        pager.findViewById(R.id.image).performClick();
        View gif = pager.findViewById(R.id.wait_gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        Env.waitToast(app.getString(R.string.keycase_openlock_request_ok));
        // The request's OK toast alone does not hide the GIF; only the pushed door result does.
        assertEquals("the GIF waits for the door's answer", View.VISIBLE, gif.getVisibility());

        // Type 6 carries the door result: OpenDoorResult 0 toasts success and hides the GIF, 1
        // toasts failure.
        baidu(message(6, 3001).put("OpenDoorResult", 0));
        Env.waitToast(app.getString(R.string.keycase_openlock_success));
        assertEquals(View.INVISIBLE, gif.getVisibility());
        baidu(message(6, 3002).put("OpenDoorResult", 1));
        Env.waitToast(app.getString(R.string.keycase_openlock_fail));
    }

    @Test
    public void baiduCallDownloadsThePhotoAndOpensHome() throws JSONException {
        // Starts the local server that serves the call photo's URL.
        Env.server();
        // The host can be overridden with the server.host system property and defaults to
        // loopback.
        String host = System.getProperty("server.host", "127.0.0.1");
        baidu(message(8, 4001).put("PhotoURL", "http://" + host + ":8022/engine-business/photos/FV0001/1001/call-4001.png"));
        File photo = new File(FileUtil.ImagesFileName, "call-4001.png");
        // A non-zero length means the download has written the file under FileUtil.ImagesFileName.
        Env.waitFor("the call photo", () -> photo.length() > 0);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Without a PhotoURL the call still opens home; this is polled because there is no photo
        // file whose arrival marks the end.
        baidu(message(8, 4002));
        Env.waitFor("home without a photo", () -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
    }

    @Test
    public void baiduAlarmNotifyBadgesHomeAndOpensTheAlarmList() throws JSONException {
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.gridview);
        // Position 2 is the alarm cell; building it fresh from the adapter reads its starting
        // badge state.
        View alarmCell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, alarmCell.findViewById(R.id.alarm).getVisibility());

        baidu(message(11, 5001));
        // The alarm notification is posted under the fixed id 31502, not under the message id
        // 5001.
        Env.waitFor("the alarm notification", () -> notifications().getNotification(31502) != null);
        // The receiver also sets the app's alarm flag, which the home grid's badge is expected to
        // follow.
        assertTrue(AppContext.getAlarm());
        // The badge is checked on the grid's live child, since the cell built above is detached
        // and does not update.
        Env.waitFor("the alarm badge", () -> grid.getChildAt(2) != null
                && grid.getChildAt(2).findViewById(R.id.alarm).getVisibility() == View.VISIBLE);
        Notification alarm = notifications().getNotification(31502);
        // Both the full-screen intent and the content intent open NotifiToActivity.
        Intent tap = shadowOf(alarm.fullScreenIntent).getSavedIntent();
        assertEquals(NotifiToActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(NotifiToActivity.class.getName(), opens(alarm).getComponent().getClassName());

        Activity notifiTo = Env.launch(tap);
        Intent list = shadowOf(notifiTo).getNextStartedActivity();
        assertEquals(AlarmHistoryListActivity.class.getName(), list.getComponent().getClassName());
        // Opening NotifiToActivity clears the alarm notification, starts the alarm list and
        // finishes itself.
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(notifiTo.isFinishing());

        Env.launch(list);
        // Once the alarm list is showing, a second NotifiToActivity starts nothing.
        assertNull("the alarm list shows already", shadowOf((Activity) Env.launch(tap)).getNextStartedActivity());
    }
}
