/*
 * Walks the temporary password flow from the home grid's second cell. The list first shows its
 * empty tip. The door picker then refuses an empty choice and takes two of four doors, and the
 * apply screen's wheel is turned to a half-day validity. The resulting list is checked row by row.
 * The first row is then swiped open and its three menu buttons are used in turn: share builds a
 * chooser around a send intent, QR shows a dialog whose bitmap ZXing decodes back to the code, and
 * delete removes the row. Helpers read row texts, turn shown times into milliseconds and dispatch
 * raw touch events.
 */
package com.ixnera.mindcloud.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.widget.wheelview.LoopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: temporary door passwords from the home grid: apply, list, share, QR code, delete. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the last 19 characters as a yyyy-MM-dd HH:mm:ss stamp and measures it from the epoch
     * stamp with the app's own date difference, so two results can be subtracted. Two stamps 12
     * hours apart differ by 43,200,000.
     */
    private static long millis(String shown) {
        // the rows show "label： yyyy-MM-dd HH:mm:ss"
        return StringUtils.calDateDifferent("1970-01-01 00:00:00", shown.substring(shown.length() - 19));
    }

    /**
     * Builds a single-pointer event with its down time and event time both set to now and
     * metaState 0, dispatches it straight to the view and recycles it, so a gesture can be fed one
     * step at a time.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The menu button of a list row (the row's child 1 holds the buttons in the creator's order). */
    private static View menuButton(ListView list, int row, int index) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(index);
    }

    @Test
    public void appliedCodesAreListedSharedShownAsQrCodeAndDeleted() throws Exception {
        HomeActivity home = HomeActivityTest.openResidentHome();
        // The grid cell is tapped only after the check-in is known and a tenant code is set.
        Env.waitFor("the tenant", () -> AppContext.getIsCheckIn() && !AppContext.getTenantCode().isEmpty());
        GridView grid = home.findViewById(R.id.gridview);
        // performItemClick needs a row view, so one is built from the adapter for position 1 with
        // no convertView.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        TempPasswordActivity codes = Env.launch(Env.waitStarted(home, TempPasswordActivity.class));
        // the seeded code has expired
        Env.waitFor("the empty tip", () -> codes.findViewById(R.id.tips_empty_record).getVisibility() == View.VISIBLE);

        Env.click(codes, R.id.tv_actionbar_setup);
        DoorDeviceActivity doors = Env.launch(Env.waitStarted(codes, DoorDeviceActivity.class));
        ListView doorList = doors.findViewById(R.id.device_list);
        // The server must supply four doors. Select-all and unselect-all are checked before the
        // real choice is made.
        Env.waitFor("the doors", () -> doorList.getAdapter() != null && doorList.getAdapter().getCount() == 4);
        Env.click(doors, R.id.select_all);
        assertEquals(4, doorList.getCheckedItemCount());
        Env.click(doors, R.id.unselect_all);
        // Confirming with no door chosen must raise the choice tip instead of moving on.
        Env.click(doors, R.id.tv_actionbar_setup);
        Env.waitToast(RuntimeEnvironment.getApplication().getString(R.string.choice_dev_tip));
        // Picks the doors at positions 0 and 2, giving two chosen doors.
        for (int i : new int[]{0, 2}) {
            doorList.performItemClick(doorList.getAdapter().getView(i, null, doorList), i, i);
        }
        Env.click(doors, R.id.tv_actionbar_setup);
        Intent apply = Env.waitStarted(doors, ApplyPasswordActivity.class);
        List<String> chosen = new ArrayList<>();
        // Collects the chosen names from the doorList extra in list order, keeping only entries
        // flagged as checked; the later list must show the same names in the same order.
        for (KeyBean door : (ArrayList<KeyBean>) apply.getSerializableExtra("doorList")) {
            if (door.isISChecked()) {
                chosen.add(door.getDeviceName());
            }
        }
        assertEquals(2, chosen.size());

        ApplyPasswordActivity applying = Env.launch(apply);
        LoopView wheel = applying.findViewById(R.id.time_wheelview);
        // Idles for 100 ms before touching the wheel, so pending work on the main looper runs
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a tap two rows below the middle turns the wheel to the third validity, half a day
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, applying.getResources().getDisplayMetrics());
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f + 2 * row);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f + 2 * row);
        // The wheel's turn plays out on the main looper, so 500 ms are idled before the apply
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Env.click(applying, R.id.apply);
        TempPasswordActivity listed = Env.launch(Env.waitStarted(applying, TempPasswordActivity.class));
        ListView list = listed.findViewById(R.id.pwd_list);
        // Waits for both the adapter count and the laid-out child count, because the swipe later
        // needs child 0 as a real positioned view.
        Env.waitFor("the new codes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, listed.findViewById(R.id.tips_empty_record).getVisibility());
        List<String> shownDoors = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View shown = list.getAdapter().getView(i, null, list);
            shownDoors.add(text(shown, R.id.dev_name));
            assertTrue(text(shown, R.id.secret_code).matches("\\d{6}"));
            // For every row, the end time minus the start time must be exactly 12 hours
            // (43,200,000 ms), the validity chosen on the wheel.
            assertEquals(12 * 3600 * 1000L, millis(text(shown, R.id.end_time)) - millis(text(shown, R.id.start_time)));
        }
        assertEquals(chosen, shownDoors);
        View first = list.getAdapter().getView(0, null, list);
        String code = text(first, R.id.secret_code);
        String end = text(first, R.id.end_time);

        // swiping the first row to the left opens its menu: share, delete, QR code
        View rowView = list.getChildAt(0);
        // The swipe starts 5 px in from the right edge at the row's vertical middle and moves left
        // in ten 40 px steps, lifting 405 px from the right edge.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 5 - step * 40, y);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 405, y);
        // The row's child 1 is the menu; after the swipe it must lie inside the row's width.
        ViewGroup menu = (ViewGroup) ((ViewGroup) rowView).getChildAt(1);
        assertEquals(3, menu.getChildCount());
        assertTrue("the menu is slid in", menu.getLeft() < rowView.getWidth() && menu.getRight() <= rowView.getWidth());

        // Button 0 is share. The send text is the door name, the code label and code, then the
        // validity label and the end time's last 19 characters, with parts joined by two spaces.
        menuButton(list, 0, 0).performClick();
        Intent chooser = shadowOf(listed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shownDoors.get(0) + "  " + listed.getString(R.string.secret_code) + code + "  "
                + listed.getString(R.string.valid_time) + end.substring(end.length() - 19), send.getStringExtra(Intent.EXTRA_TEXT));

        // Button 2 opens the QR code dialog.
        menuButton(list, 0, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed ZXing's luminance source. PURE_BARCODE tells the reader
        // that the image holds nothing but the code, and the decoded text must equal the row's
        // code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        dialog.dismiss();

        // Button 1 deletes the row; the one row left must carry the other code.
        menuButton(list, 0, 1).performClick();
        Env.waitFor("the deleted code to leave", () -> list.getAdapter().getCount() == 1);
        assertNotEquals(code, text(list.getAdapter().getView(0, null, list), R.id.secret_code));
    }
}
