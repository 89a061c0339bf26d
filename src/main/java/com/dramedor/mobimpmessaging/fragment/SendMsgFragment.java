/*
 * Builds a screen that uploads a chosen file to the server, along with a typed number or selected
 * groups, a caller ID from a spinner and an optional schedule time. When the view is created it
 * wires the listeners and starts a GET request for caller IDs. That response reaches httpSuccess,
 * which fills CallerIdList and binds the spinner. Dialogs and pickers hand their results back
 * through the two selectOk overloads and the date and time listeners, which write into text views.
 * The send button reads those views back, validates them and calls execMultipartPost, whose
 * response handler shows a progress dialog and clears the form on success.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dramedor.mobimpmessaging.CallerIDActivity;
import com.dramedor.mobimpmessaging.LandingActivity;
import com.dramedor.mobimpmessaging.LoginActivity;
import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.adapters.RecycleViewGroupGridAdapter;
import com.dramedor.mobimpmessaging.adapters.customSpinnerAdapter;
import com.dramedor.mobimpmessaging.tool.GroupItem;
import com.dramedor.mobimpmessaging.tool.RealPathUtil;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SendMsgFragment extends Fragment implements SelectGroupDialog.SelectTask, SelectFileDialog.SelectTask, DatePickerDialog.OnDateSetListener, AsyncHttpHelper.HttpTask {
    /**
     * Request id passed to AsyncHttpHelper and checked in httpSuccess, so that only the caller-ID
     * response is parsed.
     */
    private static final int GET_SENDER_REQUEST = 1;
    Spinner spin;
    Context context;
    ImageView contact, file, sender;
    TextView edtDate, edtTime, filepath;
    CheckBox schedule;
    Button send;
    EditText contactNo;
    /**
     * Static, so its value outlives the fragment instance and is copied into the file label each
     * time the view is created.
     */
    public static String path = "";
    RecyclerView SelectedGrpList;
    StaggeredGridLayoutManager mLayoutmanager;
    /**
     * Filled by parseResult in server order; the spinner adapter is built from it, so a spinner
     * position indexes straight into this list.
     */
    ArrayList<GroupItem> CallerIdList;
    /**
     * Static and shared by every instance; selectOk replaces it, onResume rebinds it, and the send
     * button joins its ids into the group parameter.
     */
    public static ArrayList<GroupItem> groupList = new ArrayList<>();
    String realPath = "";
    /**
     * One client shared by all instances for the upload post; each upload adds its Authorization
     * header to it before posting.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Set by the upload handler's onStart and dismissed in onFinish, so it is only non-null once
     * an upload has started.
     */
    private ProgressDialog dialog;
    SharedPrefHelper sp;
    /**
     * Holds the caller ID chosen at send time; it is reset to "0" after a successful upload.
     */
    String caller = "0";

    /**
     * Lint flags fragments built with arguments; this one is built with a Context. The system
     * restores it through the no-argument constructor, and it takes its Context when attached.
     */
    @SuppressLint("ValidFragment")
    public SendMsgFragment(Context context) {
        // Kept until onAttach replaces it with the attached context.
        this.context = context;
    }

    public SendMsgFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Toasts, the progress dialog and the layout manager use this context, so it must be set
        // before any of them runs.
        this.context = context;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created here because onViewCreated reads the bearer token from it, and onViewCreated
        // always runs after this method.
        sp = new SharedPrefHelper(getActivity().getApplicationContext());
        View v = inflater.inflate(R.layout.fragment_send_msg, container, false);

        return v;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The cast assumes the host is a LandingActivity; the fragment installs its own toolbar as
        // that activity's action bar.
        LandingActivity activity = ((LandingActivity) getActivity());
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(getString(R.string.app_name));

        schedule = (CheckBox) view.findViewById(R.id.checkboxSchedule);
        edtDate = (TextView) view.findViewById(R.id.edt_sch_date);
        edtTime = (TextView) view.findViewById(R.id.edt_sch_time);
        contactNo = (EditText) view.findViewById(R.id.edt_sent_to);
        filepath = (TextView) view.findViewById(R.id.txt_file);
        sender = (ImageView) view.findViewById(R.id.iv_sender);

        spin = (Spinner) view.findViewById(R.id.spinCallerId);
        // Restores the last file path kept in the static field, so a re-created view still shows
        // it.
        filepath.setText(path);

        SelectedGrpList = (RecyclerView) view.findViewById(R.id.recycleViewGrpSelect);
        // A row-wise flexbox wraps the selected group chips onto new lines instead of scrolling
        // them sideways.
        FlexboxLayoutManager mgr = new FlexboxLayoutManager(context);
        mgr.setFlexDirection(FlexDirection.ROW);
        mgr.setJustifyContent(JustifyContent.FLEX_START);
        SelectedGrpList.setLayoutManager(mgr);
        SelectedGrpList.setItemViewCacheSize(6);

        //checkbox schedule functionality
        schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The date and time fields are shown only while scheduling is ticked; their text
                // stays as it is when they are hidden.
                if (isChecked) {
                    edtDate.setVisibility(View.VISIBLE);
                    edtTime.setVisibility(View.VISIBLE);
                } else {
                    edtDate.setVisibility(View.GONE);
                    edtTime.setVisibility(View.GONE);
                }
            }
        });

        //Onclick of contact picker open group contact dialog
        contact = (ImageView) view.findViewById(R.id.iv_contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this fragment as its callback and returns the chosen groups
                // through selectOk(ArrayList).
                DialogFragment newFragment = new SelectGroupDialog(SendMsgFragment.this);
                newFragment.show(SendMsgFragment.this.getChildFragmentManager(), "SELECT");
            }
        });


        file = (ImageView) view.findViewById(R.id.iv_file);
        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file dialog returns its result through selectOk(String), which writes it
                // into the file label.
                DialogFragment newFragment = new SelectFileDialog(SendMsgFragment.this);
                newFragment.show(SendMsgFragment.this.getChildFragmentManager(), "SELECT FILE");
            }
        });


        //Onclick of date picker open date dialog
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);
                // This fragment is the date listener, so the pick arrives in onDateSet. The dialog
                // opens on today's date.
                DatePickerDialog dpd = new DatePickerDialog(SendMsgFragment.this.getActivity(), SendMsgFragment.this, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        //Onclick of time picker show time dialog
        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                // The clock shows 12-hour mode, but the listener still receives a 0 to 23 hour.
                // The result is written by timePickerListener.
                TimePickerDialog mTimePicker = new TimePickerDialog(SendMsgFragment.this.getActivity(), timePickerListener, hour, minute, false);
                mTimePicker.show();
            }

        });

        send = (Button) view.findViewById(R.id.btn_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: file, then recipients, then schedule date and time,
                // then caller ID. The first one that fails shows a snackbar and stops the send.
                if (filepath.getText().toString().trim().equals("")) {
                    Snackbar.make(v, "Please select a file", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                String grpString = "";
                // Joins the group ids with commas, so ids "4" and "9" give "4,9". With no groups
                // selected the string stays empty.
                for (int i = 0; i < groupList.size(); i++) {
                    if (i == 0) {
                        grpString = groupList.get(i).GroupId;
                    } else {
                        grpString = grpString + "," + groupList.get(i).GroupId;
                    }
                }


                // At least one recipient is needed, either a selected group or a typed number.
                if (grpString.trim().equals("") && contactNo.getText().toString().trim().equals("")) {
                    Snackbar.make(v, "Please select a sender", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if (schedule.isChecked() && (edtDate.getText().toString().trim().equals("") || edtTime.getText().toString().trim().equals(""))) {
                    Snackbar.make(v, "Please select date time", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // When scheduling is off, both fields are usually empty and this gives " ". That
                // fails to parse, so an empty datetime is sent.
                String date = edtDate.getText().toString() + " " + edtTime.getText().toString();
                String isSchedule = "0";

                if (schedule.isChecked()) {
                    isSchedule = "1";
                    // This check only runs when both fields are empty, a case the check above has
                    // already rejected, so it cannot trigger here.
                    if (edtDate.getText().toString().trim().equals("") && edtTime.getText().toString().equals("")) {
                        Snackbar.make(v, "Please select date time", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                }

                String date1 = parseDateToddMMyyyy(date);


                // An empty spinner means the caller-ID list has not loaded or came back empty. The
                // check prevents indexing an empty CallerIdList.
                if (spin.getCount() == 0) {
                    Snackbar.make(v, "Please select a caller ID", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                int selectedPosition = spin.getSelectedItemPosition();
                // The spinner position is used as an index into CallerIdList, so this relies on
                // the adapter keeping the list's order.
                caller = CallerIdList.get(selectedPosition).GroupId;
                try {
                    // Any exception from building or posting the upload is only printed, and the
                    // user sees nothing.
                    execMultipartPost(caller, filepath.getText().toString(), contactNo.getText().toString(), grpString, isSchedule, date1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Asks for caller IDs using the stored bearer token. The result comes back to httpSuccess
        // or httpFailure tagged with GET_SENDER_REQUEST.
        AsyncHttpHelper asyncHttpHelper = new AsyncHttpHelper(SendMsgFragment.GET_SENDER_REQUEST,true,sp.getDataFromPref("bearer_token"),HttpMethodHelper.GET
                ,this,context,false,false, new JSONObject());

        asyncHttpHelper.execute(DataUrl.getCallerId);


    }

    /**
     * Changes the picker text into the server format. Date "Y-3-7" with time "9:5" becomes
     * "Y-03-07 09:05:00". Single digits parse because SimpleDateFormat ignores the width of a
     * numeric pattern when parsing.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-M-dd HH:mm";
        String outputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, an empty string is returned instead of null, so the request
            // parameter is always a string.
            str = "";
        }
        return str;
    }

    //Time Picker
    private TimePickerDialog.OnTimeSetListener timePickerListener
            = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

            // Hour and minute are written without padding, so 14:05 appears as "14:5".
            // parseDateToddMMyyyy accepts this.
            edtTime.setText(selectedHour + ":" + selectedMinute);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.nav_account:
                startActivity(new Intent(getActivity(), CallerIDActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;

            case R.id.nav_logout:
                // Logging out finishes the host activity, clears the stored is_login flag and then
                // opens the login screen.
                getActivity().finish();
                new SharedPrefHelper(getActivity()).setBolDataToPref("is_login", false);
                startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }


        // Both handled items still fall through to the superclass, which returns false, so other
        // handlers may also see the item.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void selectOk(ArrayList<GroupItem> contactList) {
        // Replaces the shared static list, so the chosen groups are used by the next send and
        // reshown by onResume.
        groupList = contactList;
        SelectedGrpList.setAdapter(new RecycleViewGroupGridAdapter((AppCompatActivity) getActivity(), getActivity(), contactList));
        SelectedGrpList.invalidate();
    }


    @Override
    public void selectOk(String path) {

        filepath.setText(path);

    }

    /**
     * Resolves the file text to a filesystem path, attaches it with the form fields as a multipart
     * body, and posts it with the bearer token. The response goes to createHTTPResponseHandler.
     */
    private void execMultipartPost(String caller, String filename, String mobno, String group, String isSchedule, String date) throws Exception {

        // The label holds a content Uri string from the file dialog, and the real path is needed
        // to open it as a File.
        String uri = getRealPathFromURI(Uri.parse(filename));

        File selectedFile = new File(uri);
        createHTTPResponseHandler resHandler = new createHTTPResponseHandler();

        RequestParams params = new RequestParams();
        try {
            params.put("number", mobno);
            params.put("group", group);
            params.put("caller_id", caller);
            params.put("isSchedule", isSchedule);
            params.put("datetime", date);
            // Adding a File to RequestParams throws FileNotFoundException when the file does not
            // exist, which is caught below and shown as "Please select a file".
            params.put("input_file_name", selectedFile);
            client.addHeader("Authorization", "Bearer " + sp.getDataFromPref("bearer_token"));
            client.setResponseTimeout(99999999);
            client.post(DataUrl.voicecall, params, resHandler);
        } catch (FileNotFoundException e) {
            Snackbar.make(send, "Please select a file", Snackbar.LENGTH_SHORT).show();
        }

    }

    public String getRealPathFromURI(Uri contentURI) {
        // Picks the RealPathUtil method by platform level: below 11, 11 to 18, and 19 or above.
        // The result is also stored in realPath.
        if (Build.VERSION.SDK_INT < 11)
            realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(getActivity().getApplicationContext(), contentURI);
        else if (Build.VERSION.SDK_INT < 19)
            realPath = RealPathUtil.getRealPathFromURI_API11to18(getActivity().getApplicationContext(), contentURI);
        else
            realPath = RealPathUtil.getRealPathFromURI_API19(getActivity().getApplicationContext(), contentURI);
        Log.d("ContentValues", "real path: " + realPath);
        return realPath;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so March arrives as 2 and is written as "3", matching
        // the single "M" that parseDateToddMMyyyy expects.
        edtDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    @Override
    public void httpSuccess(String result, int requestId) {
        // Only the caller-ID request uses this callback; the upload has its own handler.
        if (requestId == GET_SENDER_REQUEST) {
            parseResult(result);
            // Parsing must come first, because loaddata builds the spinner adapter from the
            // CallerIdList it fills.
            loaddata();
        }

    }

    @Override
    public void httpFailure(int reseultCode, String result, int requestId) {
        // Any failed helper request, including the caller-ID fetch, shows the raw response text.
        // The spinner then stays empty, and sending is blocked by the caller-ID check.
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
    }

    public void loaddata() {
        customSpinnerAdapter adapter = new customSpinnerAdapter(context.getApplicationContext(), CallerIdList);
        spin.setAdapter(adapter);

    }

    private void parseResult(String result) {
        // A new list is made every time. A malformed response leaves it empty, or holding only the
        // entries parsed before the error.
        CallerIdList = new ArrayList<GroupItem>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray array = object.getJSONArray("caller");
            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);
                GroupItem item = new GroupItem();
                // Each entry's caller_id is stored in GroupId and its Name in Name, reusing
                // GroupItem for spinner rows. A missing key becomes an empty string.
                item.GroupId = object.optString("caller_id");
                item.Name = object.optString("Name");
                CallerIdList.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the shared static selection whenever the fragment resumes, so groups chosen
        // before a rebuild are shown again.
        if (groupList != null) {
            SelectedGrpList.setAdapter(new RecycleViewGroupGridAdapter((AppCompatActivity) getActivity(), getActivity(), groupList));
            SelectedGrpList.invalidate();
        }
    }

    //Post API

    class createHTTPResponseHandler extends TextHttpResponseHandler {

        /**
         * Closes the progress dialog when the upload ends in either success or failure.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog cannot be cancelled, which blocks input until onFinish dismisses it.
            dialog = ProgressDialog.show(context, null, "please wait...", true, false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                JSONObject jobj = new JSONObject(responseString);

                // A false or missing "success" goes to the error toast. On success the snackbar
                // shows the message followed by total_number/total_call in brackets.
                if (jobj.optBoolean("success")) {
                    JSONObject object = jobj.optJSONObject("data");

                    new SnackBarHelper(edtDate, object.optString("message") + "(" + object.optString("total_number") + "/" + object.optString("total_call") + ")");

                    // Resets the form after a successful send. Unticking schedule also hides the
                    // date and time fields, but the selected groups stay.
                    caller = "0";
                    contactNo.setText("");
                    schedule.setChecked(false);
                    filepath.setText("");
                    edtDate.setText("");
                    edtTime.setText("");

                } else {

                    Toast.makeText(context, jobj.optString("error"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }


}
