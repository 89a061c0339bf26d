package com.dramedor.mobimpmessaging;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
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
        sp.setDataToPref("bearer_token", reply.replaceAll(".*\"bearer\":\"([^\"]+)\".*", "$1"));
        sp.setBolDataToPref("is_login", true);
        return email;
    }

    /** Calls the stand-in as the logged-in app would, to set up data a test starts from. */
    static String call(String call, String json) throws Exception {
        return post(call, json, new SharedPrefHelper(RuntimeEnvironment.getApplication()).getDataFromPref("bearer_token"));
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

    /** The text of the snackbar shown in the activity, or null. */
    static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
