package com.ixnera.mindcloud;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.ixnera.mindcloud.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.CommunityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting on the main looper, the resident's login. */
public final class Env {

    public static final String RESIDENT = "zhangsan";
    public static final String RESIDENT_PASSWORD = "a123456";

    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    private Env() {
    }

    /**
     * The host's part: ends the services the app stopped, then creates each service it started
     * since the last call (once, as the system does) and hands it the start command.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        if (stopped != null) {
            // as on a device, what the app's own threads post right away runs before the stop arrives
            pause(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (; stopped != null; stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * After a test: ends the services started by runServices and drops the app's singletons that
     * would outlive the test in this JVM (they hold its adapter, activity or listeners).
     */
    public static void cleanUp() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        ReflectionHelpers.setStaticField(BluetoothLeManager.class, "instance", null);
        HomeActivity.mShakeHelper = null;
        BleOpenDoor.isAutoBleMode = false;
        BleOpenDoor.opDoorSuc = false;
        BleOpenDoor.isNetOpFirst = false;
    }

    /** Starts the stand-in server on 127.0.0.1:8022 (once) and gives it its seed state again. */
    public static void server() {
        try {
            CommunityServer.start(CommunityServer.DEFAULT_PORT);
            CommunityServer.reset();
        } catch (BindException e) {
            // a stand-in server started by hand already listens there
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock going on 50 ms a round, until the condition holds (the app's
     * HTTP answers and delayed steps come through it).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start the given one and returns its intent. */
    public static Intent waitStarted(Activity from, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        waitFor(target.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getClassName().equals(target.getName()))) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the resident in from the login screen, as a person would; gives the started home screen. */
    public static Intent loginResident() {
        server();
        Activity login = Robolectric.buildActivity(com.ixnera.mindcloud.ui.LoginActivity.class).setup().get();
        type(login, R.id.edit_account, RESIDENT);
        type(login, R.id.edit_password, RESIDENT_PASSWORD);
        click(login, R.id.btn_login);
        return waitStarted(login, com.ixnera.mindcloud.ui.HomeActivity.class);
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The latest toast is that text. */
    public static void said(int id) {
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is shown", view != null);
        view.performClick();
    }

    public static void waitToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }
}
