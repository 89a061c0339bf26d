package com.dramedor.mobimpmessaging;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dramedor.mobimpmessaging.fragment.AddContactDialog;
import com.dramedor.mobimpmessaging.fragment.ContactListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private LandingActivity landing;

    @Before
    public void logIn() throws Exception {
        StandIn.login();
    }

    /** The contacts tab's page: 0 for the contacts, 1 for the groups. */
    private Fragment page(int position) throws Exception {
        // The pager is the fragment in the activity's container, and its pages are read by index
        // from its child fragment manager, so 0 and 1 follow the order the pager adds them.
        landing = StandIn.landing(R.id.nav_contacts);
        return landing.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(position);
    }

    private static DialogFragment dialog(Fragment page) throws Exception {
        page.getView().findViewById(R.id.btn_add_contact).performClick();
        // The add dialog is shown through the page's child manager, so that is where its tag must
        // be looked up.
        StandIn.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("SELECT") != null);
        return (DialogFragment) page.getChildFragmentManager().findFragmentByTag("SELECT");
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static CharSequence error(View view, int id) {
        return ((TextInputLayout) view.findViewById(id)).getError();
    }

    @Test
    public void contactsTabListsContactsAndSwipeReloads() throws Exception {
        // group returns the new group's id, which is used below as the group of a contact added
        // directly on the server.
        String family = StandIn.group("Family", "+15550001", "+15550002");
        RecyclerView list = page(0).getView().findViewById(R.id.recycle_view_contact);
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_number).equals(asList("+15550001", "+15550002")));
        // Contacts created along with a group are named C followed by their number, for example
        // C+15550001.
        assertEquals(asList("C+15550001", "C+15550002"), StandIn.column(list, R.id.txt_contact_name));

        StandIn.call("addContact", "{\"name\":\"Zoe\",\"number\":\"+15550003\",\"group\":\"" + family + "\"}");
        SwipeRefreshLayout swipe = landing.findViewById(R.id.swipeRefreshLayoutSearch);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).equals(asList("C+15550001", "C+15550002", "Zoe")));
    }

    @Test
    public void addContactChecksNameAndNumberThenSaves() throws Exception {
        StandIn.group("Family");
        Fragment contacts = page(0);
        DialogFragment dialog = dialog(contacts);
        View view = dialog.getView();
        Spinner groups = view.findViewById(R.id.spinGroup);
        // Saving is tried only once the single group has loaded into the spinner and a row is
        // selected. The last test shows that the dialog refuses to save without a group.
        StandIn.waitFor(() -> groups.getCount() == 1 && groups.getSelectedView() != null);

        // The checks run in order: an empty name fails first with err_cont_name, and once a name
        // is typed, "call me" is refused as a number with err_cont_num.
        view.findViewById(R.id.btn_contact_save).performClick();
        assertEquals(landing.getString(R.string.err_cont_name), error(view, R.id.tl_contactName));
        type(view, R.id.edt_contactName, "Ann");
        type(view, R.id.edt_contactNumber, "call me");
        view.findViewById(R.id.btn_contact_save).performClick();
        assertEquals(landing.getString(R.string.err_cont_num), error(view, R.id.tl_contactNumber));

        type(view, R.id.edt_contactNumber, "+15550009");
        view.findViewById(R.id.btn_contact_save).performClick();
        // The dialog counts as closed when it has no Dialog or its Dialog is no longer showing.
        StandIn.waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals(landing.getString(R.string.msg_contact_add), StandIn.snackbar(landing));
        RecyclerView list = contacts.getView().findViewById(R.id.recycle_view_contact);
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).equals(asList("Ann")));
    }

    @Test
    public void groupTabListsCountsAndAddsGroup() throws Exception {
        StandIn.group("Family", "+15550001", "+15550002");
        StandIn.group("Work");
        Fragment groups = page(1);
        RecyclerView list = groups.getView().findViewById(R.id.recycle_view_contact);
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).equals(asList("Family", "Work")));
        // The counts come from the grpCount field: Family has two contacts and Work has none.
        assertEquals(asList("2", "0"), StandIn.column(list, R.id.txt_contact_number));

        DialogFragment dialog = dialog(groups);
        View view = dialog.getView();
        // An empty group name is refused in the dialog with err_msg_group before the name is
        // typed.
        view.findViewById(R.id.btn_grp_save).performClick();
        assertEquals(landing.getString(R.string.err_msg_group), error(view, R.id.tl_grpName));
        type(view, R.id.edt_grpName, "Friends");
        view.findViewById(R.id.btn_grp_save).performClick();
        StandIn.waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Once AddGroupDialog reports success, the list reloads, and the new group follows the
        // existing ones.
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).equals(asList("Family", "Work", "Friends")));
        assertEquals(landing.getString(R.string.msg_group_add), StandIn.snackbar(landing));
    }

    @Test
    public void withoutGroupsOrListsNothingIsSaved() throws Exception {
        ContactListFragment contacts = (ContactListFragment) page(0);
        AddContactDialog dialog = (AddContactDialog) dialog(contacts);
        // No group exists in this test, so the spinner is empty, and saving fails on the group
        // check, whose message appears under the number field.
        StandIn.settle();
        View view = dialog.getView();
        type(view, R.id.edt_contactName, "Ann");
        type(view, R.id.edt_contactNumber, "+15550009");
        view.findViewById(R.id.btn_contact_save).performClick();
        assertEquals(landing.getString(R.string.err_cont_grp), error(view, R.id.tl_contactNumber));

        // Replies that lack their list leave the lists empty.
        dialog.httpSuccess("{}", 1);
        assertEquals(0, ((Spinner) view.findViewById(R.id.spinGroup)).getCount());
        contacts.httpSuccess("{}", 1);
        assertEquals(0, ((RecyclerView) contacts.getView().findViewById(R.id.recycle_view_contact)).getAdapter().getItemCount());
    }

    @Test
    public void groupSavedAfterItsDialogClosedIsListed() throws Exception {
        Fragment groups = page(1);
        DialogFragment dialog = dialog(groups);
        type(dialog.getView(), R.id.edt_grpName, "Friends");
        // The save is sent and the dialog cancelled inside one block synchronized on
        // StandIn.SERVER. The test expects the group that the server saves after the dialog has
        // closed to appear in the group list.
        synchronized (StandIn.SERVER) {
            dialog.getView().findViewById(R.id.btn_grp_save).performClick();
            dialog.getDialog().cancel();
            StandIn.idle();
        }
        RecyclerView list = groups.getView().findViewById(R.id.recycle_view_contact);
        StandIn.waitFor(() -> StandIn.column(list, R.id.txt_contact_name).equals(asList("Friends")));
    }
}
