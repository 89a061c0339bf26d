package com.dramedor.mobimpmessaging;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dramedor.mobimpmessaging.fragment.ContactpagerFragment;
import com.dramedor.mobimpmessaging.fragment.ReportListFragment;
import com.dramedor.mobimpmessaging.fragment.SendMsgFragment;

/**
 * The main screen. The bottom navigation switches between sending a message (shown first), the
 * contacts and groups pager, and the campaign reports. Each of them installs its own toolbar as the
 * action bar, so the theme of this activity has none.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_contacts:
                        show(new ContactpagerFragment(LandingActivity.this));
                        break;
                    case R.id.nav_reports:
                        show(new ReportListFragment());
                        break;
                    default:
                        show(new SendMsgFragment(LandingActivity.this));
                        break;
                }
                return true;
            }
        });
        // A restored activity gets back the screen it showed.
        if (savedInstanceState == null) {
            show(new SendMsgFragment(this));
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
