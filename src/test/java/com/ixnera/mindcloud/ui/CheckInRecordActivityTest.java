/*
 * Covers binding an indoor unit by QR code from the check-in records screen, reached through the
 * profile tab. A test clicks the scan button and handles the camera permission. It then feeds the
 * scanner's result back to the records screen and confirms the dialog. After that it either picks
 * a room on IndoorBindingActivity or binds at once when the account has only one room, and reads
 * the unit back from CommunityServer. The RuntimeGrants shadow makes permission checks follow the
 * runtime grants, so each test can grant or refuse the camera. scan drives the real
 * CaptureActivity with a built camera frame holding a generated code.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.widget.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.server.CommunityServer;

import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: binding an indoor unit by scanning its QR code, from the profile's check-in records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInRecordActivityTest.RuntimeGrants.class)
public class CheckInRecordActivityTest {

    /**
     * The serial scanned in the tests; a second bind of it within the same test is refused as
     * already used.
     */
    private static final String UNIT = "IU12A0000000000101";

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static CheckInRecordActivity openFromProfile(String account, String password) {
        // There is no @Before here, so the server starts when a test opens the screen.
        Env.server();
        HomeActivity home = HomeActivityTest.openHome(HomeActivityTest.login(account, password));
        Env.waitFor("the check-in", AppContext::getIsCheckIn);
        HomeActivityTest.tap(home, R.id.id_tab_profile);
        Env.click(home, R.id.check_in_record);
        return Env.launch(Env.waitStarted(home, CheckInRecordActivity.class));
    }

    /**
     * The host's part: Robolectric's PackageManager holds every permission of the app granted; as
     * on a device (API 23+), it answers here from the runtime grants, which start refused.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class RuntimeGrants extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permission, String packageName) {
            // Answers from the application's own permission check, so grants and denials made on
            // the shadow application decide the result.
            return RuntimeEnvironment.getApplication().checkSelfPermission(permission);
        }
    }

    private static void grantCamera() {
        // Granted on the shadow application, the same grants RuntimeGrants consults.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The scanner, its camera showing the QR code of the text; gives the result it returns. */
    private static Intent scan(String text) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The scanner's private camera field; its preview size sets the frame's dimensions.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // A YUV 4:2:0 preview frame holds width*height*3/2 bytes, luminance first; filling it with
        // 128 gives mid-grey luminance and neutral colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Draws the 300 by 300 code into the luminance plane at 170 across and 90 down,
                // dark modules as 0 and light as 255; the preview must be at least 470 by 390
                // pixels for it to fit.
                frame[(y + 90) * size.width + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame as a camera preview; a decoded code finishes the scanner with
        // RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    /** The scanner's answer to the record screen that started it. */
    private static void answer(CheckInRecordActivity records, int result, Intent data) {
        // The records screen must have started the scanner for a result; the same intent is also
        // popped as the next started activity, so later getNextStartedActivity calls see only
        // newer starts.
        ShadowActivity.IntentForResult started = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(started.intent, shadowOf(records).getNextStartedActivity());
        shadowOf(records).receiveResult(started.intent, result, data);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button must carry the confirm label before it is pressed.
        assertEquals(text(R.string.indoor_binding_dialog_confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String failed(int why) {
        // A failed bind's toast is the failure label, a comma, then the reason's text.
        return text(R.string.indoor_binding_tip_binding_failed) + "," + text(why);
    }

    @Test
    public void aScannedUnitIsBoundToTheChosenRoom() throws Exception {
        CheckInRecordActivity records = openFromProfile(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        Env.click(records, R.id.qr_code_scan);
        // With the camera not yet granted, the click asks for exactly the camera permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(records).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        grantCamera();
        // The grant is made on the application before the result arrives, so any check the screen
        // makes afterwards sees the camera allowed.
        records.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent scanned = scan(UNIT);
        // The scanner returns the decoded text in the codedContent extra.
        assertEquals(UNIT, scanned.getStringExtra("codedContent"));
        answer(records, Activity.RESULT_OK, scanned);
        confirm();

        // two effective rooms: the resident picks one
        Intent picking = Env.waitStarted(records, IndoorBindingActivity.class);
        // The room-picking screen gets the serial as devSn.
        assertEquals(UNIT, picking.getStringExtra("devSn"));
        IndoorBindingActivity binding = Env.launch(picking);
        ListView rooms = binding.findViewById(R.id.binding_house_list);
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("二期3幢0803室", ((TextView) rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.room_name_tv)).getText().toString());
        // The first room starts selected; tapping the second moves the single selection to it.
        assertTrue(((RadioButton) rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.room_selected)).isChecked());
        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        assertFalse(((RadioButton) rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.room_selected)).isChecked());
        assertTrue(((RadioButton) rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.room_selected)).isChecked());
        Env.click(binding, R.id.bind_confirm_btn);
        Env.waitToast(text(R.string.indoor_binding_tip_binding_success));
        // The server's record of the unit now holds the resident, the tenant code and the
        // structure path of the second room.
        JsonObject unit = CommunityServer.indoorUnit(UNIT);
        assertEquals(Env.RESIDENT, unit.get("BoundTo").getAsString());
        assertEquals("FV0001", unit.get("TenantCode").getAsString());
        assertEquals("02-03-08-0803", unit.get("StructureDirectory").getAsString());
    }

    @Test
    public void oneRoomBindsAtOnceAndRefusalsSayWhy() {
        CheckInRecordActivity records = openFromProfile("lisi", "b123456");
        // the camera granted already: the scanner opens at once
        grantCamera();
        Env.click(records, R.id.qr_code_scan);
        // A hand-made result carrying the serial stands in for the scanner here.
        answer(records, Activity.RESULT_OK, new Intent().putExtra("codedContent", UNIT));
        confirm();
        Env.waitToast(text(R.string.indoor_binding_tip_binding_success));
        // No room-picking screen was started; the unit went straight to the account's only room.
        assertNull("no room to pick", shadowOf(records).getNextStartedActivity());
        assertEquals("01-01-06-0602", CommunityServer.indoorUnit(UNIT).get("StructureDirectory").getAsString());

        Env.click(records, R.id.qr_code_scan);
        // The same serial a second time is refused as already used.
        answer(records, Activity.RESULT_OK, new Intent().putExtra("codedContent", UNIT));
        confirm();
        Env.waitToast(failed(R.string.indoor_binding_tip_sn_used));

        Env.click(records, R.id.qr_code_scan);
        // An unknown serial is refused as invalid.
        answer(records, Activity.RESULT_OK, new Intent().putExtra("codedContent", "IU12A0000000009999"));
        confirm();
        Env.waitToast(failed(R.string.indoor_binding_tip_invalid_sn));

        Env.click(records, R.id.qr_code_scan);
        answer(records, Activity.RESULT_CANCELED, null);
        // A cancelled scan shows the scan-failed toast at once, so it is read directly rather than
        // awaited.
        assertEquals(text(R.string.indoor_binding_qrcode_scan_failed), ShadowToast.getTextOfLatestToast());

        // a refused camera: nothing opens, nothing is said
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Env.click(records, R.id.qr_code_scan);
        ShadowActivity.PermissionsRequest asked = shadowOf(records).getLastRequestedPermission();
        // The request opens the system permission dialog; popping it here leaves the later null
        // check to catch any start after the denial.
        assertEquals("the system's permission dialog", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(records).getNextStartedActivity().getAction());
        // Counting toasts first shows the denial adds none.
        int toasts = ShadowToast.shownToastCount();
        records.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(records).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutRoomsTheBindingScreenSaysSo() {
        // Opened with only the serial and no login, so there is no room to bind to; confirming
        // shows the no-room toast.
        IndoorBindingActivity binding = Env.launch(new Intent(RuntimeEnvironment.getApplication(), IndoorBindingActivity.class).putExtra("devSn", UNIT));
        Env.click(binding, R.id.bind_confirm_btn);
        Env.waitToast(text(R.string.tip_room_for_elevator_failed));
    }
}
