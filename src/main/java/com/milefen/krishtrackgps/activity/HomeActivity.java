package com.milefen.krishtrackgps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.fragment.FragmentAbout;
import com.milefen.krishtrackgps.fragment.FragmentDashboard;
import com.milefen.krishtrackgps.fragment.FragmentIdel;
import com.milefen.krishtrackgps.fragment.FragmentInactive;
import com.milefen.krishtrackgps.fragment.FragmentPrivacyPolicy;
import com.milefen.krishtrackgps.fragment.FragmentRunning;
import com.milefen.krishtrackgps.fragment.FragmentStop;
import com.milefen.krishtrackgps.fragment.FragmentTotal;
import com.milefen.krishtrackgps.fragment.FragmentTrackingSingle;
import com.milefen.krishtrackgps.fragment.Playback;
import com.milefen.krishtrackgps.util.Apputils;

/**
 * The screen that login opens: a toolbar, the container that every fragment replaces itself
 * into, and the navigation drawer. The fragments read contMain and the static fragment fields.
 */
public class HomeActivity extends AppCompatActivity {
    public static Context contMain;
    public static Fragment fragmentAlert, fragmenttotal, fragmentrunning, fragmentidel, fragmentinactive,
            fragmentstop, fragmenttrackingsingle, fragmentplayback, fragmenttravelreport, fragmenttraveldetails,
            fragmentstopagereport, fragmentstopagedetails, fragmentfleetsummary, fragmentspeeddistance,
            fragmentspeedmonitor, fragmenthistory, fragmenttrip, fragmentpoihistory, fragmentinputhistory,
            fragmenttravellatlng;
    public TextView textViewToolBarTitle;
    private DrawerLayout drawerLayout;

    private static final String[] MENU = {"Dashboard", "Vehicle status", "Messages", "About", "Privacy policy"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        contMain = this;
        Apputils.saveUser(this);
        Apputils.AllUrl();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textViewToolBarTitle = findViewById(R.id.textViewToolBarTitle);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView menuList = findViewById(R.id.menuList);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                openMenuItem(MENU[position]);
            }
        });

        fragmenttotal = new FragmentTotal();
        fragmentrunning = new FragmentRunning();
        fragmentidel = new FragmentIdel();
        fragmentinactive = new FragmentInactive();
        fragmentstop = new FragmentStop();
        fragmenttrackingsingle = new FragmentTrackingSingle();
        fragmentplayback = new Playback();
        showStartScreen();
    }

    private void openMenuItem(String item) {
        switch (item) {
            case "Dashboard":
                show(new FragmentDashboard());
                break;
            case "Vehicle status":
                show(fragmenttotal);
                break;
            case "Messages":
                startActivity(new Intent(this, FCMmessageActivity.class));
                break;
            case "About":
                show(new FragmentAbout());
                break;
            case "Privacy policy":
                show(new FragmentPrivacyPolicy());
                break;
        }
    }

    /**
     * Opens the screen that Settings chose as the start-up screen.
     */
    private void showStartScreen() {
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString(Apputils.STARTUPSCREENT, "0")) {
            case "1":
                show(fragmenttotal);
                break;
            default:
                show(new FragmentDashboard());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Goes back to the screen above the current one, as the fragments record it in pagepos.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(findViewById(R.id.menuList))) {
            drawerLayout.closeDrawers();
            return;
        }
        switch (Apputils.pagepos) {
            case 1:
                finish();
                break;
            case 4:
                switch (Apputils.pageposfromback) {
                    case 10:
                        show(fragmentrunning);
                        break;
                    case 11:
                        show(fragmentstop);
                        break;
                    case 12:
                        show(fragmentidel);
                        break;
                    case 13:
                        show(fragmentinactive);
                        break;
                    case 14:
                        show(fragmenttotal);
                        break;
                    default:
                        show(new FragmentDashboard());
                }
                break;
            case 5:
                show(fragmenttrackingsingle);
                break;
            default:
                show(new FragmentDashboard());
        }
    }
}
