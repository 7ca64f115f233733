/*
 * Checks PermissionManager's request flow under Robolectric with two permissions. The first
 * onResume asks for both permissions in one request. A second onResume while that answer is
 * pending must not ask again. A denied permission is reported through onFailed along with an
 * intent to the app's details settings. An onResume after the user grants it there reports
 * onSuccess. The callback appends to one list, so the final assertion checks both which events
 * fired and their order.
 */
package com.jieli.component;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    @Test
    public void refusalLeadsToSettingsAndGrantPasses() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> events = new ArrayList<>();
        // One-element array so the anonymous callback can hand back the intent it receives, since
        // a captured local must stay effectively final.
        final Intent[] settings = new Intent[1];
        PermissionManager manager = new PermissionManager(perms, activity);
        manager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailed(String permission, Intent intent) {
                events.add("failed " + permission);
                settings[0] = intent;
            }
        });

        manager.onResume();
        // Robolectric keeps the last permission request made on the activity; its request code is
        // fed back below as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);
        manager.onResume(); // still waiting for the answer: no second request
        // assertSame proves the shadow still holds the very same request object, so the second
        // onResume made no new request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Granting in the shadow keeps the activity's permission state in line with the result
        // array below, where only READ_CONTACTS is denied.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        manager.onRequestResult(request.requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Only the denied permission is reported, exactly once, and success has not fired while
        // one permission is still missing.
        assertEquals(Arrays.asList("failed " + Manifest.permission.READ_CONTACTS), events);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings[0].getAction());
        // For example, with package name p the data URI reads "package:p".
        assertEquals("package:" + activity.getPackageName(), settings[0].getData().toString());

        // back from the settings with the permission granted
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No new request result arrives here, so the test expects onResume itself to recheck the
        // grants and report success.
        manager.onResume();
        assertEquals(Arrays.asList("failed " + Manifest.permission.READ_CONTACTS, "success"), events);
    }
}
