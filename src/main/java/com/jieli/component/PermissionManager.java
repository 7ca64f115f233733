/*
 * Checks a fixed set of runtime permissions for one activity and requests all missing ones in a
 * single system dialog. The activity must forward its onResume and its permission results to
 * onResume and onRequestResult, and the isRequesting flag links the two calls. Success is reported
 * from onResume once everything is granted; failure is reported from onRequestResult with the
 * first refused permission and an Intent that opens this app's settings page.
 */
package com.jieli.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查: onResume时检查, 缺少的权限一次申请; 拒绝时回调第一个被拒绝的权限和应用设置页的Intent
 */
public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Request code used to pick this class's results out of everything the activity forwards to
     * onRequestResult.
     */
    private static final int REQUEST_CODE = 0x1688;
    private final String[] permissions;
    private final Activity activity;
    private OnPermissionStateCallback mCallback;
    private boolean isRequesting;

    public interface OnPermissionStateCallback {
        void onSuccess();

        void onFailed(String permission, Intent intent);
    }

    public PermissionManager(String[] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    public void setOnPermissionStateCallback(OnPermissionStateCallback callback) {
        mCallback = callback;
    }

    /**
     * 全部已授权时回调onSuccess, 否则申请缺少的权限。申请未返回前不重复申请。
     * 授权后系统的权限界面关闭, Activity再次onResume时回调onSuccess。
     */
    public void onResume() {
        // The permission dialog pauses and resumes the activity, and without this guard that
        // resume would issue another request while one is still outstanding.
        if (isRequesting) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        } else {
            Logcat.i(TAG, "request permissions : " + denied);
            // Set before the request call, so a resume while the dialog is showing is already
            // ignored.
            isRequesting = true;
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Cleared even when everything was granted; the next onResume then rechecks and reports
        // onSuccess.
        isRequesting = false;
        // Bounded by both arrays, so an empty or mismatched result ends the loop without indexing
        // past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Logcat.w(TAG, "permission refused : " + permissions[i]);
                if (mCallback != null) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    mCallback.onFailed(permissions[i], intent);
                }
                // Stops at the first refusal, so onFailed fires at most once per result; with both
                // A and B refused, only A is reported.
                return;
            }
        }
    }
}
