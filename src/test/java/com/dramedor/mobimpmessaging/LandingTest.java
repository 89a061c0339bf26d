/*
 * Robolectric tests of LandingActivity's bottom navigation, toolbar menu, state after recreation,
 * and handling of late or failed server replies. Each test first logs a fresh account in through
 * StandIn, which writes the bearer token and the is_login flag into the app's shared preferences.
 * The tests then drive the activity by clicking views and running the main looper with
 * StandIn.settle or StandIn.waitFor until asynchronous replies have landed. shown reads whatever
 * fragment sits in R.id.container, and page and dialog reach into that fragment's child manager
 * for pager pages and tagged dialogs. Some tests hold StandIn.SERVER's monitor so that UI steps
 * happen before a reply arrives.
 */
package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dramedor.mobimpmessaging.fragment.ContactListFragment;
import com.dramedor.mobimpmessaging.fragment.ContactpagerFragment;
import com.dramedor.mobimpmessaging.fragment.GroupListFragment;
import com.dramedor.mobimpmessaging.fragment.ReportListFragment;
import com.dramedor.mobimpmessaging.fragment.SendMsgFragment;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * Returns null while nothing is committed to the container; the instanceof assertions then
     * fail rather than throw.
     */
    private static Fragment shown(LandingActivity landing) {
        return landing.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void bottomNavigationSwitchesScreens() throws Exception {
        StandIn.login();
        LandingActivity landing = StandIn.landing(R.id.nav_send);
        assertTrue(shown(landing) instanceof SendMsgFragment);
        landing.findViewById(R.id.nav_contacts).performClick();
        // The fragment transaction and the new screen's loads only finish once the looper and
        // AsyncTask pool have run, so the next check would otherwise still see the old screen.
        StandIn.settle();
        assertTrue(shown(landing) instanceof ContactpagerFragment);
        ViewPager pager = landing.findViewById(R.id.pager);
        assertEquals(landing.getString(R.string.tab_contacts), pager.getAdapter().getPageTitle(0));
        assertEquals(landing.getString(R.string.tab_group), pager.getAdapter().getPageTitle(1));
        // The pager's pages are child fragments of the contacts screen, in order contacts then
        // groups; get(1) throws if only one page was created.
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
        // Each screen gets its own activity, because logging out finishes the one in use.
        for (int item : new int[]{R.id.nav_send, R.id.nav_contacts, R.id.nav_reports}) {
            LandingActivity landing = StandIn.landing(item);
            Toolbar toolbar = landing.findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(R.id.nav_account, 0);
            // getNextStartedActivity removes the intent it returns, so the call after logout sees
            // the login intent and not this one.
            assertEquals(CallerIDActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

            toolbar.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            assertFalse(sp.getBolDataFromPref("is_login"));
            assertTrue(landing.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
            // Logout cleared the flag; setting it again lets the next screen start from the same
            // logged-in state.
            sp.setBolDataToPref("is_login", true);
        }
    }

    /**
     * Returns null when no child fragment has the tag; the cast fails only for a non-dialog
     * fragment.
     */
    private static DialogFragment dialog(Fragment fragment, String tag) {
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void screensAndDialogsComeBackAfterRecreation() throws Exception {
        StandIn.login();
        // One seeded group gives the select dialog a row at position 0.
        StandIn.group("Family", "+15550001");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        controller.get().findViewById(R.id.iv_contact).performClick();
        // The dialog is looked up in the recreated activity's container fragment, so this checks
        // that it came back under the tag "SELECT", not that the old instance survived.
        DialogFragment groups = dialog(shown(StandIn.recreate(controller)), "SELECT");
        RecyclerView list = groups.getView().findViewById(R.id.recycleView_groupList);
        // The restored dialog reloads its groups asynchronously, so row 0 has no holder until the
        // reply is bound.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBoxGrp).performClick();
        groups.getView().findViewById(R.id.btn_selct_grp_ok).performClick();
        // controller.get() is read again because recreation replaced the activity.
        RecyclerView chips = controller.get().findViewById(R.id.recycleViewGrpSelect);
        StandIn.waitFor(() -> chips.getChildCount() == 1);

        controller.get().findViewById(R.id.iv_file).performClick();
        // If the file dialog was not restored, the lookup returns null and dismiss throws, failing
        // the test.
        dialog(shown(StandIn.recreate(controller)), "SELECT FILE").dismiss();

        controller.get().findViewById(R.id.nav_contacts).performClick();
        // Position 0 is the contacts page. addDialog settles first, so the navigation click needs
        // no settle of its own.
        View contact = addDialog(controller, 0);
        ((EditText) contact.findViewById(R.id.edt_contactName)).setText("Ann");
        ((EditText) contact.findViewById(R.id.edt_contactNumber)).setText("+15550009");
        // The group spinner fills from a reply; saving before it has a selection would not match
        // what a user could submit.
        StandIn.waitFor(() -> ((Spinner) contact.findViewById(R.id.spinGroup)).getSelectedView() != null);
        contact.findViewById(R.id.btn_contact_save).performClick();
        RecyclerView contacts = page(controller, 0).getView().findViewById(R.id.recycle_view_contact);
        // column yields null for rows without a holder, so this waits until the new row is both
        // listed and laid out.
        StandIn.waitFor(() -> StandIn.column(contacts, R.id.txt_contact_name).contains("Ann"));

        View group = addDialog(controller, 1);
        ((EditText) group.findViewById(R.id.edt_grpName)).setText("Friends");
        group.findViewById(R.id.btn_grp_save).performClick();
        // The group page reuses the recycle_view_contact and txt_contact_name ids for its rows.
        RecyclerView groupRows = page(controller, 1).getView().findViewById(R.id.recycle_view_contact);
        StandIn.waitFor(() -> StandIn.column(groupRows, R.id.txt_contact_name).contains("Friends"));
    }

    /**
     * Relies on the child manager listing pages in the order the pager added them.
     */
    private static Fragment page(ActivityController<LandingActivity> controller, int position) {
        return shown(controller.get()).getChildFragmentManager().getFragments().get(position);
    }

    /**
     * Opens the add dialog of a contacts page and recreates the activity before the dialog's first
     * reply comes; returns the restored dialog's view.
     */
    private static View addDialog(ActivityController<LandingActivity> controller, int position) throws Exception {
        // Earlier loads are finished before the lock is taken, so only the dialog's own request is
        // outstanding inside the block.
        StandIn.settle();
        synchronized (StandIn.SERVER) {
            page(controller, position).getView().findViewById(R.id.btn_add_contact).performClick();
            // Running the looper shows the dialog and starts its request before the activity is
            // recreated.
            StandIn.idle();
            // controller.recreate is used instead of StandIn.recreate, which settles first and
            // would wait for the reply this block is meant to precede.
            controller.recreate();
        }
        // Once the lock is released, the pending reply can arrive; settle lets it reach the
        // restored dialog.
        StandIn.settle();
        return dialog(page(controller, position), "SELECT").getView();
    }

    @Test
    public void repliesAfterLeavingAScreenAreDropped() throws Exception {
        StandIn.login();
        LandingActivity landing;
        // Both navigation clicks happen while the lock is held, so the contacts screen is already
        // replaced when its reply arrives after the block.
        synchronized (StandIn.SERVER) {
            landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            landing.findViewById(R.id.nav_contacts).performClick();
            StandIn.idle();
            landing.findViewById(R.id.nav_reports).performClick();
            StandIn.idle();
        }
        // The test passes only if the late contacts reply neither crashes nor swaps the reports
        // screen out.
        StandIn.settle();
        assertTrue(shown(landing) instanceof ReportListFragment);
    }

    @Test
    public void staleTokenEndsTheSession() throws Exception {
        StandIn.login();
        SharedPrefHelper sp = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        // A token the server never issued, so the contacts screen's first request is rejected.
        sp.setDataToPref("bearer_token", "stale");
        LandingActivity landing = StandIn.landing(R.id.nav_contacts);
        // The rejection arrives asynchronously, so the finish is polled rather than checked at
        // once.
        StandIn.waitFor(landing::isFinishing);
        assertFalse(sp.getBolDataFromPref("is_login"));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
