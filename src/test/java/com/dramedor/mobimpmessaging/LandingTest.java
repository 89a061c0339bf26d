package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dramedor.mobimpmessaging.fragment.ContactListFragment;
import com.dramedor.mobimpmessaging.fragment.ContactpagerFragment;
import com.dramedor.mobimpmessaging.fragment.GroupListFragment;
import com.dramedor.mobimpmessaging.fragment.ReportListFragment;
import com.dramedor.mobimpmessaging.fragment.SendMsgFragment;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    private static Fragment shown(LandingActivity landing) {
        return landing.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void bottomNavigationSwitchesScreens() throws Exception {
        StandIn.login();
        LandingActivity landing = StandIn.landing(R.id.nav_send);
        assertTrue(shown(landing) instanceof SendMsgFragment);
        landing.findViewById(R.id.nav_contacts).performClick();
        StandIn.settle();
        assertTrue(shown(landing) instanceof ContactpagerFragment);
        ViewPager pager = landing.findViewById(R.id.pager);
        assertEquals(landing.getString(R.string.tab_contacts), pager.getAdapter().getPageTitle(0));
        assertEquals(landing.getString(R.string.tab_group), pager.getAdapter().getPageTitle(1));
        assertTrue(shown(landing).getChildFragmentManager().getFragments().get(0) instanceof ContactListFragment);
        assertTrue(shown(landing).getChildFragmentManager().getFragments().get(1) instanceof GroupListFragment);
        landing.findViewById(R.id.nav_reports).performClick();
        StandIn.settle();
        assertTrue(shown(landing) instanceof ReportListFragment);
    }

    @Test
    public void everyScreensMenuOpensAccountAndLogsOut() throws Exception {
        StandIn.login();
        SharedPrefHelper sp = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        for (int item : new int[]{R.id.nav_send, R.id.nav_contacts, R.id.nav_reports}) {
            LandingActivity landing = StandIn.landing(item);
            Toolbar toolbar = landing.findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(R.id.nav_account, 0);
            assertEquals(CallerIDActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

            toolbar.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            assertFalse(sp.getBolDataFromPref("is_login"));
            assertTrue(landing.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
            sp.setBolDataToPref("is_login", true);
        }
    }

    @Test
    public void staleTokenEndsTheSession() throws Exception {
        StandIn.login();
        SharedPrefHelper sp = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        sp.setDataToPref("bearer_token", "stale");
        LandingActivity landing = StandIn.landing(R.id.nav_contacts);
        StandIn.waitFor(landing::isFinishing);
        assertFalse(sp.getBolDataFromPref("is_login"));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
