/*
 * Checks the two gates WelcomeActivity passes before moving on. With GPS off it shows
 * notify_gps_dialog and starts nothing. Once the provider is on and the activity is paused and
 * resumed, it creates the media player, leaves Bluetooth unconnected, starts RootActivity and
 * finishes. With the microphone permission denied, the request is answered by hand with a denial.
 * That brings up the request_permission dialog, whose right button opens the app's details
 * settings, and no media player is created.
 */
package com.jieli.aimate.launcher;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WelcomeActivityTest {

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
    }

    @Test
    public void gpsGateHoldsUntilTheProviderIsOnThenInitOpensRoot() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bringUp(app);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<WelcomeActivity> controller = AppStart.launch(new Intent(app, WelcomeActivity.class));
        // The launch alone must decide: the GPS dialog exists and no activity has been started.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("notify_gps_dialog"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // back from the location settings with GPS on
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is switched on first, so the resume that follows, as on return from the
        // location settings, sees GPS enabled.
        controller.pause().resume();
        AppStart.idle();
        assertNotNull(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer());
        assertTrue(BluetoothClient.getInstance().getConnectedDevice() == null);
        // The next activity is RootActivity, and the welcome screen finishes itself.
        assertEquals(RootActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedPermissionOffersTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bringUp(app);
        // With RECORD_AUDIO denied, the activity requests it at launch; the test reads that
        // request back to answer it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WelcomeActivity welcome = AppStart.<WelcomeActivity>launch(new Intent(app, WelcomeActivity.class)).get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // The recorded request is answered with its own code and permissions and a single
        // PERMISSION_DENIED result.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppStart.idle();

        Fragment dialog = welcome.getSupportFragmentManager().findFragmentByTag("request_permission");
        String content = ((TextView) dialog.getView().findViewById(R.id.jl_dialog_content)).getText().toString();
        // The content text is the failure message, so a wrong prompt shows what was displayed.
        assertTrue(content, content.contains("允许使用麦克风"));
        dialog.getView().findViewById(R.id.jl_dialog_right).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Unlike in the GPS test, no media player exists after the denial.
        assertNull(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer());
    }
}
