/*
 * Tests the login screen, MainActivity, against the backend stub. Credentials are typed into the
 * three fields and the login button is clicked, and the result must either open HomeActivity and
 * store preferences or show a toast giving the reason. It also covers the local input checks that
 * send no request, a saved login that signs in on opening, the push token sent after login, and
 * the permission flow that asks twice, then explains and finishes. The open, login and pref
 * helpers keep each test down to the steps that differ.
 */
package com.milefen.krishtrackgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so anything the screen does
        // on opening has already begun when the test receives it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The click is synchronous, so local validation toasts can be read right after this returns,
     * while any backend reply arrives later and needs waitFor.
     */
    private void login(MainActivity login, String name, String password, String mobile) {
        ((EditText) login.findViewById(R.id.edUsername)).setText(name);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        ((EditText) login.findViewById(R.id.txtMobile)).setText(mobile);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private String pref(String key) {
        // A missing key reads as an empty string rather than null.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    @Test
    public void userLoginOpensHomeAndStoresTheManagerId() {
        MainActivity login = open();
        login(login, "fleetadmin", "admin123", "9876543210");
        // The login reply comes back asynchronously, so the test waits until the activity has
        // started another one before it inspects that intent.
        waitFor(() -> started(login) != null);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        // A user login stores the manager id returned for this account, the same "101" the other
        // tests open HomeActivity with.
        assertEquals("101", pref("managerid"));
        // A plain user login goes to the controller servlet, unlike the sub-user path checked in
        // the next test.
        assertTrue(backend.requestsFor("andro_login").get(0).startsWith("http://fleet-backend.example/controllerServlet?"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void subUserLoginGoesToTheSubUserEndpoint() {
        MainActivity login = open();
        ((RadioButton) login.findViewById(R.id.radioButtonneft_dialog)).setChecked(true);
        login(login, "dispatcher", "disp456", "9876543210");
        waitFor(() -> started(login) != null);
        assertTrue(backend.requestsFor("andro_login").get(0)
                .startsWith("http://fleet-backend.example/getandrojsonforuserkrishtrack.jsp?opr=andro_login&uid=dispatcher"));
        assertEquals("getandrojsonforuserkrishtrack", pref("SelectUSer"));
    }

    @Test
    public void refusedLoginsShowTheServersReason() {
        MainActivity login = open();
        login(login, "fleetadmin", "wrong", "9876543210");
        // The backend refuses the two logins for different reasons, wrong credentials and a
        // deactivated account, and each reason must become the latest toast.
        waitFor(() -> "Please enter valid Username/Password.".equals(ShadowToast.getTextOfLatestToast()));
        login(login, "oldfleet", "old789", "9876543210");
        waitFor(() -> "Right now your Account is Deactivate.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused login may start HomeActivity.
        assertNull(started(login));
    }

    @Test
    public void invalidInputIsRefusedWithoutARequest() {
        MainActivity login = open();
        login(login, "", "admin123", "9876543210");
        assertEquals("Invalid User Name.", ShadowToast.getTextOfLatestToast());
        login(login, "fleetadmin", "", "9876543210");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        // A nine-digit number fails the mobile check, while the good logins use ten digits.
        login(login, "fleetadmin", "admin123", "987654321");
        assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());
        // Settling first means that a request queued by any of the three clicks would be recorded
        // before the list is checked for emptiness.
        settle();
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void savedLoginSignsInOnStart() {
        // With username, password and mobile number already stored, the screen signs in by itself
        // on opening, with nothing typed or clicked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "fleetadmin").putString("password", "admin123")
                .putString("mobileno", "9876543210").commit();
        MainActivity login = open();
        waitFor(() -> started(login) != null);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void theStoredPushTokenIsRegisteredAtLogin() {
        // Creating the messaging service and calling onNewToken stores the token before the login
        // screen exists. The later login then sends it in a saveuserkey request together with the
        // typed credentials.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");
        MainActivity login = open();
        login(login, "fleetadmin", "admin123", "9876543210");
        waitFor(() -> !backend.requestsFor("saveuserkey").isEmpty());
        String request = backend.requestsFor("saveuserkey").get(0);
        // The request text is passed as the assert message, so a failure shows the whole request.
        assertTrue(request, request.contains("username=fleetadmin&password=admin123&key=token-42&imei="));
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenExplained() {
        // Because all three permissions are denied, opening the activity requests them, and the
        // array puts coarse location first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MainActivity login = open();
        ShadowActivity shadow = shadowOf(login);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        // All three results come back denied, with the rationale flag set for each. The first
        // denial brings the dialog that asks again.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (String permission : asked) {
            shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        login.onRequestPermissionsResult(100, asked, denied);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This app really need this permission to use this application, Please allow this permission?",
                ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button must issue a new permission request, which is checked by identity
        // against the one recorded before the click.
        assertTrue(first != shadow.getLastRequestedPermission());

        // A second denial with the same arrays brings a different dialog that names the app, and
        // its negative button finishes the activity.
        login.onRequestPermissionsResult(100, asked, denied);
        Dialog explained = ShadowDialog.getLatestDialog();
        assertEquals("You haven't allowed all permission requested by " + login.getString(R.string.app_name),
                ((TextView) explained.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) explained).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(login.isFinishing());
    }
}
