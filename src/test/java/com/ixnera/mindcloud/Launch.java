package com.ixnera.mindcloud;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.mindcloud.ui.LoginActivity;
import com.ixnera.mindcloud.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests: its name keeps it out of `mvn test`).
 * Launches StartActivity as the launcher does, doing the host's part (granting the permissions
 * it asks for, starting the activities and services it starts), and prints the screen it
 * reaches. With -Dlaunch.account and -Dlaunch.password it logs in from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Env.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        screen = follow(screen);
        String account = System.getProperty("launch.account");
        if (screen instanceof LoginActivity && account != null) {
            show(screen);
            Env.type(screen, R.id.edit_account, account);
            Env.type(screen, R.id.edit_password, System.getProperty("launch.password", ""));
            Env.click(screen, R.id.btn_login);
            screen = follow(screen);
        }
        show(screen);
        Env.cleanUp();
    }

    /** Waits for the screen to open the next one, and opens it as the system would. */
    private static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        Env.waitFor("the next screen", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] != null && next[0].getComponent() == null) {
                System.out.println("   (asked the system for " + next[0] + ")");
                next[0] = null;
            }
            return next[0] != null;
        });
        return Env.launch(next[0]);
    }

    private static void show(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
