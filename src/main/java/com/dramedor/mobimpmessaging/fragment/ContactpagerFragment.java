/*
 * Hosts the contacts screen: a two-page pager, contacts first and groups second, with a tab strip
 * above it. It also installs its own toolbar as the activity's action bar. Its options menu opens
 * the account screen or logs the user out. The Context given to the constructor is handed on to
 * the contact list page.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.dramedor.mobimpmessaging.CallerIDActivity;
import com.dramedor.mobimpmessaging.LandingActivity;
import com.dramedor.mobimpmessaging.LoginActivity;
import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;

/**
 * Lint's check is turned off because the constructor takes a Context, which is then passed to the
 * contact list page. The system restores the fragment through the no-argument constructor; the
 * restored page takes its Context when attached.
 */
@SuppressLint("ValidFragment")
public class ContactpagerFragment extends Fragment {

    private ViewPager pager;

    private PagerSlidingTabStrip tabs;
    View view;
    Context context;

    /*
    Return my main views for fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_contact_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // assign my pager and viewpager strip
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The pages belong to this fragment's child manager, so they are nested inside it and
        // removed with it.
        pager.setAdapter(new MyAdapter(getChildFragmentManager()));
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The strip reads its tabs and titles from the pager's adapter, so the adapter has to be
        // set first.
        tabs.setViewPager(pager);

        // Requires the host to be a LandingActivity, since the toolbar is installed through it.
        LandingActivity landingActivity = (LandingActivity) getActivity();
        //call theme override light.
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Gives the toolbar's popup menus the light theme.
        myToolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

        //set toolbar of activity
        landingActivity.setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        landingActivity.getSupportActionBar().setTitle(getString(R.string.app_name));
        this.view = view;
    }


    public ContactpagerFragment(Context context){
        this.context = context;
    }

    public ContactpagerFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }


    /*
    Set the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_account:

                startActivity(new Intent(getActivity(), CallerIDActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;

            case R.id.nav_logout:
                // Logout closes the activity, clears the is_login flag and starts LoginActivity in
                // a new task.
                getActivity().finish();

                new SharedPrefHelper(getActivity()).setBolDataToPref("is_login", false);
                startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;

        }

        // The base method returns false, so no selection is reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    /*
    Adapter class for viewpager
     */
    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * Built when the adapter is created, so the fragment must be attached. Its two entries set
         * getCount to 2, matching the two cases in getItem.
         */
        private String[] titles = {getString(R.string.tab_contacts), getString(R.string.tab_group)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /*
        Return the fragment
         */
        @Override
        public Fragment getItem(int position) {
            // The adapter calls this only when its manager has no fragment saved for the position;
            // restored pages are reused without it.
            switch (position) {
                case 0:

                    return ContactListFragment.newInstance(position,context);
                case 1:
                    return GroupListFragment.newInstance(position);
                default:
                    // Not reached in use, because the pager asks only for positions below
                    // getCount.
                    return null;
            }
        }

        /*
        count of tab size
         */
        @Override
        public int getCount() {
            return titles.length;
        }


        /*
        title of tab
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the titles directly, for example position 1 gives the groups tab title.
            return titles[position];
        }

    }


}
