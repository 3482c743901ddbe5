/*
 * Drives the app's launcher entry activity through its runtime-permission request under
 * Robolectric. One test refuses only the contacts permission and expects the login screen after a
 * delay. Another refuses the camera and expects a toast naming it, with the activity finishing. A
 * third grants all six permissions up front with auto-login set: the start then fires SipService,
 * which the test builds and starts itself before waiting for the home screen. The service
 * controller is kept in a field so the after-hook can destroy it.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.service.SipService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, as the launcher does it. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Set only by the auto-login test and left null in the others, which is why the teardown
     * checks it.
     */
    private ServiceController<SipService> sip;

    @After
    public void stopSip() {
        if (sip != null) {
            sip.destroy();
        }
    }

    /**
     * Uses the action and category a launcher uses, so the activity receives a normal launch
     * intent.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Builds a grant-results array parallel to the requested permissions and denies only the entry
     * equal to denied. For example, [CAMERA, WRITE_CONTACTS] with WRITE_CONTACTS denied gives
     * [GRANTED, DENIED]. If denied matches no entry, every result is granted.
     */
    private static int[] answers(String[] permissions, String denied) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = permissions[i].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        return results;
    }

    @Test
    public void asksThePermissionsThenOpensTheLoginScreen() {
        assertEquals("http://" + System.getProperty("server.host", "127.0.0.1") + ":8022/engine-master", RemoteWebApi.API_URL);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        // Robolectric records the permission request instead of showing a dialog. Its request code
        // and permission list are passed back to onRequestPermissionsResult, as the system would
        // pass them.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // the contacts permission may be refused
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                answers(request.requestedPermissions, Manifest.permission.WRITE_CONTACTS));
        // Advances the main looper by 1.5 s so the delayed hand-off to LoginActivity runs before
        // the assertion.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void aRefusedPermissionEndsTheStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                answers(request.requestedPermissions, Manifest.permission.CAMERA));
        // The toast text is the refused permission's full constant value followed by " is
        // denied.".
        assertEquals(Manifest.permission.CAMERA + " is denied.", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
    }

    @Test
    public void withAutoLoginStartsSipThenOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting every permission the other tests saw requested lets the start go on without an
        // answer from the test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_CONTACTS);
        AppContext.setIsAutoLogin(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SipService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself. The recorded intent is fed to a
        // built service, and startCommand passes flags 0 and start id 1.
        sip = Robolectric.buildService(SipService.class, service).create().startCommand(0, 1);
        assertTrue(SipService.isReady());
        // Each poll idles the main looper for 100 ms and peeks at the next started activity
        // without consuming it, succeeding once that activity is HomeActivity.
        Env.waitFor("the home screen", () -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(start).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
    }
}
