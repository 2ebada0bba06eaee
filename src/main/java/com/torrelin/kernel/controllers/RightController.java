/*
 * Runs the right sidebar for camera capture. Photo and record clicks, and the rising edges of the
 * remote's keys, go through the host ICamActivity. Its callbacks drive the button label, the
 * record timer and a rescan of local files. While recording, a main-thread runnable updates the
 * elapsed time every second and queries SD card space every fifth second. Low power and abnormal
 * stops end a recording through the same record toggle, so both the camera and the UI state are
 * reset.
 */
package com.torrelin.kernel.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.ICamActivity;
import com.valdelix.baselibrary.utils.TFCardUtils;

import java.util.Locale;

/**
 * 右边栏：拍照、录像（时长）、相册、相机设置；遥控器上的拍照、录像键；低电量；录像时每 5 秒查询 SD 卡空间
 */
public class RightController extends BaseController implements View.OnClickListener {
    /**
     * Uses the main-looper handler so the tick can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View btnPhoto, btnAlbum, btnCameraSet, tvLowPower;
    private TextView btnRecord, tvRecordTime;
    /**
     * lastPhotoKey and lastRecordKey remember the previous frame's key state for edge detection.
     */
    private boolean recording, lowPower, lastPhotoKey, lastRecordKey;
    private long recordStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, 125 s elapsed shows 02:05. At 0, 5, 10 and so on seconds, the SD card
            // space is queried.
            long seconds = (System.currentTimeMillis() - recordStart) / 1000;
            tvRecordTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            if (seconds % 5 == 0) {
                TFCardUtils.getSpace();
            }
            // The tick reschedules itself until stopCheckTFSpace removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public RightController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        btnPhoto = view.findViewById(R.id.btn_photo);
        btnRecord = view.findViewById(R.id.btn_record);
        tvRecordTime = view.findViewById(R.id.tv_record_time);
        btnAlbum = view.findViewById(R.id.btn_album);
        btnCameraSet = view.findViewById(R.id.btn_camera_set);
        tvLowPower = view.findViewById(R.id.tv_low_power);
        for (View button : new View[]{btnPhoto, btnRecord, btnAlbum, btnCameraSet}) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_photo) {
            photo();
        } else if (id == R.id.btn_record) {
            record();
        } else if (id == R.id.btn_album) {
            EventDispatcher.get().sendEvent(104);
        } else if (id == R.id.btn_camera_set) {
            EventDispatcher.get().sendEvent(103);
        }
    }

    private void photo() {
        ((ICamActivity) getContext()).takePhoto(new SimplePhotographListener() {
            @Override
            public void onSuccess(String path, String name) {
                // After a photo is saved, the capture events run and the local file list is
                // rebuilt.
                takePhoto();
                LocalFileManager.getInstance().init();
            }
        });
    }

    /**
     * 开始录像，录像时停止
     */
    private void record() {
        ((ICamActivity) getContext()).record(new SimpleVideoGraphListener() {
            @Override
            public void onStart() {
                startRecord();
            }

            @Override
            public void onStop(String path, String name) {
                stopRecord();
                LocalFileManager.getInstance().init();
            }
        });
    }

    /**
     * 拍照完成：闪屏和截屏动画
     */
    public void takePhoto() {
        EventDispatcher.get().sendEvent(100);
        EventDispatcher.get().sendEvent(147);
    }

    public void startRecord() {
        recording = true;
        btnRecord.setText(R.string.record_stop);
        tvRecordTime.setVisibility(View.VISIBLE);
        recordStart = System.currentTimeMillis();
        // The tick is posted at once, so the timer shows 00:00 and the space is queried right
        // away.
        handler.post(tick);
    }

    public void stopRecord() {
        recording = false;
        btnRecord.setText(R.string.record);
        tvRecordTime.setVisibility(View.GONE);
        stopCheckTFSpace();
    }

    /**
     * 断开、拔卡、空间不足等时停止正在进行的录像
     */
    public void abnormalStopRecord() {
        // If the camera is still recording, record() toggles it off and its stop callback resets
        // the UI. If the flag is still set afterwards, the UI is reset directly.
        if (recording && ((ICamActivity) getContext()).isRecording()) {
            record();
        }
        if (recording) {
            stopRecord();
        }
    }

    public void stopCheckTFSpace() {
        handler.removeCallbacks(tick);
    }

    /**
     * @param dim 不可用时同时变暗
     */
    public void setOnclickEnable(boolean enable, boolean dim) {
        for (View button : new View[]{btnPhoto, btnRecord}) {
            button.setEnabled(enable);
            // Alpha drops to 0.4 only when disabled with dim; otherwise buttons stay fully opaque.
            button.setAlpha(enable || !dim ? 1f : 0.4f);
        }
    }

    public void disconnect() {
        // Clearing the key memory means a key already held when the link returns counts as a new
        // press.
        lastPhotoKey = false;
        lastRecordKey = false;
        isLowPowerMode(false);
    }

    /**
     * 电量变低时提示（150）并停止录像
     */
    public void isLowPowerMode(boolean isLowPower) {
        // Only the change from false to true raises event 150 and stops recording; repeated low
        // reports do nothing more.
        if (isLowPower && !lowPower) {
            EventDispatcher.get().sendEvent(150);
            abnormalStopRecord();
        }
        lowPower = isLowPower;
        tvLowPower.setVisibility(isLowPower ? View.VISIBLE : View.GONE);
    }

    /**
     * 遥控器的拍照、录像键（按下的那一帧起作用）
     */
    public void revGpsData(LGPlaneBean plane) {
        keys(plane.Photo != 0, plane.Camera != 0);
    }

    public void revNoGpsData(LG_RECV recv) {
        keys(recv.CtrlCapture, recv.CtrlRecord);
    }

    private void keys(boolean photoKey, boolean recordKey) {
        // Only presses act, not holds. For example, Photo reading 1 on two frames in a row takes
        // one photo.
        if (photoKey && !lastPhotoKey) {
            photo();
        }
        if (recordKey && !lastRecordKey) {
            record();
        }
        lastPhotoKey = photoKey;
        lastRecordKey = recordKey;
    }
}
