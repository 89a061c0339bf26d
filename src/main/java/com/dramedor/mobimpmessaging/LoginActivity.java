/*
 * Signs the user in with email and password, and offers a dialog that asks the server to send a
 * password reset. Both requests go through AsyncHttpHelper with a request code, and the reply
 * comes back to httpSuccess or httpFailure. A successful login saves the returned bearer token
 * under "bearer_token" and sets "is_login" through SharedPrefHelper, which other screens use for
 * their requests, and then opens LandingActivity. At startup, LoginHelper.checkLogin decides
 * whether to jump straight to LandingActivity.
 */
package com.dramedor.mobimpmessaging;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.LoginHelper;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements AsyncHttpHelper.HttpTask {
    EditText mEmail, mPassword;
    Button Login, forgot;
    TextInputLayout mLayoutEmail, mLayoutPassword;
    SharedPrefHelper sp;
    Context context = this;
    /**
     * Request codes that tell a login reply apart from a password reset reply in the callbacks.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int PASSWORD_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sp = new SharedPrefHelper(context);
        // An existing login sends the user on to LandingActivity in a new task, and finish()
        // removes this screen from the back stack.
        if(new LoginHelper().checkLogin(context)){
            startActivity(new Intent(context,LandingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
        Login = (Button)findViewById(R.id.btn_login);
        mLayoutEmail = (TextInputLayout)findViewById(R.id.input_login_name);
         mLayoutPassword = (TextInputLayout)findViewById(R.id.input_login_pass);
         mEmail = (EditText) findViewById(R.id.edtEmail);
         mPassword = (EditText) findViewById(R.id.edtPass);
         Login.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 String strUser = mEmail.getText().toString();
                 String strPass = mPassword.getText().toString();


                 // The email is checked first and the password only after it. The request is sent
                 // only when both pass, so "user@example" fails the pattern and no request goes
                 // out.
                 if (strUser.isEmpty()||(!isValidEmail(strUser))){
                         mLayoutEmail.setError(getString(R.string.err_msg_email));

                 }else{
                     // Removes any error shown by an earlier failed attempt.
                     mLayoutEmail.setErrorEnabled(false);
                     if (strPass.isEmpty()){
                         mLayoutPassword.setError(getString(R.string.err_msg_password));

                     }else{
                         mLayoutPassword.setErrorEnabled(false);

                         // The request body is a JSON object with "username" and "password". On
                         // this fresh object, accumulate stores a single value for each key.
                         JSONObject strings = new JSONObject();
                         try {
                             strings.accumulate("username",mEmail.getText().toString());
                             strings.accumulate("password",mPassword.getText().toString());
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                         AsyncHttpHelper httpTaskSignIn = new AsyncHttpHelper(LOGIN_REQUEST,false,"token", HttpMethodHelper.POST,LoginActivity.this,context,true,true,strings);
                         httpTaskSignIn.execute(DataUrl.login);
                     }


                 }

             }
         });

        forgot = (Button)findViewById(R.id.btn_forgot);

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddItemDialog(LoginActivity.this);
            }
        });
    }
    /**
     * Needs a non-empty string that fully matches Android's EMAIL_ADDRESS pattern. That pattern
     * requires a dot-separated domain after the @.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showAddItemDialog(Context c) {
        final EditText taskEditText = new EditText(c);
        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle("Forgot password?")
                .setMessage("Please enter your register email.")
                .setView(taskEditText)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String email = String.valueOf(taskEditText.getText());

                        // A valid address is sent as {"email": ...} to the reset endpoint. An
                        // invalid one shows a toast instead, and the dialog still closes when the
                        // button is pressed.
                        if (!email.isEmpty() && isValidEmail(email)){

                            JSONObject strings = new JSONObject();
                            try {
                                strings.accumulate("email",email.trim());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AsyncHttpHelper httpTaskSignIn = new AsyncHttpHelper(PASSWORD_REQUEST,false,"token", HttpMethodHelper.POST,LoginActivity.this,context,true,true,strings);
                            httpTaskSignIn.execute(DataUrl.resetPassword);

                        }else{
                            Toast.makeText(c,getString(R.string.err_msg_email),Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

    @Override
    public void httpSuccess(String result, int requestCode) {
        if (requestCode==LOGIN_REQUEST){
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The token is read from the reply's "bearer" field and saved under the same key
                // that CallerIDActivity reads for its requests.
                String key = jsonObject.optString("bearer");
                sp.setDataToPref("bearer_token",key);
                sp.setBolDataToPref("is_login",true);
                startActivity(new Intent(context, LandingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (requestCode==PASSWORD_REQUEST){

            // A reset reply only shows a confirmation. No stored state changes.
            new SnackBarHelper(forgot,"Password reset link sent");

        }
    }

    @Override
    public void httpFailure(int statusCode, String result, int requestCode) {
        // Handles failures from both login and reset by status alone. NotFound and any unlisted
        // status show nothing.
        switch (statusCode) {
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(mEmail, getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(mEmail, getString(R.string.err_not_authorize));
                break;
            case HttpResponseCode.NotFound:
                break;
        }
    }
}
