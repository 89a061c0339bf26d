package com.dramedor.mobimpmessaging;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.VoiceServer;

/** The server's stand-in that the tests run against, and the waits the app's replies need. */
public class StandIn {
    static final VoiceServer SERVER = start();
    private static int accounts;

    private static VoiceServer start() {
        try {
            VoiceServer server = new VoiceServer(0);
            System.setProperty("dataurl.host", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account with 100 credits; returns its email. Its password is "secret". */
    static String account() {
        String email = "user" + (++accounts) + "@example.com";
        SERVER.addAccount(email, "secret", 100);
        return email;
    }

    /** Logs a new account in as LoginActivity stores a login. */
    static String login() throws Exception {
        String email = account();
        String reply = post("login", "{\"username\":\"" + email + "\",\"password\":\"secret\"}", null);
        SharedPrefHelper sp = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        sp.setDataToPref("bearer_token", new JSONObject(reply).getString("bearer"));
        sp.setBolDataToPref("is_login", true);
        return email;
    }

    /** Calls the stand-in as the logged-in app would, to set up data a test starts from. */
    static String call(String call, String json) throws Exception {
        return post(call, json, new SharedPrefHelper(RuntimeEnvironment.getApplication()).getDataFromPref("bearer_token"));
    }

    /** Adds a group holding a contact for each number; returns the group's ID. */
    static String group(String name, String... numbers) throws Exception {
        call("addGroup", new JSONObject().put("name", name).toString());
        JSONArray groups = new JSONObject(call("getGroup", "{}")).getJSONArray("Group");
        String id = groups.getJSONObject(groups.length() - 1).getString("ID");
        for (String number : numbers) {
            call("addContact", new JSONObject().put("name", "C" + number).put("number", number).put("group", id).toString());
        }
        return id;
    }

    /** Adds a caller ID and verifies it with the code the stand-in sent. */
    static void verifiedCaller(String name, String number) throws Exception {
        call("addCallerId", new JSONObject().put("caller_name", name).put("caller_id", number).toString());
        call("verifyCallerId", new JSONObject().put("caller_id", number).put("otp", SERVER.codeSentTo(number)).toString());
    }

    /** A recording file as the app's recorder would leave it. */
    static File recording() throws Exception {
        File file = File.createTempFile("recording", ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** Posts a campaign as SendMsgFragment does, to set up a report. */
    static void campaign(String callerId, String number, String datetime) throws Exception {
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("group", "");
        params.put("caller_id", callerId);
        params.put("isSchedule", "1");
        params.put("datetime", datetime);
        params.put("input_file_name", recording());
        SyncHttpClient client = new SyncHttpClient();
        client.addHeader("Authorization", "Bearer " + new SharedPrefHelper(RuntimeEnvironment.getApplication()).getDataFromPref("bearer_token"));
        client.post(SERVER.url() + "Api_v1/voicecall", params, new TextHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, String body) {
            }

            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                fail(body);
            }
        });
    }

    private static String post(String call, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + "Api_v1/" + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while the replies come in on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the main looper until every AsyncTask has run and reported back. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Recreates the activity once its replies are in, as a rotation does; returns the new one. */
    static <T extends Activity> T recreate(ActivityController<T> controller) throws InterruptedException {
        settle();
        controller.recreate();
        settle();
        return controller.get();
    }

    /** Opens LandingActivity and switches to a screen of its bottom navigation, each once loaded. */
    static LandingActivity landing(int screen) throws InterruptedException {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        settle();
        landing.findViewById(screen).performClick();
        settle();
        return landing;
    }

    /** The text of the view id in each row of a list, in the adapter's order. */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            texts.add(row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The text of the newest snackbar shown in the activity, or null. */
    static String snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            TextView text = content.getChildAt(i).findViewById(android.support.design.R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }
}
