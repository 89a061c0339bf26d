/*
 * Tests ReportListFragment's date-range fields and report list, and the two date converters used
 * by the fragment and its row adapter. The first test seeds a verified caller ID and two scheduled
 * campaigns on different days. It then checks the fields' default range, picks a March 2026 range
 * so that only the first campaign is listed, and reads each row's fields. The second test calls
 * the converters directly.
 */
package com.dramedor.mobimpmessaging;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.adapters.RecycleViewReportAdapter;
import com.dramedor.mobimpmessaging.fragment.ReportListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * DatePickerDialog months are zero-based, so month 2 is March. idle delivers the date-set
     * callback, so the field shows the new date before this returns.
     */
    private static void pick(TextView field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
    }

    @Test
    public void reportsListTheCampaignsOfTheChosenDays() throws Exception {
        StandIn.login();
        StandIn.verifiedCaller("Office", "+15551000");
        // 2026-03-05 falls inside the range picked below; the April campaign on the next line
        // falls outside it.
        StandIn.campaign("+15551000", "+15550001,+15550002", "2026-03-05 14:07:00");
        StandIn.campaign("+15551000", "+15550003", "2026-04-01 09:00:00");
        LandingActivity landing = StandIn.landing(R.id.nav_reports);

        TextView from = landing.findViewById(R.id.txt_from);
        TextView to = landing.findViewById(R.id.txt_to);
        Calendar day = Calendar.getInstance();
        // The defaults are today and tomorrow in "dd-M-yyyy", so a day below 10 shows two digits
        // there, while a picked date shows "1-3-2026".
        SimpleDateFormat shown = new SimpleDateFormat("dd-M-yyyy");
        assertEquals(shown.format(day.getTime()), from.getText().toString());
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(shown.format(day.getTime()), to.getText().toString());

        pick(from, 2026, 2, 1);
        pick(to, 2026, 2, 31);
        assertEquals("1-3-2026", from.getText().toString());
        assertEquals("31-3-2026", to.getText().toString());
        // A second press before the first reply came still lists each campaign once.
        landing.findViewById(R.id.btn_select).performClick();
        landing.findViewById(R.id.btn_select).performClick();
        // Waits for both presses' requests to be answered before the rows are read.
        StandIn.settle();
        RecyclerView list = landing.findViewById(R.id.recycle_view_report);
        // One row only: 14:07 on 5 March shows as "05-Mar-2026 2:07 PM", and the April campaign is
        // left out.
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_sent_on).equals(asList("05-Mar-2026 2:07 PM")));
        assertEquals(asList("Scheduled"), StandIn.column(list, R.id.txtCampaignStatus));
        // Two calls, one for each of the two comma-separated numbers in the campaign.
        assertEquals(asList("2"), StandIn.column(list, R.id.txt_total_call));
        assertEquals(asList("Duration : 0"), StandIn.column(list, R.id.txt_call_duration));
        assertEquals(asList("0"), StandIn.column(list, R.id.txt_call_answred));
    }

    @Test
    public void reportDatesConvertBetweenFieldServerAndRow() {
        ReportListFragment reports = new ReportListFragment();
        // Converts the field format to the server's date: "5-3-2026" becomes "2026-03-05". An
        // empty string yields null.
        assertEquals("2026-03-05", reports.parseDateToddMMyyyy("5-3-2026"));
        assertEquals("2026-12-31", reports.parseDateToddMMyyyy("31-12-2026"));
        assertNull(reports.parseDateToddMMyyyy(""));

        // The adapter is built with a null first argument and an empty list, which is enough for
        // calling its converter.
        RecycleViewReportAdapter rows = new RecycleViewReportAdapter(null, RuntimeEnvironment.getApplication(), new ArrayList<>());
        // Hour 0 shows as 12 AM. The next assertions cover the last minute of the year and a date
        // without a time, which yields null.
        assertEquals("05-Mar-2026 12:30 AM", rows.parseDateToddMMyyyy("2026-03-05 00:30:00"));
        assertEquals("31-Dec-2026 11:59 PM", rows.parseDateToddMMyyyy("2026-12-31 23:59:00"));
        assertNull(rows.parseDateToddMMyyyy("2026-03-05"));
    }
}
