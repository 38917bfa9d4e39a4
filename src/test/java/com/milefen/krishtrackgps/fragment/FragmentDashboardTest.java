package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FragmentDashboardTest extends AppTest {

    @Test
    public void countsComeFromTheVehiclesStates() {
        HomeActivity home = home("101");
        View view = shown(home).getView();
        waitFor(() -> text(view, R.id.txtTotal).equals("5\nTotal"));
        assertEquals("2\nRunning", text(view, R.id.txtRunning));
        assertEquals("1\nStop", text(view, R.id.txtStop));
        assertEquals("1\nIdle", text(view, R.id.txtIdle));
        assertEquals("1\nInActive", text(view, R.id.txtInactive));
        assertEquals("Working Hours: Mon - Sat (10AM To 6 PM)", home.textViewToolBarTitle.getText().toString());
    }

    @Test
    public void aZeroCountOpensNothingAndAnUnreachableServerIsReported() {
        HomeActivity home = home("102");
        View view = shown(home).getView();
        waitFor(() -> text(view, R.id.txtStop).equals("1\nStop"));
        view.findViewById(R.id.txtRunning).performClick();
        assertEquals("NO data available.", ShadowToast.getTextOfLatestToast());
        assertEquals(view, shown(home).getView());

        backend.stop();
        openMenu(home, "Dashboard");
        waitFor(() -> "Sorry Unable to connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0\nTotal", text(shown(home).getView(), R.id.txtTotal));
    }
}
