/*
 * Robolectric tests of LoginActivity's login form and its forgot-password dialog, run against
 * StandIn's server. submit and forgot each build a fresh activity, fill a field, and press a
 * button. Tests that expect a reply then poll with StandIn.waitFor until the activity finishes or
 * a snackbar appears. Validation-only tests treat the absence of a started activity and of a
 * progress dialog as proof that nothing was sent.
 */
package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A fresh activity per call keeps errors from an earlier submit from leaking into the next
     * check. The click only starts the request, so callers must wait for its outcome.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodAccountStoresTokenAndOpensLanding() throws Exception {
        // StandIn.account creates a new account whose password is "secret", so this login must
        // succeed.
        LoginActivity login = submit(StandIn.account(), "secret");
        StandIn.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefHelper sp = new SharedPrefHelper(login);
        assertTrue(sp.getBolDataFromPref("is_login"));
        // Only the token's length is checked, which shows a token from the reply was stored rather
        // than left empty.
        assertEquals(36, sp.getDataFromPref("bearer_token").length());
    }

    @Test
    public void wrongPasswordShowsNotAuthorized() throws Exception {
        LoginActivity login = submit(StandIn.account(), "wrong");
        StandIn.waitFor(() -> StandIn.snackbar(login) != null);
        assertEquals(login.getString(R.string.err_not_authorize), StandIn.snackbar(login));
        // Null means no activity was started, so a rejected login stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void formChecksEmailThenPasswordAndSendsNothing() {
        // Both an empty and a malformed email fail the email check before the password is looked
        // at.
        for (String email : new String[]{"", "not-an-email"}) {
            LoginActivity login = submit(email, "secret");
            assertEquals(login.getString(R.string.err_msg_email), ((TextInputLayout) login.findViewById(R.id.input_login_name)).getError());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // With a valid email, only the password error should show; the null email error on the
        // next check shows the email passed.
        LoginActivity login = submit("user@example.com", "");
        assertEquals(login.getString(R.string.err_msg_password), ((TextInputLayout) login.findViewById(R.id.input_login_pass)).getError());
        assertNull(((TextInputLayout) login.findViewById(R.id.input_login_name)).getError());
        // A request would show AsyncHttpHelper's progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The dialog's email field is the first child of the AlertDialog's custom container. idle runs
     * the positive button's handler, so a validation toast already exists on return, while a
     * server reply still has to be waited for.
     */
    private LoginActivity forgot(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        return login;
    }

    @Test
    public void forgotPasswordSendsResetForKnownEmail() throws Exception {
        LoginActivity login = forgot(StandIn.account());
        StandIn.waitFor(() -> StandIn.snackbar(login) != null);
        assertEquals("Password reset link sent", StandIn.snackbar(login));
    }

    @Test
    public void forgotPasswordForUnknownEmailShowsBadRequest() throws Exception {
        // The address has no account, so the server's error is shown as the bad-request message.
        LoginActivity login = forgot("nobody@example.com");
        StandIn.waitFor(() -> StandIn.snackbar(login) != null);
        assertEquals(login.getString(R.string.err_bad_request), StandIn.snackbar(login));
    }

    @Test
    public void forgotPasswordRejectsMalformedEmail() throws Exception {
        // The malformed address is rejected locally: a toast appears, and the latest dialog is
        // still the AlertDialog, not a progress dialog.
        LoginActivity login = forgot("nobody at example");
        assertEquals(login.getString(R.string.err_msg_email), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
