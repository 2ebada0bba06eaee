/*
 * Fills three labels from GPS telemetry, or with "--" while disconnected.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.torrelin.kernel.R;

/**
 * 底部栏（GPS 飞机）：高度、速度、离起飞点的距离
 */
public class BottomController extends BaseController {
    private TextView tvAltitude, tvSpeed, tvDistance;

    public BottomController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvAltitude = view.findViewById(R.id.tv_altitude);
        tvSpeed = view.findViewById(R.id.tv_speed_value);
        tvDistance = view.findViewById(R.id.tv_distance);
    }

    public void setDisconnectValue() {
        tvAltitude.setText(getContext().getString(R.string.altitude, "--"));
        tvSpeed.setText(getContext().getString(R.string.speed, "--"));
        tvDistance.setText(getContext().getString(R.string.distance, "--"));
    }

    public void setUpdateData(LGPlaneGpsBean gps, LGPlaneBean plane) {
        // Flat-earth offset from home. The latitude difference is scaled by one fixed factor, and
        // the longitude difference by another times cos(home latitude), because meridians converge
        // away from the equator.
        double dy = (gps.getAirplaneLat() - gps.getHomeLat()) * 110540;
        double dx = (gps.getAirplaneLon() - gps.getHomeLon()) * 111320 * Math.cos(Math.toRadians(gps.getHomeLat()));
        tvAltitude.setText(getContext().getString(R.string.altitude, String.valueOf(gps.getAltitude())));
        tvSpeed.setText(getContext().getString(R.string.speed, String.valueOf(gps.getSpeed())));
        // The distance label is the hypotenuse rounded to a whole number. Example: home and plane
        // both at longitude 0, home at latitude 0 and the plane 0.001 north give dy 110.54 and dx
        // 0, shown as 111.
        tvDistance.setText(getContext().getString(R.string.distance, String.valueOf(Math.round(Math.hypot(dx, dy)))));
    }
}
