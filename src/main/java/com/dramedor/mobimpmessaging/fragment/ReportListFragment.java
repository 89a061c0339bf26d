/*
 * Shows campaign reports for a date range chosen in two text fields, which start at today and
 * tomorrow and are changed through a date picker. View creation, the select button,
 * swipe-to-refresh and addSuccess all call searchContact. searchContact turns both fields into
 * year-month-day form and POSTs them with the stored bearer token to the campaign report URL
 * through AsyncHttpHelper. The reply comes back in httpSuccess, which parses the "data" array into
 * contactlist and attaches a fresh adapter, or in httpFailure, which shows a snackbar. The shared
 * flag field tells onDateSet which of the two fields the open picker fills.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.CallerIDActivity;
import com.dramedor.mobimpmessaging.LandingActivity;
import com.dramedor.mobimpmessaging.LoginActivity;
import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.adapters.RecycleViewReportAdapter;
import com.dramedor.mobimpmessaging.tool.ReportListItem;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes three callbacks: AddContactDialog.AddSuccess reloads the report, AsyncHttpHelper.HttpTask
 * receives the server reply, and OnDateSetListener receives the picked date.
 */
public class ReportListFragment extends Fragment implements AddContactDialog.AddSuccess, AsyncHttpHelper.HttpTask, DatePickerDialog.OnDateSetListener {
    /**
     * Request code handed to AsyncHttpHelper and compared in httpSuccess, so only the report reply
     * is parsed here.
     */
    private static final int GET_REPORT_REQUEST = 1;
    private int position;
    private RecyclerView recylerView;
    /**
     * Rows on screen; every adapter built here gets this same list object, so clearing or filling
     * it changes what the current adapter holds.
     */
    private List<ReportListItem> contactlist = new ArrayList<ReportListItem>();
    private RecycleViewReportAdapter adapter;
    static int page = 1;
    static int pos;
    LinearLayoutManager mLayoutmanager;
    int endPosition;
    SharedPrefHelper sp;
    Context context;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeLayout;
    Button btnSelect;
    TextView txtFrom, txtTo;

    public ReportListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context and the preferences kept here are used later by searchContact
        // for the request and the bearer token, and by httpFailure to start the login screen.
        sp = new SharedPrefHelper(getActivity()
                .getApplicationContext());
        context = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_report, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the host to be a LandingActivity; any other host throws
        // ClassCastException before the toolbar is set.
        LandingActivity activity = (LandingActivity) getActivity();
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        activity.setSupportActionBar(myToolbar);
        activity.getSupportActionBar().setTitle(getString(R.string.app_name));

        recylerView = (RecyclerView) view.findViewById(R.id.recycle_view_report);
        mLayoutmanager = new LinearLayoutManager(getActivity());
        // With reverse layout, item 0 is drawn at the bottom and later rows are stacked above it.
        mLayoutmanager.setReverseLayout(true);
        mLayoutmanager.setStackFromEnd(true);
        recylerView.setLayoutManager(mLayoutmanager);
        recylerView.setItemViewCacheSize(6);
        progressBar = (ProgressBar) view
                .findViewById(R.id.progressBarReport);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayoutSearch);
        Calendar calendar = Calendar.getInstance();
        // The day is padded to two digits and the month is not, so the third day of March shows as
        // "03-3-" and then the year; parseDateToddMMyyyy reads this same pattern back.
        SimpleDateFormat s = new SimpleDateFormat("dd-M-yyyy");
        String curDt = s.format(calendar.getTime());
        // Adding one to DAY_OF_YEAR rolls over month and year ends, so the last day of December is
        // followed by the first of January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String tomorow = s.format(calendar.getTime());
        txtFrom = (TextView) view.findViewById(R.id.txt_from);
        txtTo = (TextView) view.findViewById(R.id.txt_to);
        txtFrom.setText(curDt);
        txtTo.setText(tomorow);
        btnSelect = (Button) view.findViewById(R.id.btn_select);

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchContact();
            }
        });
        txtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Set before the dialog opens so onDateSet writes into txtFrom; the To listener
                // below sets 2 for txtTo.
                flag = 1;
                // The picker opens on today's date, not on the date already in the field.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), ReportListFragment.this, year, month, day);
                dpd.show();
            }
        });
        txtTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                flag = 2;
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), ReportListFragment.this, year, month, day);
                dpd.show();
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                             @Override
                                             public void onRefresh() {
                                                 searchContact();
                                                 // The swipe spinner is hidden at once; the progress
                                                 // bar shown by searchContact marks the load instead.
                                                 swipeLayout.setRefreshing(false);
                                             }

                                         }
        );

        // When the fragment is shown again with rows kept from an earlier view, they are cleared
        // and an empty adapter is attached before the new request, so stale rows don't show.
        if (contactlist.isEmpty()) {
            searchContact();
        } else {
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewReportAdapter((AppCompatActivity) getActivity(), getActivity(), contactlist));
            recylerView.invalidate();
            searchContact();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the account and logout items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_account:
                intent = new Intent(getActivity(), CallerIDActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.nav_logout:
                // Logout finishes the host, sets "is_login" to false in preferences and then opens
                // the login screen as a new task.
                getActivity().finish();
                SharedPrefHelper sp = new SharedPrefHelper(getActivity());
                sp.setBolDataToPref("is_login", false);
                intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        // Returns the base class result even after one of the items was handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both branches send the same request; the second one also empties the list and attaches a
     * blank adapter first.
     */
    void searchContact() {
        if (contactlist.isEmpty() && contactlist == null) {
            JSONObject jsonParams = new JSONObject();
            try {
                // Each field is converted from "dd-M-yyyy" to "yyyy-MM-dd"; text that does not
                // parse becomes null.
                String formateDt1 = parseDateToddMMyyyy(txtFrom.getText().toString());
                String formateDt2 = parseDateToddMMyyyy(txtTo.getText().toString());
                // The keys go out exactly as written, "datefrom" in lower case and "dateTo" with a
                // capital T, and campaign_id is sent empty.
                jsonParams.accumulate("campaign_id", "");
                jsonParams.accumulate("datefrom", formateDt1);
                jsonParams.accumulate("dateTo", formateDt2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(ProgressBar.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);

            // POSTs the body with the stored bearer token; the answer arrives in httpSuccess or
            // httpFailure carrying GET_REPORT_REQUEST.
            new AsyncHttpHelper(GET_REPORT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, ReportListFragment.this, context, false, true, jsonParams).execute(DataUrl.campaignReport);
            swipeLayout.setRefreshing(false);
        } else {
            // The list is cleared and a blank adapter attached before the request is sent, so the
            // old rows don't show while it runs.
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewReportAdapter((AppCompatActivity) getActivity(), getActivity(), contactlist));
            recylerView.invalidate();
            JSONObject jsonParams = new JSONObject();
            try {
                String formateDt1 = parseDateToddMMyyyy(txtFrom.getText().toString());
                String formateDt2 = parseDateToddMMyyyy(txtTo.getText().toString());
                jsonParams.accumulate("campaign_id", "");
                jsonParams.accumulate("datefrom", formateDt1);
                jsonParams.accumulate("dateTo", formateDt2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(ProgressBar.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);

            new AsyncHttpHelper(GET_REPORT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, ReportListFragment.this, context, false, true, jsonParams).execute(DataUrl.campaignReport);
            swipeLayout.setRefreshing(false);
        }
        // Runs after either branch, so the swipe spinner ends hidden whichever path ran.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void addSuccess() {
        // Called through AddContactDialog.AddSuccess, so the report is fetched again after an add.
        searchContact();
    }

    /**
     * Reformats picker text for the server; for example "7-3-" plus a year parses as day 7 of
     * month 3 and comes out as that year followed by "-03-07". On a ParseException it prints the
     * trace and returns null.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "dd-M-yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    public void loaddata() {
        // Attaches a new adapter over contactlist; it is given the application context, while the
        // blank adapters in searchContact get the activity.
        adapter = new RecycleViewReportAdapter((AppCompatActivity) getActivity(), context, contactlist);
        recylerView.setAdapter(adapter);
    }

    private void parseResult(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            // optBoolean gives false when "success" is missing, so such a reply adds no rows and
            // an empty list is shown.
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                JSONArray array = jsonObject.getJSONArray("data");
                // A JSONException, such as a missing "data" array, stops the parse, and the rows
                // already added stay in the list.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject json = array.optJSONObject(i);
                    ReportListItem item = new ReportListItem();
                    item.campaign_id = json.optString("campaign_id");
                    item.total_call = json.optString("total_call");
                    item.total_number = json.optString("total_number");
                    item.date_submitted = json.optString("date_submitted");
                    item.duration = json.optString("duration");
                    item.status = json.optString("status");
                    // The "Answered" count comes from the nested "summary" object; the other
                    // fields come through optString, which gives an empty string when a key is
                    // absent.
                    JSONObject json1 = json.optJSONObject("summary");
                    item.Answered = json1.optString("Answered");
                    contactlist.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpSuccess(String response, int requestCode) {
        // Replies carrying another request code are ignored, and the progress bar stays as it is.
        if (requestCode == GET_REPORT_REQUEST) {
            progressBar.setVisibility(ProgressBar.GONE);
            swipeLayout.setRefreshing(false);
            // Each reply holds the whole range, so it replaces the rows of any earlier reply.
            contactlist.clear();
            parseResult(response);
            loaddata();
        }
    }

    @Override
    public void httpFailure(int failureCode, String message, int requestCode) {
        progressBar.setVisibility(ProgressBar.GONE);
        // httpFailure does not check requestCode; every failure hides the progress bar before the
        // code is looked at.
        switch (failureCode) {
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(swipeLayout, getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(swipeLayout, getString(R.string.err_not_authorize));
                sp.setBolDataToPref("is_login", false);
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK; the login flag is cleared first so the user has to sign
                // in again.
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            // Not-found and any unlisted code show no message; the progress bar is only hidden.
            case HttpResponseCode.NotFound:


        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 1 sends the picked date to txtFrom, and any other value sends it to txtTo; the two click
     * listeners set it just before showing the picker.
     */
    int flag = 1;

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so 1 is added; the text is written without padding, for
        // example "4-1-" and the year, which the "dd-M-yyyy" parser still accepts.
        int month = monthOfYear + 1;
        if (flag == 1)
            txtFrom.setText(dayOfMonth + "-" + month + "-" + year);
        else
            txtTo.setText(dayOfMonth + "-" + month + "-" + year);
    }
}
