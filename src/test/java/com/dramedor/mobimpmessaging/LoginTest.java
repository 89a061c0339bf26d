package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity submit(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodAccountStoresTokenAndOpensLanding() throws Exception {
        LoginActivity login = submit(StandIn.account(), "secret");
        StandIn.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefHelper sp = new SharedPrefHelper(login);
        assertTrue(sp.getBolDataFromPref("is_login"));
        assertEquals(36, sp.getDataFromPref("bearer_token").length());
    }

    @Test
    public void wrongPasswordShowsNotAuthorized() throws Exception {
        LoginActivity login = submit(StandIn.account(), "wrong");
        StandIn.waitFor(() -> StandIn.snackbar(login) != null);
        assertEquals(login.getString(R.string.err_not_authorize), StandIn.snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void malformedEmailShowsErrorAndSendsNothing() {
        LoginActivity login = submit("not-an-email", "secret");
        assertEquals(login.getString(R.string.err_msg_email), ((TextInputLayout) login.findViewById(R.id.input_login_name)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
