/*
 * Shows the About screen: it inflates the about layout, records page position 2 in
 * Apputils.pagepos, and sets the host HomeActivity's toolbar title.
 */
package com.milefen.krishtrackgps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

public class FragmentAbout extends BaseFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.about, container, false);

        Apputils.pagepos=2;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("About Us");
        return rootView;

    }


}
