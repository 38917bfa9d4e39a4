/*
 * Abstract Fragment base for the app's screens; it only forwards onActivityCreated to the
 * superclass.
 */
package com.milefen.krishtrackgps.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
