/*
 * Drives the small map area and the switch that makes either the map or the video the large
 * picture. The map view holds three points by index, fed by the setters and by location callbacks:
 * 0 is the aircraft, 1 the home point and 2 the phone. Switching resizes this controller's own
 * root view between the map size and the full parent size, then raises event 143 so the content
 * can be swapped. The location listener is registered only by showMyLocation and removed in
 * onDestroy.
 */
package com.torrelin.kernel.controllers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.torrelin.kernel.services.LocationService;
import com.torrelin.kernel.view.MapAreaView;
import com.torrelin.kernel.view.dialog.GeneralDialog;

/**
 * 地图与视频：小窗的地图区域（飞机、起飞点、手机位置），切换按钮在地图和视频之间切换大画面（143），
 * 定点飞行时的取消按钮
 */
public class MapVideoController extends BaseController implements View.OnClickListener, LocationService.OnLocationChangedListener {
    private View mapContainer, btnMapSwitch, btnGoCancel;
    private MapAreaView mapArea;
    /**
     * Starts true, meaning the root view is at the small map size.
     */
    private boolean videoMode = true;
    private BaseDialog permissionDialog;

    public MapVideoController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        mapContainer = view.findViewById(R.id.map_container);
        mapArea = view.findViewById(R.id.map_area);
        btnMapSwitch = view.findViewById(R.id.btn_map_switch);
        btnGoCancel = view.findViewById(R.id.btn_go_cancel);
        btnMapSwitch.setOnClickListener(this);
        btnGoCancel.setOnClickListener(this);
    }

    /**
     * 地图区域没有自己的状态和资源，生命周期只需重画
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        mapArea.invalidate();
    }

    public void onPause() {
    }

    @Override
    public void onDestroy() {
        LocationService.getInstance().setOnLocationChangedListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_cancel) {
            // Sends a cancel pulse on the GPS control block to stop point flight.
            FlightMaster.cmd().pulse(FlightMaster.cmd().control, "cancel");
        } else {
            videoMode = !videoMode;
            // The parent must already be laid out, because its current width and height are
            // copied.
            View parent = (View) getBaseView().getParent();
            // Sizes follow the new mode. For example, with map_width at 320 px the small view is
            // 320 × 200 (5/8 of the width); otherwise it takes the parent's full size.
            getBaseView().getLayoutParams().width = videoMode ? mapWidth() : parent.getWidth();
            getBaseView().getLayoutParams().height = videoMode ? mapWidth() * 5 / 8 : parent.getHeight();
            getBaseView().requestLayout();
            EventDispatcher.get().sendEvent(143);
        }
    }

    private int mapWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.map_width);
    }

    public void setMapContainerVisibility(boolean visible) {
        mapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 在地图上显示手机位置；没有定位权限时提示
     */
    public void showMyLocation() {
        // Without fine location, the dialog is shown and kept for getPermission, and no listener
        // is registered. The phone point therefore stays unchanged until this runs again after
        // permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionDialog = new GeneralDialog(getContext(), getContext().getString(R.string.dialog_location_permission), null);
            permissionDialog.show();
            return;
        }
        LocationService.getInstance().setOnLocationChangedListener(this);
    }

    public BaseDialog getPermission() {
        return permissionDialog;
    }

    @Override
    public void onLocationChanged(double lat, double lng) {
        mapArea.setPoint(2, lat, lng);
    }

    @Override
    public void onPhoneOrientationChanged(float phoneOrientation) {
    }

    public void setBackground(boolean connected) {
        // The background colour marks whether the aircraft is connected.
        mapArea.setBackgroundColor(getContext().getResources().getColor(connected ? R.color.map_connected : R.color.map_disconnected));
    }

    public void mapBtnShow(boolean show) {
        btnMapSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setUavLatLng(float lat, float lng, short angle) {
        mapArea.setPoint(0, lat, lng);
    }

    public void setHomePointPos(float lat, float lng) {
        mapArea.setPoint(1, lat, lng);
    }

    public void setGoBtnCancelVisible(boolean visible) {
        btnGoCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
