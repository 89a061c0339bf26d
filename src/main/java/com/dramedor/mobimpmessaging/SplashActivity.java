/*
 * Shows the splash layout for three seconds, then starts the activity that answers the custom
 * action "dramedor.messaging.login" and closes itself.
 */
package com.dramedor.mobimpmessaging;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private MyCounter mCounter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The interval is as long as the whole timer, so onTick does nothing useful, and only
        // onFinish matters.
        mCounter = new MyCounter(3000, 3000);
        mCounter.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the timer ends cancels it, so the login screen doesn't open after.
        mCounter.cancel();
        super.onDestroy();
    }

    private class MyCounter extends CountDownTimer {

        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // An implicit intent, which Android matches to whichever activity declares this
            // action.
            Intent mainActivityIntent = new Intent("dramedor.messaging.login");
            SplashActivity.this.startActivity(mainActivityIntent);
            SplashActivity.this.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
