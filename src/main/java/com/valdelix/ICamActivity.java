/*
 * Base for screens that show the camera feed. It attaches a FrameLayout to the shared
 * CameraController and sends photo and record requests to MediaManager. Recording is a toggle
 * whose only state is recordPath, which is set when the recorder confirms start and cleared on
 * stop or error. Gestures reported by the device reach onHandGesture on the UI thread and go to
 * the subclass hooks.
 */
package com.valdelix;

import android.view.View;
import android.widget.FrameLayout;

import com.torrelin.kernel.controllers.PermissionController;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.media.MediaManager;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.utils.StorageUtils;
import com.valdelix.baselibrary.video.camera.CameraController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 显示相机画面的界面：预览、拍照、录像，以及设备报告手势时的拍照、录像
 */
public abstract class ICamActivity extends BasePlayActivity {
    protected FrameLayout frameLayout;
    /**
     * Non-null while a recording runs; holds the target file.
     */
    private String recordPath;

    /**
     * 在 frameLayout 中显示画面（断开后重新显示）
     */
    public void startPreview(FrameLayout frameLayout) {
        // A null layout is ignored, and the feed is not detached.
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            CameraController.getInstance().setDisplayView(frameLayout);
        }
    }

    public void stopPreview() {
        // Detaches the display so the feed stops drawing into any layout.
        CameraController.getInstance().setDisplayView(null);
    }

    /**
     * 开始录像，正在录像时停止
     */
    public void record(final SimpleVideoGraphListener listener) {
        // A null path means idle, so this call starts a recording; otherwise it stops the current
        // one.
        final boolean start = recordPath == null;
        // A new file path is made only when starting; stopping reuses the running path so onStop
        // reports the right file.
        final String path = start ? StorageUtils.getVideoFilePath(BaseApplication.SAVE_PATH) : recordPath;
        MediaManager.recordVideoWithSave(this, start, false, null, MediaSave.LOCAL_REMOTE, path, new OnRecordListener() {
            @Override
            public void onStart() {
                // Set only after the recorder confirms start, so isRecording stays false if
                // starting fails.
                recordPath = path;
                listener.onStart();
            }

            @Override
            public void onStop() {
                recordPath = null;
                listener.onStop(path, new File(path).getName());
            }

            @Override
            public void onError(Throwable error) {
                // An error resets to idle, and the listener is not told.
                recordPath = null;
            }
        });
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    public void takePhoto(final SimplePhotographListener listener) {
        // Quoted parts are literal; only the date and time fields fill in, down to the second.
        String name = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
        final File file = new File(BaseApplication.SAVE_PATH, name);
        MediaManager.takePhoto(this, null, MediaSave.LOCAL_REMOTE, file.getAbsolutePath(), new OnPhotographListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(file.getAbsolutePath(), file.getName());
            }
        });
    }

    /**
     * 设备报告的手势：录像或拍照
     */
    public void onHandGesture(boolean isRecord) {
        if (isRecord) {
            handDetectRecord();
        } else {
            handDetectTakePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionController.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    protected abstract void handDetectRecord();

    protected abstract void handDetectTakePhoto();
}
