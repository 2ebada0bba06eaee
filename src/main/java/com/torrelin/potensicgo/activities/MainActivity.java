/*
 * Launch screen that hands its card layout to MainDeviceController. It forwards activity results
 * to that controller and permission results to the shared PermissionController.
 */
package com.torrelin.potensicgo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torrelin.kernel.controllers.PermissionController;
import com.torrelin.potensicfly.R;

/**
 * 主界面（启动界面）：设备卡片由 MainDeviceController 控制
 */
public class MainActivity extends AppCompatActivity {
    private MainDeviceController deviceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        deviceController = new MainDeviceController(this, findViewById(R.id.layout_main));
        // Created in onCreate, before any result can arrive, since onActivityResult forwards to it
        // without a null check.
        deviceController.startGuide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deviceController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed to the PermissionController singleton, which receives only the request code and
        // the grant results.
        PermissionController.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }
}
