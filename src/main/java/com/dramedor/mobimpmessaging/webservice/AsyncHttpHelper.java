/*
 * Runs one HTTP request on a background thread and reports the result to an HttpTask on the UI
 * thread. The constructor stores the verb, optional bearer token, optional JSON body, the caller's
 * requestCode and whether to show a progress dialog. onPreExecute shows a blocking dialog,
 * doInBackground sends the request to the first URL argument and stores the status code and body
 * text in fields, and onPostExecute closes the dialog and calls httpSuccess or httpFailure. Those
 * fields pass data between the two threads, and AsyncTask runs these steps in order for each
 * execute.
 */
package com.dramedor.mobimpmessaging.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dramedor.mobimpmessaging.util.HttpResponseCode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This Class is Handle All Http request
 * Before calling you must set the num request code. See RequestCode class in UTIL package
 * there is 5 type of request code
 * 1. GET
 * 2. POST
 * 3. PUT
 * 4. DELETE
 * 5. PATCH
 * if dialog is true then a progress dialog or a hint is showing untill the results are not comes
 * ,if false then it not shows a progress dialog
 */
public class AsyncHttpHelper extends AsyncTask<String, String, Boolean> {

    /**
     * Read only when isJson is true; a null value then makes toString throw, which is caught and
     * reported as failure.
     */
    JSONObject objParam;
    HttpTask task;
    private ProgressDialog dialog;
    Context context;
    /**
     * Stays 0 when an exception happens before the response code is read, so httpFailure then
     * receives 0.
     */
    int statuscode;
    int requestCode;
    Boolean progress, IsJson;
    String token, method;
    Boolean isAuth;
    /**
     * Stays null if the request fails before any body is read.
     */
    String responseString;

    public AsyncHttpHelper(int requestCode, boolean isAuth, String token, String method, HttpTask task, Context ct,
                           Boolean dialog, boolean isJson, JSONObject objParam) {
        this.task = task;
        this.context = ct;
        this.method = method;
        this.token = token;
        this.progress = dialog;
        this.requestCode = requestCode;
        this.IsJson = isJson;
        this.objParam = objParam;
        this.isAuth = isAuth;
    }

    @Override
    protected void onPreExecute() {

        if (progress) {
            // Indeterminate and not cancelable, so the back button cannot close it; only
            // onPostExecute closes it.
            dialog = ProgressDialog.show(context, null, "please wait...",
                    true, false);
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Only the first URL argument is used; any others are ignored.
            URL url = new URL(urls[0]);
            HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setRequestMethod(method);
            if (IsJson) {
                if (isAuth)
                    httpClient.setRequestProperty("Authorization", "Bearer " + token);
                httpClient.setRequestProperty("Content-Type", "application/json");

                // Send JSON body
                httpClient.setDoOutput(true);
                // Writing the body here happens before connect, and opening the output stream
                // starts the connection by itself.
                setPostRequestContent(httpClient, objParam);
            } else {
                if (isAuth)
                    httpClient.setRequestProperty("Authorization", "Bearer " + token);
            }
            httpClient.connect();
            String inputLine;
            httpClient.getResponseMessage();
            statuscode = httpClient.getResponseCode();
            StringBuilder sb;
            // Only 200 and 201 count as success; a 204, for example, goes to the error branch.
            if (statuscode == HttpResponseCode.success || statuscode == HttpResponseCode.PostSucces) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpClient.getInputStream()));
                sb = new StringBuilder();
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                }
                in.close();
                responseString = sb.toString();
                return true;
            } else {
                // getErrorStream returns null when the server sent no error body; the reader then
                // throws, the catch below handles it, and the method returns false with
                // responseString still null.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpClient.getErrorStream()));
                sb = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                }
                in.close();
                // No return here, so this path falls through to return false while keeping the
                // error body for httpFailure.
                responseString = sb.toString();
            }

        } catch (Exception e) {
            // Any exception, such as a malformed URL or a network error, ends in false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is closed before either callback runs, so the callback can show its own UI.
        if (progress) {
            if (progress && dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        // Runs on the UI thread; the requestCode from the constructor tells the callback which
        // request finished.
        if (result) {
            task.httpSuccess(responseString, requestCode);
        } else {
            task.httpFailure(statuscode, responseString, requestCode);
        }
    }

    /**
     * Implemented by the caller to receive the outcome; a failure gives the status code and error
     * body.
     */
    public interface HttpTask {
        void httpSuccess(String responseString, int requestCode);

        void httpFailure(int statuscode, String respomse, int requestCode);
    }

    /**
     * Encodes the JSON as UTF-8 and closes the stream, which ends the request body before the
     * response is read.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

}
