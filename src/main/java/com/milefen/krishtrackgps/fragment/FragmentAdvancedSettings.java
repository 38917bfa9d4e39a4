/*
 * Shows the Advanced Settings screen as two swipeable tabs. onCreateView inflates the layout,
 * stores page position 2, reads the saved manager id, and sets the HomeActivity toolbar title. It
 * then connects a ViewPager to a TabLayout through SectionPagerAdapter. The adapter supplies a
 * manager-level settings fragment at position 0 and a device settings fragment at position 1, each
 * with a matching tab title.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

public class FragmentAdvancedSettings extends BaseFragment {
    private String TAG = FragmentAdvancedSettings.class.getSimpleName();
    private View rootView;
    private SectionPagerAdapter sectionPagerAdapter;
    private ViewPager pager;
    private TabLayout tabLayout;
    static String manageralert = "";
    static String status = "";
    private String mid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.advancedsetting, container, false);

        Apputils.pagepos=2;
        // Gives an empty string when no managerid has been saved.
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Advanced Settings");
        // Must run before the adapter setup below, because it assigns the pager and tabLayout
        // fields used there.
        initComponent(rootView);

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        // The child fragment manager makes the tab fragments owned by this fragment rather than by
        // the activity.
        sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());

        pager.setAdapter(sectionPagerAdapter);
        // Builds the tabs from the adapter's page count and page titles.
        tabLayout.setupWithViewPager(pager);

        return rootView;

    }

    private void initComponent(View v) {
        pager = v.findViewById(R.id.pager);
        tabLayout = v.findViewById(R.id.tabs);
        // Fixed mode spreads the two tabs across the bar instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


    }

    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The string passed to newInstance matches the position. Any other position falls
            // through to null, which a count of 2 keeps from being requested.
            switch (position) {
                case 0:
                    return FragmentManagerAdSetting.newInstance("0");
                case 1:
                    return FragmentDeviceAdSetting.newInstance("1");
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int page) {
            switch (page) {
                case 0:
                    return "Manager Level Setting";

                case 1:
                    return "Device Setting";

            }
            return null;
        }

    }

}
