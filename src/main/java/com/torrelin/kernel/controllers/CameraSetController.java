/*
 * Binds the camera settings panel. The grid switch goes straight to the host activity and the
 * mirror button calls the media layer. Formatting and closing are handed off as dispatcher events,
 * and closing also hides the panel before it sends its event.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.kernel.R;
import com.valdelix.baselibrary.media.MediaManager;

/**
 * 相机设置：网格线、镜像、格式化 SD 卡
 */
public class CameraSetController extends BaseController implements View.OnClickListener {

    public CameraSetController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_camera_close).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror).setOnClickListener(this);
        view.findViewById(R.id.btn_format_sd).setOnClickListener(this);
        ((CompoundButton) view.findViewById(R.id.switch_grid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((KernelActivity) getContext()).setGridLineShow(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_mirror) {
            MediaManager.triggerRev(null);
        } else if (id == R.id.btn_format_sd) {
            // Nothing is formatted here; only event 136 is sent.
            EventDispatcher.get().sendEvent(136);
        } else {
            setVisibility(View.GONE);
            EventDispatcher.get().sendEvent(102);
        }
    }
}
