/*
 * Robolectric tests of SendMsgFragment: the caller-ID spinner, the group and recording pickers,
 * input checks, immediate and scheduled campaigns, and schedule-date conversion. The @Before
 * method logs in, seeds one verified and one unverified caller ID and the groups Family (two
 * contacts) and Work (one), and clears the static SendMsgFragment.groupList. It then opens
 * LandingActivity on its default send screen and waits for the caller spinner to load. sendShows
 * presses send and waits for a given snackbar text, and groupDialog opens the group picker with
 * chosen rows ticked. Some tests check the outcome later through the reports screen, the account
 * screen or a direct report call.
 */
package com.dramedor.mobimpmessaging;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.fragment.SelectGroupDialog;
import com.dramedor.mobimpmessaging.fragment.SendMsgFragment;
import com.dramedor.mobimpmessaging.tool.DBHelper;
import com.dramedor.mobimpmessaging.tool.GroupItem;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private LandingActivity landing;
    private SendMsgFragment send;
    /**
     * Group IDs returned by StandIn.group; set afresh before each test.
     */
    private String family;
    private String work;

    @Before
    public void open() throws Exception {
        StandIn.login();
        StandIn.verifiedCaller("Office", "+15551000");
        // Added but never verified, so the spinner test expects only the single verified ID.
        StandIn.call("addCallerId", "{\"caller_name\":\"Pending\",\"caller_id\":\"+15552000\"}");
        family = StandIn.group("Family", "+15550001", "+15550002");
        work = StandIn.group("Work", "+15550003");
        // groupList is static, so without this reset it could hold groups chosen in an earlier
        // test.
        SendMsgFragment.groupList = new ArrayList<>();
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The cast only holds because the send screen is what fills the container at start.
        send = (SendMsgFragment) landing.getSupportFragmentManager().findFragmentById(R.id.container);
        Spinner callers = landing.findViewById(R.id.spinCallerId);
        // A count alone is not enough: the selected view exists only after layout, and the tests
        // read text from it.
        StandIn.waitFor(() -> callers.getCount() > 0 && callers.getSelectedView() != null);
    }

    private String text(int id) {
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the snackbar shows exactly this text, so a different message fails by timing
     * out.
     */
    private void sendShows(String message) throws Exception {
        landing.findViewById(R.id.btn_send).performClick();
        StandIn.waitFor(() -> message.equals(StandIn.snackbar(landing)));
    }

    /**
     * Waits until the reply lists Family then Work with counts 2 and 1, then ticks the given rows.
     * Called with no arguments, it ticks nothing.
     */
    private DialogFragment groupDialog(int... ticked) throws Exception {
        landing.findViewById(R.id.iv_contact).performClick();
        StandIn.idle();
        DialogFragment dialog = (DialogFragment) send.getChildFragmentManager().findFragmentByTag("SELECT");
        RecyclerView list = dialog.getView().findViewById(R.id.recycleView_groupList);
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_group_name).equals(asList("Family", "Work")));
        assertEquals(asList("2", "1"), StandIn.column(list, R.id.txt_group_count));
        for (int row : ticked) {
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkBoxGrp).performClick();
        }
        return dialog;
    }

    @Test
    public void callerIdSpinnerHoldsTheVerifiedCallerIds() {
        Spinner callers = landing.findViewById(R.id.spinCallerId);
        // One entry: the unverified "+15552000" is not offered.
        assertEquals(1, callers.getCount());
        assertEquals("+15551000", ((TextView) callers.getSelectedView().findViewById(R.id.txtSpinnerId)).getText().toString());
        assertEquals("Office", ((TextView) callers.getSelectedView().findViewById(R.id.txtSpinnerName)).getText().toString());
    }

    @Test
    public void chosenGroupsShowAsChipsAndCancelChangesNothing() throws Exception {
        RecyclerView chips = landing.findViewById(R.id.recycleViewGrpSelect);
        // Cancel after ticking Family leaves no chips.
        groupDialog(0).getView().findViewById(R.id.btn_selct_grp_cancel).performClick();
        StandIn.idle();
        assertEquals(0, chips.getChildCount());

        // Ok with both rows ticked gives one chip per group, in list order.
        groupDialog(0, 1).getView().findViewById(R.id.btn_selct_grp_ok).performClick();
        StandIn.waitFor(() -> chips.getChildCount() == 2);
        assertEquals("Family", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("Work", ((TextView) chips.getChildAt(1)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledGroupRowsShowOnlyTheirOwnTick() throws Exception {
        DialogFragment dialog = groupDialog(0);
        RecyclerView list = dialog.getView().findViewById(R.id.recycleView_groupList);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        CheckBox tick = row.itemView.findViewById(R.id.checkBoxGrp);
        // Scrolling hands the ticked Family row's holder to Work, then back to Family.
        list.getAdapter().bindViewHolder(row, 1);
        assertFalse(tick.isChecked());
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(tick.isChecked());
        tick.performClick();
        // Unticking Family empties the static selection, which shows it held only Family.
        assertEquals(0, SelectGroupDialog.listitem.size());
    }

    @Test
    public void closingTheGroupDialogBeforeAFailedReplyIsSafe() throws Exception {
        // The stale token makes the dialog's group request fail. Under the lock, the dialog is
        // cancelled before that failure comes back, and settle then delivers it to a dialog that
        // is gone.
        new SharedPrefHelper(landing).setDataToPref("bearer_token", "stale");
        synchronized (StandIn.SERVER) {
            landing.findViewById(R.id.iv_contact).performClick();
            StandIn.idle();
            DialogFragment dialog = (DialogFragment) send.getChildFragmentManager().findFragmentByTag("SELECT");
            dialog.getView().findViewById(R.id.btn_selct_grp_cancel).performClick();
            StandIn.idle();
        }
        StandIn.settle();
        assertNull(send.getChildFragmentManager().findFragmentByTag("SELECT"));
    }

    @Test
    public void repliesWithoutTheirListListNothing() throws Exception {
        SelectGroupDialog dialog = (SelectGroupDialog) groupDialog();
        // A reply without the group list leaves the two rows already shown; 1 is passed unchanged
        // to both calls.
        dialog.httpSuccess("{}", 1);
        StandIn.idle();
        assertEquals(2, ((RecyclerView) dialog.getView().findViewById(R.id.recycleView_groupList)).getAdapter().getItemCount());
        // The fragment's own handler, given the same empty reply, leaves its caller spinner empty.
        send.httpSuccess("{}", 1);
        assertEquals(0, ((Spinner) landing.findViewById(R.id.spinCallerId)).getCount());
    }

    @Test
    public void pickedRecordingGoesToFileField() throws Exception {
        // try-with-resources closes the helper once the two rows are written.
        try (DBHelper db = new DBHelper(landing)) {
            for (String[] recording : new String[][]{{"hello", "/sdcard/hello.mp3", "125000"}, {"bye", "/sdcard/bye.mp3", "5000"}}) {
                ContentValues row = new ContentValues();
                row.put(DBHelper.COLUMN_NAME, recording[0]);
                row.put(DBHelper.COLUMN_FILE_PATH, recording[1]);
                // Lengths are in milliseconds: 125000 shows as "02:05" (2 min 5 s) and 5000 as
                // "00:05".
                row.put(DBHelper.COLUMN_LENGTH, Long.parseLong(recording[2]));
                row.put(DBHelper.COLUMN_TIME_ADDED, 1700000000000L);
                db.getWritableDatabase().insert(DBHelper.TABLE_NAME, null, row);
            }
        }
        landing.findViewById(R.id.iv_file).performClick();
        StandIn.idle();
        DialogFragment dialog = (DialogFragment) send.getChildFragmentManager().findFragmentByTag("SELECT FILE");
        RecyclerView list = dialog.getView().findViewById(R.id.recycleView_fileList);
        StandIn.waitFor(() -> list.getChildCount() == 2);
        assertEquals(asList("hello", "bye"), StandIn.column(list, R.id.txt_file_name_text));
        assertEquals(asList("02:05", "00:05"), StandIn.column(list, R.id.txt_file_length_text));
        assertEquals(asList("/sdcard/hello.mp3", "/sdcard/bye.mp3"), StandIn.column(list, R.id.txt_file_path));
        // Picking the second row puts its path into the send screen's file field.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("/sdcard/bye.mp3", text(R.id.txt_file));
    }

    @Test
    public void sendNowChecksInputUploadsAndClears() throws Exception {
        // With no file chosen, the file check fails first.
        sendShows("Please select a file");
        send.selectOk(StandIn.recording().getPath());
        // The file now passes, and the next check fails because no numbers are typed and no groups
        // are chosen.
        sendShows("Please select a sender");

        ArrayList<GroupItem> groups = new ArrayList<>();
        for (String id : new String[]{family, work}) {
            // Only GroupId is set, which is the one field this test depends on selectOk using.
            GroupItem group = new GroupItem();
            group.GroupId = id;
            groups.add(group);
        }
        send.selectOk(groups);
        ((EditText) landing.findViewById(R.id.edt_sent_to)).setText("+15550009, +15550009,+15550001");
        // Two distinct typed numbers and the three contacts of both groups.
        sendShows("Campaign submitted(5/5)");
        // After success, the number and file fields are emptied.
        assertEquals("", text(R.id.edt_sent_to));
        assertEquals("", text(R.id.txt_file));

        landing.findViewById(R.id.nav_reports).performClick();
        StandIn.settle();
        RecyclerView reports = landing.findViewById(R.id.recycle_view_report);
        // The reports screen opens on today through tomorrow, so the campaign just sent is listed
        // with all 5 calls. "+15550001" is both typed and a Family contact, yet it is counted
        // twice.
        StandIn.waitFor(() -> StandIn.column(reports, R.id.txtCampaignStatus).equals(asList("Submitted")));
        assertEquals(asList("5"), StandIn.column(reports, R.id.txt_total_call));

        CallerIDActivity account = Robolectric.buildActivity(CallerIDActivity.class).setup().get();
        // 95 is the account's 100 starting credits less 5, one for each of the five numbers.
        StandIn.waitFor(() -> ((TextView) account.findViewById(R.id.txt_balance)).getText().toString().equals("95"));
    }

    @Test
    public void sendLaterCarriesTheChosenDateTime() throws Exception {
        send.selectOk(StandIn.recording().getPath());
        ((EditText) landing.findViewById(R.id.edt_sent_to)).setText("+15550009");
        ((CheckBox) landing.findViewById(R.id.checkboxSchedule)).setChecked(true);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.edt_sch_date).getVisibility());
        // Ticking schedule shows the date field, and sending without a date and time is refused.
        sendShows("Please select date time");

        landing.findViewById(R.id.edt_sch_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this picks 2027-01-09. The time is then set to 09:05.
        date.updateDate(2027, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        landing.findViewById(R.id.edt_sch_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        sendShows("Campaign scheduled(1/1)");
        // A scheduled send unticks the schedule box.
        assertFalse(((CheckBox) landing.findViewById(R.id.checkboxSchedule)).isChecked());

        // Queries that day's report directly to confirm the posted date and time, with zero-padded
        // fields.
        JSONObject report = new JSONObject(StandIn.call("campaignReport", "{\"campaign_id\":\"\",\"datefrom\":\"2027-01-09\",\"dateTo\":\"2027-01-09\"}"));
        assertEquals("2027-01-09 09:05:00", report.getJSONArray("data").getJSONObject(0).getString("date_submitted"));
    }

    @Test
    public void scheduleTextConvertsToPostedDateTime() {
        // Unpadded "2026-3-7 9:5" becomes "2026-03-07 09:05:00". Unparsable input yields an empty
        // string here, where the report converters yield null.
        assertEquals("2026-03-07 09:05:00", send.parseDateToddMMyyyy("2026-3-7 9:5"));
        assertEquals("2026-12-31 23:59:00", send.parseDateToddMMyyyy("2026-12-31 23:59"));
        assertEquals("", send.parseDateToddMMyyyy(" "));
    }
}
