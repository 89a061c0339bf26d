package com.dramedor.mobimpmessaging;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.fragment.AddCallerIDDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    private CallerIDActivity account;
    private RecyclerView list;

    @Before
    public void logIn() throws Exception {
        StandIn.login();
        StandIn.verifiedCaller("Office", "+15551000");
    }

    private void open() throws Exception {
        account = Robolectric.buildActivity(CallerIDActivity.class).setup().get();
        list = account.findViewById(R.id.recycle_view_contact);
        // Waiting for the first row means each test starts only after the activity's list request
        // has been answered.
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).size() > 0);
    }

    /** Opens AddCallerIDDialog and saves a name and number in it; returns its view. */
    private View add(String number) throws Exception {
        open();
        account.findViewById(R.id.btn_add_new_caller).performClick();
        StandIn.idle();
        // The dialog is looked up by the tag "SELECT" in the activity's own fragment manager,
        // where the add button shows it.
        View view = ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("SELECT")).getView();
        ((EditText) view.findViewById(R.id.edt_contactName)).setText("Shop");
        ((EditText) view.findViewById(R.id.edt_contactNumber)).setText(number);
        view.findViewById(R.id.btn_contact_save).performClick();
        // A successful save switches the dialog from the add panel to the verify panel, and the
        // assertion checks that the add panel is hidden rather than merely covered.
        StandIn.waitFor(() -> view.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.linear_add).getVisibility());
        return view;
    }

    private void verify(View view, String otp) throws Exception {
        ((EditText) view.findViewById(R.id.edt_otp)).setText(otp);
        view.findViewById(R.id.btn_verify).performClick();
        StandIn.idle();
    }

    @Test
    public void accountScreenListsVerifiedCallerIdsAndBalance() throws Exception {
        // This caller ID is added but never verified, so the list must still hold only Office.
        StandIn.call("addCallerId", "{\"caller_name\":\"Pending\",\"caller_id\":\"+15552000\"}");
        open();
        assertEquals(asList("Office"), StandIn.column(list, R.id.txt_contact_name));
        assertEquals(asList("+15551000"), StandIn.column(list, R.id.txt_contact_number));
        // The balance comes from its own reply, so it is awaited rather than read once.
        StandIn.waitFor(() -> ((TextView) account.findViewById(R.id.txt_balance)).getText().toString().equals("100"));
    }

    @Test
    public void newCallerIdIsVerifiedByItsCode() throws Exception {
        View view = add("+15553000");
        String first = StandIn.SERVER.codeSentTo("+15553000");
        TextInputLayout otp = view.findViewById(R.id.tl_otp);
        // Both an empty code and one containing letters are refused inside the dialog with the
        // err_otp message.
        for (String bad : new String[]{"", "12ab"}) {
            verify(view, bad);
            assertEquals(account.getString(R.string.err_otp), otp.getError());
        }

        view.findViewById(R.id.btn_resend).performClick();
        StandIn.waitFor(() -> !first.equals(StandIn.SERVER.codeSentTo("+15553000")));
        verify(view, first);
        StandIn.waitFor(() -> "The code is not valid".equals(ShadowToast.getTextOfLatestToast()));

        verify(view, StandIn.SERVER.codeSentTo("+15553000"));
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_number).equals(asList("+15551000", "+15553000")));
    }

    @Test
    public void numberAlreadyAddedGoesToResendThenVerify() throws Exception {
        // The number is already pending before the dialog saves it. The save still reaches the
        // verify panel, and the recorded code changes, showing that a new code was sent.
        StandIn.call("addCallerId", "{\"caller_name\":\"Shop\",\"caller_id\":\"+15554000\"}");
        String first = StandIn.SERVER.codeSentTo("+15554000");
        View view = add("+15554000");
        assertNotEquals(first, StandIn.SERVER.codeSentTo("+15554000"));
    }

    @Test
    public void addDialogComesBackAfterRecreationAndRepliesWithoutDataShowNone() throws Exception {
        ActivityController<CallerIDActivity> controller = Robolectric.buildActivity(CallerIDActivity.class).setup();
        controller.get().findViewById(R.id.btn_add_new_caller).performClick();
        // After recreation, the dialog and the list are looked up again on the new activity
        // instance.
        account = StandIn.recreate(controller);
        list = account.findViewById(R.id.recycle_view_contact);
        AddCallerIDDialog dialog = (AddCallerIDDialog) account.getSupportFragmentManager().findFragmentByTag("SELECT");
        View view = dialog.getView();
        // A refused add that gives no reasons keeps the add panel.
        dialog.httpSuccess("{\"success\":false}", 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_add).getVisibility());
        ((EditText) view.findViewById(R.id.edt_contactName)).setText("Shop");
        ((EditText) view.findViewById(R.id.edt_contactNumber)).setText("+15553000");
        view.findViewById(R.id.btn_contact_save).performClick();
        StandIn.waitFor(() -> view.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        verify(view, StandIn.SERVER.codeSentTo("+15553000"));
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_number).equals(asList("+15551000", "+15553000")));

        // A list reply without its list lists none.
        account.httpSuccess("{}", 1);
        StandIn.idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
