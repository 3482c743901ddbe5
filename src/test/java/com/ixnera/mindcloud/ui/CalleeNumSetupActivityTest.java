/*
 * Exercises the callee-number preference screen: loading the resident's room settings, editing the
 * home number through its dialog, toggling the app and home switches, and reloading from the
 * server when the phone stores nothing. residentsScreen starts the server, logs the resident in,
 * builds the screen and waits until the home number's summary shows the seeded value before a test
 * acts. The switch lookup and the settle step come from SystemSetupActivityTest, and the toast
 * text from HomeActivityTest.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static com.ixnera.mindcloud.ui.SystemSetupActivityTest.switchOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J36: the callee numbers, from the screen's own intent after the resident's login. */
@RunWith(RobolectricTestRunner.class)
public class CalleeNumSetupActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static EditTextPreference homeNumber(CalleeNumSetupActivity screen) {
        // The preference key comes from a string resource, the same key the saved number is stored
        // under.
        return (EditTextPreference) screen.findPreference(screen.getString(R.string.pref_home_callee_num_edit_key));
    }

    /** Taps the number row, types into its dialog and presses OK. */
    private static void enter(CalleeNumSetupActivity screen, String number) {
        EditTextPreference field = homeNumber(screen);
        ListView list = screen.getListView();
        // Clicks the row whose adapter item is this preference, which opens its dialog; the dialog
        // used below exists only after that click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == field) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The text goes into the dialog's EditText, and pressing the positive button submits it.
        field.getEditText().setText(number);
        ((AlertDialog) field.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The screen opened after the resident's login, once the seeded callees are in. */
    private static CalleeNumSetupActivity residentsScreen() {
        Env.server();
        HomeActivityTest.login(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        CalleeNumSetupActivity screen = Robolectric.buildActivity(CalleeNumSetupActivity.class).setup().get();
        // getSummary gives a CharSequence that may be null, so String.valueOf turns it into a
        // comparable string.
        Env.waitFor("the callee config", () -> "057188886666".equals(String.valueOf(homeNumber(screen).getSummary())));
        return screen;
    }

    @Test
    public void theLastRoomsCalleesLoadAndChangesAreSaved() {
        CalleeNumSetupActivity screen = residentsScreen();
        // the last effective room is 二期3幢0803室; its seeded callees: app on, home on with a number
        assertEquals(20803, AppContext.getStructureID());
        assertTrue(switchOf(screen, R.string.pref_app_callee_num_key).isChecked());
        assertTrue(switchOf(screen, R.string.pref_home_callee_num_key).isChecked());
        assertFalse("one of app and home at a time", screen.findPreference(screen.getString(R.string.pref_app_callee_num_key)).isEnabled());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String key = screen.getString(R.string.pref_home_callee_num_edit_key);
        enter(screen, "057100001111");
        // The save lands asynchronously, so the default SharedPreferences entry under the edit key
        // is polled.
        Env.waitFor("the saved number", () -> "057100001111".equals(prefs.getString(key, null)));
        assertEquals("057100001111", homeNumber(screen).getSummary());
        // An empty number is refused with a toast, and the stored value stays the one saved
        // before.
        enter(screen, "");
        Env.waitToast(text(R.string.tip_info_error_callee_empty));
        assertEquals("057100001111", prefs.getString(key, null));

        // Turning home off enables the app switch and disables the number row, keeping only one of
        // the two active.
        switchOf(screen, R.string.pref_home_callee_num_key).performClick();
        assertTrue(screen.findPreference(screen.getString(R.string.pref_app_callee_num_key)).isEnabled());
        assertFalse(homeNumber(screen).isEnabled());
        switchOf(screen, R.string.pref_app_callee_num_key).performClick();
        SystemSetupActivityTest.settle();

        // reopened with nothing stored on the phone (the app row's default is on): the stand-in kept both off
        prefs.edit().clear().commit();
        // commit writes at once, so this screen starts from empty prefs and must take its switch
        // states from the server.
        CalleeNumSetupActivity reopened = Robolectric.buildActivity(CalleeNumSetupActivity.class).setup().get();
        // Waits for the app switch to turn off, which overrides its local default of on.
        Env.waitFor("the app switch off", () -> !switchOf(reopened, R.string.pref_app_callee_num_key).isChecked());
        assertFalse(switchOf(reopened, R.string.pref_home_callee_num_key).isChecked());
    }

    @Test
    public void theHomeSwitchKeepsTheStoredNumber() {
        CalleeNumSetupActivity screen = residentsScreen();
        // switched off without the number's dialog ever opened
        switchOf(screen, R.string.pref_home_callee_num_key).performClick();
        SystemSetupActivityTest.settle();
        // getText still returns the seeded number after the switch was turned off.
        assertEquals("057188886666", homeNumber(screen).getText());
    }
}
