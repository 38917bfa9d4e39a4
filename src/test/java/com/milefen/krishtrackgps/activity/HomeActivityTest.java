/*
 * Drives HomeActivity for manager "101" through its side menu and back key. One test checks that
 * the About and Privacy policy entries swap in their fragments and set the toolbar title, and that
 * the policy page loads its address into a WebView. The other checks that back from a menu page
 * returns to the dashboard, and that a second back finishes the activity.
 */
package com.milefen.krishtrackgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.fragment.FragmentAbout;
import com.milefen.krishtrackgps.fragment.FragmentDashboard;
import com.milefen.krishtrackgps.fragment.FragmentPrivacyPolicy;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void menuOpensAboutAndPrivacyPolicy() {
        HomeActivity home = home("101");
        openMenu(home, "About");
        assertTrue(shown(home) instanceof FragmentAbout);
        assertEquals("About Us", home.textViewToolBarTitle.getText().toString());
        openMenu(home, "Privacy policy");
        assertTrue(shown(home) instanceof FragmentPrivacyPolicy);
        // The WebView is looked up under the shown fragment's own view, and Robolectric's shadow
        // records the last URL it was asked to load.
        WebView page = shown(home).getView().findViewById(R.id.weblink);
        assertEquals("http://policy.example/privacy2.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backKeyFollowsThePagePosition() {
        HomeActivity home = home("101");
        openMenu(home, "About");
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentDashboard);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
