/*
 * Robolectric tests of face enrolment: adding a face with photos, relationship and houses, then
 * listing, updating and cancelling stored faces. Each test starts the test server and destroys the
 * image loader singleton both before and after, because the modify screen initialises it and it
 * would otherwise keep another test's cache directory. Photos are taken by answering the activity
 * requests the screen starts, album pick or camera capture and then crop, with small JPEG files
 * written through ImageIO. storeFace posts faces straight through the app's HTTP client so the
 * manage list has entries. modify and returnTo launch the modify screen from the manager's request
 * and hand its result code back to the manager.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.FaceCollection;
import com.ixnera.mindcloud.http.HttpException;
import com.ixnera.mindcloud.http.HttpRequestCallback;
import com.ixnera.mindcloud.http.HttpRequestUtil;
import com.ixnera.mindcloud.http.JsonBody;
import com.ixnera.mindcloud.util.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.RequestBody;

import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.home;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.string;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.text;
import static com.ixnera.mindcloud.ui.CheckInRecordListTest.profileRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: face enrolment from the profile's face row: adding a face, managing the stored ones. */
@RunWith(RobolectricTestRunner.class)
public class FaceModifyActivityTest {

    @Before
    public void start() {
        Env.server();
        dropImageLoader();   // one another test set up would hold that test's cache dir
    }

    @After
    public void stop() {
        // Destroyed again afterwards so the next test does not find it initialised with this
        // test's cache directory.
        dropImageLoader();
        Env.cleanUp();
    }

    /** The image loader is a static singleton, set up by the modify screen. */
    private static void dropImageLoader() {
        // destroy is called only on a loader that has been initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The resident's face screen, from the profile's face row. */
    private static FaceCollectionActivity faceScreen() {
        // Logs the resident in to reach the home screen.
        HomeActivity home = home(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        profileRow(home, R.id.face);
        // The face row starts the face screen by intent; the test waits for it and launches that
        // screen itself.
        return Env.launch(Env.waitStarted(home, FaceCollectionActivity.class));
    }

    /** Taps the view and gives the list of the ListDialog it opens. */
    private static ListView dialogList(Activity activity, int id) {
        // The dialog is read right after the click as the latest one, so the click must show it
        // synchronously.
        Env.click(activity, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if the click opened no showing dialog.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listview);
    }

    private static void pick(ListView list, int position) {
        // Builds a fresh row view from the adapter and clicks it, so an item can be picked even if
        // the list has laid out no children. The position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void jpeg(File file) throws IOException {
        // Creates the parent directories so ImageIO can write the file.
        file.getParentFile().mkdirs();
        // A blank 64x64 RGB image is enough for the screen to get a readable JPEG.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Takes a photo through the photo dialog's row (0 album, 1 camera), answering the system's
     * screens the stand-in starts: the pick or the capture, then the crop into its output file.
     */
    private static void takePhoto(FaceModifyActivity screen, int slot, int row) throws IOException {
        // Opens the photo dialog on the given image slot and picks the album or camera row.
        pick(dialogList(screen, slot), row);
        Intent data = null;
        // Only the album pick returns data: an intent whose URI points at a JPEG in the cache
        // directory. The camera result carries none.
        if (row == 0) {
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
            jpeg(picked);
            data = new Intent().setData(Uri.fromFile(picked));
        }
        // The two requests must come in this order: the pick or capture first, then the crop.
        String[] steps = {row == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP"};
        for (String action : steps) {
            // Each step takes the next activity started for result. The crop request exists only
            // after the first result has been received.
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(action, request.getAction());
            if (action.equals(steps[1])) {
                // For the crop, the screen names its output file in EXTRA_OUTPUT. A JPEG is
                // written there before the result so the screen finds a real image.
                jpeg(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            }
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
            // The album URI belongs only to the first result; the crop result goes back with no
            // data.
            data = null;
        }
    }

    @Test
    public void aFaceIsAddedWithItsPhotoRelationshipAndHouse() throws IOException {
        FaceCollectionActivity faces = faceScreen();
        Env.click(faces, R.id.add_face);
        FaceModifyActivity add = Env.launch(Env.waitStarted(faces, FaceModifyActivity.class));
        // the houses: the effective, approved check-ins
        ListView houses = dialogList(add, R.id.click_authorizedHouse);
        // The house list loads asynchronously and must hold two entries. The dialog is then
        // dismissed so it is not taken as the latest dialog later.
        Env.waitFor("the houses", () -> houses.getAdapter().getCount() == 2);
        ShadowDialog.getLatestDialog().dismiss();

        // Submitting with no photo is refused with the add-face tip. Each later submit shows the
        // tip for the next missing field, in this order: photo, relationship, housing.
        Env.click(add, R.id.btn_right);
        Env.waitToast(string(R.string.face_tip_add_face));
        takePhoto(add, R.id.image1, 0);
        // After the album photo the slot's tag holds a String, and its delete button shows.
        assertTrue(add.findViewById(R.id.image1).getTag() instanceof String);
        assertEquals(View.VISIBLE, add.findViewById(R.id.del1).getVisibility());
        takePhoto(add, R.id.image2, 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.del2).getVisibility());
        // Deleting the second photo clears that slot's tag and hides its delete button again.
        Env.click(add, R.id.del2);
        assertNull(add.findViewById(R.id.image2).getTag());
        assertEquals(View.GONE, add.findViewById(R.id.del2).getVisibility());

        Env.click(add, R.id.btn_right);
        Env.waitToast(string(R.string.face_tip_add_relationship));
        // Row 0 of the relationship dialog is the self relationship.
        pick(dialogList(add, R.id.click_relationship), 0);
        assertEquals(string(R.string.face_relationship_self), text(add.getWindow().getDecorView(), R.id.relationship));

        Env.click(add, R.id.btn_right);
        Env.waitToast(string(R.string.face_tip_add_housing));
        ListView houseList = dialogList(add, R.id.click_authorizedHouse);
        ((CheckBox) houseList.getAdapter().getView(0, null, houseList).findViewById(R.id.checkbox)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // The chosen house is shown followed by the list separator, even when only one is chosen.
        assertEquals("1幢1201室、", text(add.getWindow().getDecorView(), R.id.authorizedHouse));
        Env.type(add, R.id.remake, "张三本人");

        // With all fields set the submit succeeds: success toast, then the screen finishes with
        // RESULT_OK.
        Env.click(add, R.id.btn_right);
        Env.waitToast(string(R.string.face_tip_successful));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // the face's photo and remarks stay out of the system log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The check fails if any log message holds the typed remark or the second marker
            // string; the log tag names where the message came from.
            assertFalse(item.tag, item.msg.contains("张三本人") || item.msg.contains("/9j/"));
        }
    }

    /** Stores a face for the resident as the add screen does (its POST, through the app's client). */
    private static void storeFace(String name) throws IOException {
        // A JPEG in the cache dir, named after the remark, serves as the face's photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        jpeg(photo);
        // The same fields the add screen sends: two structure directory codes, relationship type 3
        // (shown later as face_relationship_wife) and operation type 1.
        FaceCollection face = new FaceCollection();
        face.tenantCode = AppContext.getTenantCode();
        face.structureDirectoryList = new String[] {"01-01-12-1201", "02-03-08-0803"};
        face.personnelRelationshipType = 3;
        face.operationType = 1;
        face.operationTime = "2024-03-20 10:00:00";
        face.remarksName = name;
        face.photoFiles = new ArrayList<>();
        // The photo goes up as the base64 string Tool.imageToBase64 makes from the file.
        face.photoFiles.add(Tool.imageToBase64(photo.getPath()));
        JsonBody body = new JsonBody();
        body.setJson(new Gson().toJson(face));
        boolean[] stored = new boolean[1];
        // Posted with the bearer token AppContext holds after login, so the face is stored for the
        // logged-in resident.
        HttpRequestUtil.getInstance().postRequest(RemoteWebApi.getAppPostCollectionHumanFeaturesUrl(), body,
                new HttpRequestCallback<String>() {
                    public void onResponse(String data, Map<String, String> map) {
                        stored[0] = true;
                    }

                    public void onFailure(RequestBody params, String url, Map<String, String> data, HttpException e) {
                    }
                }, null, "Authorization", "Bearer " + AppContext.getAccessToken());
        // The callback sets the flag only on a response; a failure makes this wait time out.
        Env.waitFor("the face to be stored", () -> stored[0]);
    }

    /** Opens the manage list's row in modify mode; gives the screen once its photo is loaded. */
    private static FaceModifyActivity modify(FaceManagerActivity manager, ListView list) {
        // Clicks row 0 on a fresh view. The manager starts FaceModifyActivity for a result, and
        // that request's intent is launched here.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        FaceModifyActivity screen = Env.launch(intent);
        String photo = intent.getStringArrayListExtra("photoFiles").get(0);
        // Returns only once the intent's first photoFiles URL is in the image loader's disk cache,
        // so checks on the screen do not race the download.
        Env.waitFor("the stored photo", () -> ImageLoader.getInstance().getDiskCache().get(photo).exists());
        return screen;
    }

    private static void returnTo(FaceManagerActivity manager, FaceModifyActivity screen) {
        // The modify screen must have finished itself before its result is passed on.
        assertTrue(screen.isFinishing());
        // Delivers the modify screen's result code to the manager as the system would on return,
        // with no data.
        shadowOf(manager).receiveResult(new Intent(manager, FaceModifyActivity.class), shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void aStoredFaceIsListedUpdatedAndCancelled() throws IOException {
        FaceCollectionActivity faces = faceScreen();
        // Stored after login, because storeFace reads the access token from AppContext.
        storeFace("父亲");
        Env.click(faces, R.id.face_manager);
        FaceManagerActivity manager = Env.launch(Env.waitStarted(faces, FaceManagerActivity.class));
        ListView list = manager.findViewById(R.id.listview);
        Env.waitFor("the stored face", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("父亲", text(row, R.id.remarksName));
        // The listed time is the stored operationTime with a T between date and time.
        assertEquals("2024-03-20T10:00:00", text(row, R.id.time));
        assertEquals(string(R.string.face_invalid), text(row, R.id.vail));   // 0: waiting for the devices
        storeFace("母亲");
        // A second face is stored after the list has loaded, so it shows only after the refresh.
        Env.click(manager, R.id.refresh);
        Env.waitFor("the refreshed list", () -> list.getAdapter().getCount() == 2);

        FaceModifyActivity screen = modify(manager, list);
        View v = screen.getWindow().getDecorView();
        // The modify screen is filled from the first row's stored face: remark, relationship and
        // the cancel and update buttons.
        assertEquals("父亲", ((TextView) v.findViewById(R.id.remake)).getText().toString());
        assertEquals(string(R.string.face_relationship_wife), text(v, R.id.relationship));
        assertEquals(string(R.string.face_op_cancellation), text(v, R.id.btn_left));
        assertEquals(string(R.string.face_op_update), text(v, R.id.btn_right));
        // Houses fill in asynchronously. Both directory codes stored with the face are listed in
        // order, each followed by the separator.
        Env.waitFor("the houses", () -> "1幢1201室、二期3幢0803室、".equals(text(v, R.id.authorizedHouse)));
        Env.type(screen, R.id.remake, "爸爸");
        Env.click(screen, R.id.btn_right);   // update: operation 2
        Env.waitToast(string(R.string.face_tip_successful));
        returnTo(manager, screen);
        // An update must not add a row, and the first row must now show the new remark.
        Env.waitFor("the updated face", () -> list.getAdapter().getCount() == 2
                && "爸爸".equals(text(list.getAdapter().getView(0, null, list), R.id.remarksName)));

        screen = modify(manager, list);
        Env.click(screen, R.id.btn_left);    // cancellation: operation 3
        // Cancellation is awaited through isFinishing, since no toast is checked for it.
        Env.waitFor("the result", screen::isFinishing);
        returnTo(manager, screen);
        // One row is left, and it is the other stored face.
        Env.waitFor("the cancelled face gone", () -> list.getAdapter().getCount() == 1
                && "母亲".equals(text(list.getAdapter().getView(0, null, list), R.id.remarksName)));

        // An expired token makes the next refresh fail, which must show the request-failed toast.
        AppContext.setAccessToken("expired");
        Env.click(manager, R.id.refresh);
        Env.waitToast(string(R.string.face_tips_request_failed));
    }
}
