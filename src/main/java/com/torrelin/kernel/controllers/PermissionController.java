/*
 * Handles runtime permissions with one pending callback. request checks each permission. If any is
 * missing, it asks for the whole set with request code 200 and parks the listener; otherwise it
 * calls the listener at once. The host activity must forward its result to
 * onRequestPermissionsResult, which calls the listener only when every result is granted.
 */
package com.torrelin.kernel.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限：申请后由界面的 onRequestPermissionsResult 转给 onRequestPermissionsResult
 */
public class PermissionController {
    private static final PermissionController instance = new PermissionController();
    private static final int REQUEST_CODE = 200;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Only one request can wait at a time, and a new request replaces the earlier listener.
     */
    private OnPermissionResultListener pending;

    public static PermissionController getInstance() {
        return instance;
    }

    /**
     * 进入飞行界面前需要的权限（定位：手机位置、Wi-Fi）
     */
    public void check(Activity activity, OnPermissionResultListener listener) {
        request(activity, LOCATION, listener);
    }

    public void requestLocationPermission(Activity activity, OnPermissionResultListener listener) {
        request(activity, LOCATION, listener);
    }

    /**
     * 照片、视频和日志都在应用自己的目录中（getExternalFilesDir），最低版本起就不需要存储权限
     */
    public void requestStoragePermission(Activity activity, OnPermissionResultListener listener) {
        // Calls back at once with no system prompt.
        listener.onPermissionAllAgree();
    }

    /**
     * 手机的 GPS 定位关闭时回调 onLocationRefuse
     */
    public void checkGpsPermission(Activity activity, OnLocationListener listener) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is on, nothing is called back.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.onLocationRefuse();
        }
    }

    /**
     * A result that arrives after this is ignored, because nothing is pending.
     */
    public void stop() {
        pending = null;
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        for (int result : grantResults) {
            // Any denial drops the listener without a callback. An empty result array passes the
            // loop, so the listener is called.
            if (result != PackageManager.PERMISSION_GRANTED) {
                pending = null;
                return;
            }
        }
        OnPermissionResultListener listener = pending;
        // Pending is cleared before the call, so a listener that starts another request keeps its
        // new pending entry.
        pending = null;
        listener.onPermissionAllAgree();
    }

    private void request(Activity activity, String[] permissions, OnPermissionResultListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending = listener;
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        listener.onPermissionAllAgree();
    }

    public interface OnPermissionResultListener {
        void onPermissionAllAgree();
    }

    public interface OnLocationListener {
        void onLocationRefuse();
    }
}
