/*
 * A process-wide singleton that works on whatever View setDisplayView gave it. takePhoto renders
 * that View into a bitmap and writes a JPEG. Recording is handed to FHSDK and tracked through
 * recordingPath. Photo behaviour follows the static MediaConfig and MediaPixelSetting values as
 * they are when each call is made. Recording goes startRecord, then optionally abortRecord, then
 * stopRecord: a second start while recording is ignored, and a stop with nothing recording does
 * nothing. None of the methods synchronise.
 */
package com.valdelix.baselibrary.video.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.media.MediaPixelSetting;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.video.config.MediaConfig;
import com.valdelix.baselibrary.video.gl.display.DisplayMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 预览画面的拍照、录像和显示设置
 */
public class CameraController {
    private static final CameraController instance = new CameraController();

    private View displayView;
    private String recordPath;
    private String recordingPath;
    private RecordCallback recordCallback;
    /**
     * Set by abortRecord and read only by stopRecord, which then deletes the file; a successful
     * startRecord resets it.
     */
    private boolean aborted;
    private boolean vrMode;
    private DisplayMode displayMode;

    public static CameraController getInstance() {
        return instance;
    }

    /**
     * 显示视频的 View，拍照时截取它的画面
     */
    public void setDisplayView(View view) {
        displayView = view;
    }

    /**
     * 把预览画面保存为 JPEG，完成后通知 MediaConfig 中的拍照监听；LOCAL_REMOTE 时设备卡上也拍一张
     */
    public void takePhoto(File file) {
        // Fallback size when there is no View or it has not been laid out yet (width or height 0).
        // A View that is present is still drawn into the 1280x720 bitmap.
        int width = 1280, height = 720;
        if (displayView != null && displayView.getWidth() > 0 && displayView.getHeight() > 0) {
            width = displayView.getWidth();
            height = displayView.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled black first, so any part the View does not paint comes out black in the JPEG.
        bitmap.eraseColor(Color.BLACK);
        if (displayView != null) {
            // Drawn at the View's own size from the top-left corner; nothing is scaled at this
            // step.
            displayView.draw(new Canvas(bitmap));
        }
        MediaPixel pixel = MediaPixelSetting.getPixel();
        if (MediaConfig.pixelEnabled && pixel != null) {
            // Scales to the exact set size and ignores the aspect ratio: a 1920x1080 view with
            // pixel 640x480 becomes a stretched 640x480 image.
            bitmap = Bitmap.createScaledBitmap(bitmap, pixel.width, pixel.height, true);
        }
        try {
            // The file must include a directory, because a bare name has no parent and
            // getParentFile returns null.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            LogUtils.e("takePhoto failed: " + e);
            // On a write failure neither the card photo nor the listener happens, so onSuccess
            // means the local file exists.
            return;
        }
        // Only LOCAL_REMOTE adds the card photo. REMOTE, LOCAL and a null mediaSave all just save
        // locally here.
        if (MediaConfig.mediaSave == MediaSave.LOCAL_REMOTE) {
            // Runs on the caller's thread, unlike FrameReceiver, which makes the same call on its
            // own thread.
            BaseApplication.getInstance().remotePhoto(false, null);
        }
        if (MediaConfig.photographListener != null) {
            MediaConfig.photographListener.onSuccess();
        }
    }

    public void setRecordPath(String path) {
        recordPath = path;
    }

    /**
     * 由视频 SDK 录像到 path（为 null 时用 setRecordPath 的路径）
     */
    public void startRecord(String path, boolean displayAccurately, RecordCallback callback) {
        // A non-null recordingPath marks a recording in progress, and this check is the only guard
        // against starting twice.
        if (recordingPath != null) {
            return;
        }
        String target = path != null ? path : recordPath;
        // The size is always 1280x720, whatever the view size, and displayAccurately picks 30
        // instead of 25 for the fourth argument. If the target is null or FHSDK returns false, no
        // field changes and the callback is never called.
        if (target != null && FHSDK.startLocalRecordMP4Ex(FHSDK.handle, 1280, 720, displayAccurately ? 30 : 25, target)) {
            recordingPath = target;
            recordCallback = callback;
            aborted = false;
            if (callback != null) {
                callback.onRecordStart();
            }
        }
    }

    /**
     * 停止录像；abortRecord 之后停止时删除这次的文件
     */
    public void stopRecord() {
        if (recordingPath == null) {
            return;
        }
        // The SDK is stopped first, so the deletion and the callback both come after the recording
        // has ended.
        FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);
        if (aborted) {
            new File(recordingPath).delete();
        }
        // The fields are cleared before the callback runs, so the callback can call startRecord
        // again and that start will be accepted.
        recordingPath = null;
        RecordCallback callback = recordCallback;
        recordCallback = null;
        if (callback != null) {
            callback.onRecordStop();
        }
    }

    public void abortRecord() {
        // Only marks the current recording; its file is deleted by the next stopRecord. If nothing
        // is recording, the next successful startRecord clears the mark.
        aborted = true;
    }

    public void setDisplayEnabled(boolean enabled) {
        if (displayView != null) {
            // INVISIBLE rather than GONE keeps the View laid out, so takePhoto still gets its real
            // width and height.
            displayView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setVRMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    public void setZoom(float rate) {
        if (displayView != null) {
            // Scales around the View's pivot, which is its centre unless changed; a rate of 2
            // doubles both axes. getWidth is unchanged by this, so photo size is unaffected.
            displayView.setScaleX(rate);
            displayView.setScaleY(rate);
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * onRecordStart comes only after FHSDK has accepted the start; onRecordStop comes on every
     * stop of a started recording, whether it was aborted or not.
     */
    public interface RecordCallback {
        void onRecordStart();

        void onRecordStop();
    }
}
