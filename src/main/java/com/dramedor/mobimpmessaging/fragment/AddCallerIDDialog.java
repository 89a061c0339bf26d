/*
 * Runs a two-step dialog that adds a caller ID and then verifies it with a one-time code. The add
 * panel checks the name and number and posts them. The verify panel posts the code, and a resend
 * button asks for a new code for the same number. Every request goes through AsyncHttpHelper with
 * the stored bearer token, and its answer comes back to httpSuccess or httpFailure tagged with one
 * of the request-code constants. A rejected add stores the server's first mobile_no message in msg
 * and at once asks for a code again. A successful resend opens the verify panel, and a successful
 * verify closes the dialog and calls addcallerSuccess on the host activity.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AddCallerIDDialog extends DialogFragment implements  AsyncHttpHelper.HttpTask{

    /**
     * These request codes tell httpSuccess and httpFailure which of the three POSTs a response
     * belongs to; they must stay distinct.
     */
    private static final int POST_CALLER = 2;
    private static final int RESEND_OTP = 3;
    private static final int VERIFY_OTP = 4;
    EditText contactname;
    EditText contactNum;
    EditText edtOtp;
    LinearLayout add;
    LinearLayout verify;
    String grpId;
    private TextInputLayout inputLayoutName;
    private TextInputLayout inputLayoutContact;
    private TextInputLayout inputOtp;
    SharedPrefHelper sp;
    Context context;
    AddSuccess task;
    /**
     * Holds the server's rejection text from a failed add, so the later RESEND_OTP handler can
     * show it; a failed resend started from the button shows whatever this last held, which is
     * empty at first.
     */
    String msg="";
    /**
     * This annotation applies to the two-argument constructor that follows, despite the blank
     * line.
     */
    @SuppressLint("ValidFragment")

    public AddCallerIDDialog(AddSuccess task, Context context) {
        this.task=task;
        this.context=context;
    }

    public AddCallerIDDialog() {
    }

    /**
     * Sets task and context again when attached, since a dialog that the system restores is built
     * without them. It is shown by the activity that it tells.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AddSuccess.
        this.task=(AddSuccess) getActivity();
        this.context=context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requesting a window feature has to happen before the dialog's content is set, which is
        // why it is done here and not in onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.add_caller_id_dialog,container);
        // Supplies the bearer token that every request below reads.
        sp=new SharedPrefHelper(getActivity().getApplicationContext());

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputLayoutName = (TextInputLayout) view.findViewById(R.id.tl_contactName);
        inputLayoutContact = (TextInputLayout) view.findViewById(R.id.tl_contactNumber);
        contactname= (EditText) view.findViewById(R.id.edt_contactName);
        contactNum= (EditText) view.findViewById(R.id.edt_contactNumber);


        inputOtp= (TextInputLayout) view.findViewById(R.id.tl_otp);
        edtOtp= (EditText) view.findViewById(R.id.edt_otp);


        add= (LinearLayout) view.findViewById(R.id.linear_add);
        verify= (LinearLayout) view.findViewById(R.id.linear_verify);

        Button save= (Button) view.findViewById(R.id.btn_contact_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Returns early, so the number is not checked and its error is left as it was
                // until a name is entered.
                if(contactname.getText().toString().isEmpty()){
                    inputLayoutName.setError(getString(R.string.err_cont_name));
                    return;
                }
                else{
                    inputLayoutName.setErrorEnabled(false);
                }
                // An empty field or text that Patterns.PHONE does not match fully shows the number
                // error and sends nothing.
                if (contactNum.getText().toString().isEmpty() || !Patterns.PHONE.matcher(contactNum.getText()).matches()){
                    inputLayoutContact.setError(getString(R.string.err_cont_num));
                }
                else{
                    inputLayoutContact.setErrorEnabled(false);

                    JSONObject obj=new JSONObject();
                    try {
                        obj.accumulate("caller_name",contactname.getText().toString());
                        obj.accumulate("caller_id",contactNum.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts the name and number; the reply comes back to httpSuccess with
                    // POST_CALLER.
                    AsyncHttpHelper helper=new AsyncHttpHelper(POST_CALLER,true,sp.getDataFromPref("bearer_token")
                            , HttpMethodHelper.POST,AddCallerIDDialog.this,context,true,true,obj);
                    helper.execute(DataUrl.addCallerId);

                }

            }
        });



        Button verifyOtp= (Button) view.findViewById(R.id.btn_verify);
        Button resendOtp= (Button) view.findViewById(R.id.btn_resend);

        verifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The regex also accepts an empty string, so the isEmpty test is needed; for
                // example, 1234 passes while 12a4 and an empty field show the OTP error.
                if(edtOtp.getText().toString().isEmpty() || !edtOtp.getText().toString().matches("^[0-9]*$")){
                    inputOtp.setError(getString(R.string.err_otp));
                }
                else{
                    inputOtp.setErrorEnabled(false);
                    JSONObject obj=new JSONObject();
                    try {
                        // The number is read again from the add panel's field, which is hidden at
                        // this point, and sent together with the code.
                        obj.accumulate("caller_id",contactNum.getText().toString());
                        obj.accumulate("otp",edtOtp.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AsyncHttpHelper helper=new AsyncHttpHelper(VERIFY_OTP,true,sp.getDataFromPref("bearer_token")
                            , HttpMethodHelper.POST,AddCallerIDDialog.this,context,true,true,obj);
                    helper.execute(DataUrl.verifyCallerId);
                }

            }
        });
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend is sent without any check, using whatever the number field holds now.
                JSONObject obj=new JSONObject();
                try {
                    obj.accumulate("caller_id",contactNum.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AsyncHttpHelper helper=new AsyncHttpHelper(RESEND_OTP,true,sp.getDataFromPref("bearer_token")
                        , HttpMethodHelper.POST,AddCallerIDDialog.this,context,true,true,obj);
                helper.execute(DataUrl.resendotp);
            }
        });


    }




    public interface AddSuccess
    {
        void addcallerSuccess();

    }

    @Override
    public void httpSuccess(String response, int requestCode) {

        // The three blocks test different codes, so only one of them runs for a given response.
        if(requestCode==POST_CALLER){
            try {
                JSONObject obj=new JSONObject(response);
                // optBoolean returns false when success is missing or not a boolean, so such
                // replies take the rejection branch.
                if(obj.optBoolean("success")==true){
                    add.setVisibility(View.GONE);
                    verify.setVisibility(View.VISIBLE);


                }else{
                    // Expects data.mobile_no to be an array and keeps its first element; if either
                    // key is missing, a JSONException skips the resend and only the stack trace is
                    // printed.
                    JSONObject data1=obj.getJSONObject("data");
                    JSONArray jarray=data1.getJSONArray("mobile_no");
                    msg=jarray.get(0).toString();
                    JSONObject obj2=new JSONObject();
                    try {
                        obj2.accumulate("caller_id",contactNum.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After a rejected add, requests a code for the same number; if that succeeds,
                    // the verify panel opens just as it does after a successful add.
                    AsyncHttpHelper helper=new AsyncHttpHelper(RESEND_OTP,true,sp.getDataFromPref("bearer_token")
                            , HttpMethodHelper.POST,AddCallerIDDialog.this,context,true,true,obj2);
                    helper.execute(DataUrl.resendotp);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if(requestCode==RESEND_OTP){
            try {
                JSONObject obj=new JSONObject(response);
                // Shows the verify panel; pressing resend while it is already visible leaves it as
                // it is.
                if(obj.optBoolean("success")==true){
                    add.setVisibility(View.GONE);
                    verify.setVisibility(View.VISIBLE);


                }else{
                    // Shows the text saved from the last rejected add, which is empty if the add
                    // never failed.
                    Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                }

                }
             catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if(requestCode==VERIFY_OTP){
            try {
                JSONObject obj=new JSONObject(response);
                if(obj.optBoolean("success")==true){
                    // The dialog is dismissed before the host activity is told, so the host works
                    // with the dialog already gone.
                    dismiss();
                    task.addcallerSuccess();

                }else{
                    // optString returns an empty string when the reply has no error field, so the
                    // toast can be blank.
                    Toast.makeText(context,obj.optString("error"),Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }



    }

    @Override
    public void httpFailure(int errorcode, String message, int requestCode) {
        // Only the BadRequest and unauthorise codes show a snackbar, anchored on the name field;
        // any other code and the request code are ignored.
        switch (errorcode){
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(contactname,context.getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(contactname,context.getString(R.string.err_not_authorize));
                break;
            default:
                break;
        }
    }
}
