/*
 * Tests RegisterActivity opened directly with a tenantCode extra, where a user registers with an
 * identity document whose type is picked in a spinner. submit sets the spinner, idles the main
 * looper so the choice takes effect, fills five fields, clears old toasts and clicks. refused
 * submits a valid account and passwords with a given document and mobile, then compares the latest
 * toast at once. The tests cover a registration handed to ActivateActivity, local checks per field
 * and per document type, and the server's distinct refusals.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: registering with an identity document, from RegisterActivity's own intent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity register;

    @Before
    public void open() {
        Env.server();
        register = Env.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("tenantCode", "FV0001"));
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** Picks the document type (spinner position) and submits the form. */
    private void submit(int type, String account, String password, String again, String card, String mobile) {
        Spinner spinner = register.findViewById(R.id.id_card_type);
        spinner.setSelection(type);
        // The spinner's selection is delivered through the main looper, so idling here lets the
        // screen see the new document type before the form is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Env.type(register, R.id.account, account);
        Env.type(register, R.id.password, password);
        Env.type(register, R.id.password_again, again);
        Env.type(register, R.id.identity_card, card);
        Env.type(register, R.id.mobile, mobile);
        // Cleared right before the click, so the latest toast can only come from this submit.
        ShadowToast.reset();
        Env.click(register, R.id.register);
    }

    private void refused(int type, String card, String mobile, int tip) {
        submit(type, "zhaoliu", "z123456", "z123456", card, mobile);
        // The toast is read without waiting, so these refusals must be raised in the click handler
        // itself. The message names the card and type, so a failure shows which case broke.
        assertEquals(card + " as type " + type, text(tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResidentOnRecordRegistersAndIsSentToActivation() {
        submit(0, "zhaoliu", "z123456", "z123456", "330106199306066784", "13900139006");
        // On success the account and password go on to ActivateActivity and the register screen
        // finishes itself.
        Intent activate = Env.waitStarted(register, ActivateActivity.class);
        assertEquals("zhaoliu", activate.getStringExtra("account"));
        assertEquals("z123456", activate.getStringExtra("password"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void theFieldsAreCheckedInOrderAndTheDocumentByItsType() {
        // Each submit leaves the later fields empty, which shows the order: account, password,
        // confirmation, document, then mobile. Only after all five are present is the password
        // match checked.
        submit(0, "", "z123456", "z123456", "330106199306066784", "13900139006");
        said(R.string.tip_info_enter_username);
        submit(0, "zhaoliu", "", "", "", "");
        said(R.string.tip_info_enter_password);
        submit(0, "zhaoliu", "z123456", "", "", "");
        said(R.string.tip_info_enter_confirm_password);
        submit(0, "zhaoliu", "z123456", "z123456", "", "");
        said(R.string.tip_info_enter_identity_card);
        submit(0, "zhaoliu", "z123456", "z123456", "330106199306066784", "");
        said(R.string.tip_info_enter_mobile);
        submit(0, "zhaoliu", "z123456", "z1234567", "330106199306066784", "13900139006");
        said(R.string.tip_info_error_password);

        // For type 0, a number whose last character differs from the valid one is refused, as is a
        // document in another format.
        refused(0, "330106199306066785", "13900139006", R.string.tip_info_error_identity_card);   // check digit
        refused(0, "H12345678", "13900139006", R.string.tip_info_error_identity_card);
        // For each of types 1 to 4, one document passes, shown by the refusal moving on to the
        // ten-digit mobile. Another document is refused as the wrong card format.
        refused(1, "H12345678", "1390013900", R.string.tip_info_error_mobile);                    // accepted
        refused(1, "12345678", "13900139006", R.string.tip_info_error_card);
        refused(2, "12345678", "1390013900", R.string.tip_info_error_mobile);
        refused(2, "H12345678", "13900139006", R.string.tip_info_error_card);
        refused(3, "USA110000000001", "1390013900", R.string.tip_info_error_mobile);
        refused(3, "12345678", "13900139006", R.string.tip_info_error_card);
        refused(4, "E12345678", "1390013900", R.string.tip_info_error_mobile);
        refused(4, "E12", "13900139006", R.string.tip_info_error_card);
    }

    @Test
    public void theServersRefusalsAreToldApart() {
        // Each of these passes the local checks and is refused by the server for a different
        // reason. The reasons are an account name already taken, a document already registered, a
        // document with no resident on record, and a resident not yet checked in.
        submit(0, "zhangsan", "z123456", "z123456", "330106199306066784", "13900139006");
        Env.waitToast(text(R.string.tip_info_error_user_name_conflict));
        submit(0, "zhaoliu", "z123456", "z123456", "330106199003071236", "13900139006");
        Env.waitToast(text(R.string.tip_info_error_user_has_registered));
        submit(0, "zhaoliu", "z123456", "z123456", "110105199003071239", "13900139006");
        Env.waitToast(text(R.string.tip_info_error_no_user));
        submit(0, "sunba", "s123456", "s123456", "330106198201014561", "13900139008");
        Env.waitToast(text(R.string.tip_info_error_user_no_check_in));
    }
}
