package com.valdelix.baselibrary.media;

import android.os.Handler;
import android.os.Looper;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.connection.FrameReceiver;
import com.valdelix.baselibrary.video.gl.display.DisplayMode;
import com.valdelix.baselibrary.video.camera.CameraController;
import com.valdelix.baselibrary.video.config.MediaConfig;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.Mp4Recorder;
import com.valdelix.baselibrary.utils.StorageUtils;

import java.io.File;

/**
 * All state is static and shared by every caller; recordListener is the listener that reportError
 * notifies.
 */
public class MediaManager {

    private static OnRecordListener recordListener;
    private static boolean isBusy;
    private static boolean vrModeOn;
    private static String recordPath;
    private static Mp4Recorder localRecorder;

    /**
     * Switch the mirror.
     */
    private static void toggleMirror() {
        // The command byte goes out before PlayInfo.mirror is flipped: 0x02 when the new state is
        // true, 0x01 when it is false.
        boolean newStatus = !PlayInfo.mirror;
        if (newStatus) {
            BaseApplication.getInstance().sendData(true, new byte[]{0x02});
        } else {
            BaseApplication.getInstance().sendData(true, new byte[]{0x01});
        }
        PlayInfo.mirror = newStatus;
    }

    /**
     * take a photo and save to remote or local.
     *
     * @param mediaPixel pixel of photo.
     * @param mediaSave  save type.
     * @param filePath   the path of photo.
     * @param listener   callback
     */
    public static void takePhoto(BasePlayActivity activity, MediaPixel mediaPixel, MediaSave mediaSave, String filePath, OnPhotographListener listener) {
        // Same as takePhotoWithWatermark with no watermark.
        takePhotoWithWatermark(activity, mediaPixel, mediaSave, null, filePath, listener);
    }

    /**
     * take a photo and save to remote or local.
     *
     * @param mediaPixel pixel of photo.
     * @param mediaSave  save type.
     * @param watermark  add watermark for photo
     * @param filePath   the path of photo.
     * @param listener   callback
     */
    public static void takePhotoWithWatermark(BasePlayActivity activity, MediaPixel mediaPixel, MediaSave mediaSave, Watermark watermark, String filePath, OnPhotographListener listener) {
        // A null save type means LOCAL_REMOTE.
        if (null == mediaSave) {
            mediaSave = MediaSave.LOCAL_REMOTE;
        }

        //remote photo
        if (mediaSave == MediaSave.REMOTE) {
            // Remote capture ignores filePath, pixel and watermark, and onSuccess runs as soon as
            // the receiver is started, not when a frame is stored.
            FrameReceiver frameReceiver = new FrameReceiver();
            frameReceiver.setFileName(null);
            frameReceiver.setStreaming(false);
            frameReceiver.start();
            if (null != listener) {
                listener.onSuccess();
            }
        } else {

            // A null mediaPixel turns pixel selection off, any other value leaves it on. The
            // listener is not called here; it is handed to MediaConfig for the capture.
            MediaConfig.setPixelEnabled(true);

            if (null == mediaPixel) {
                MediaConfig.setPixelEnabled(false);
            }

            //set pixel of photo
            MediaPixelSetting.setPixel(mediaPixel);

            //set mediaSave
            MediaConfig.setMediaSave(mediaSave);

            //set watermark
            MediaConfig.setWatermark(watermark);

            //set listener
            MediaConfig.setPhotographListener(listener);

            //take photo
            CameraController.getInstance().takePhoto(new File(filePath));
        }
    }

    /**
     * start or stop to record.
     *
     * @param activity activity.
     * @param start    start is true.
     * @param displayAccurately is display accurately
     * @param filePath the path of video.
     * @param listener callback.
     */
    public static void recordVideoTo(BasePlayActivity activity, boolean start, boolean displayAccurately, String filePath, OnRecordListener listener) {
        // Same as recordVideoWithSave with no pixel setting and the default save type.
        recordVideoWithSave(activity, start, displayAccurately, null, null, filePath, listener);
    }

    /**
     * start or stop to record.
     *
     * @param activity    activity.
     * @param start       start is true.
     * @param displayAccurately is display accurately
     * @param mediaSave   record type: remote, local, both.
     * @param mediaPixel  pixel of video.
     * @param filePath    the path of video.
     * @param listener    callback.
     */
    public static void recordVideoWithSave(BasePlayActivity activity, boolean start, boolean displayAccurately, MediaPixel mediaPixel, MediaSave mediaSave, String filePath, OnRecordListener listener) {
        // A null save type means LOCAL_REMOTE.
        if (null == mediaSave) {
            mediaSave = MediaSave.LOCAL_REMOTE;
        }

        // Local recording reports through this callback; REMOTE calls the listener directly
        // because no local recording runs.
        CameraController.RecordCallback recordCallback = new CameraController.RecordCallback() {
            @Override
            public void onRecordStart() {
                if (null != listener) {
                    listener.onStart();
                }
            }

            @Override
            public void onRecordStop() {
                if (null != listener) {
                    listener.onStop();
                }
            }
        };

        // With udpDevType 0 nothing happens and no callback fires.
        if (PlayInfo.udpDevType != 0) {
            // Stored so reportError can stop the recording and report to this listener.
            recordListener = listener;
            if (start) {//start record

                //set pixel of video
                MediaPixelSetting.setPixel(mediaPixel);

                if (mediaSave == MediaSave.LOCAL_REMOTE) {
                    CameraController.getInstance().startRecord(filePath, displayAccurately, recordCallback);
                    // The device record command is skipped for the VGA2 types and the two 872 ids
                    // listed. The same condition appears four times in this method and must stay
                    // identical.
                    if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId()
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                        BaseApplication.getInstance().wifiStartRecord();
                    }
                } else if (mediaSave == MediaSave.LOCAL) {
                    CameraController.getInstance().startRecord(filePath, displayAccurately, recordCallback);
                } else if (mediaSave == MediaSave.REMOTE) {
                    if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId()
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                        BaseApplication.getInstance().wifiStartRecord();
                    }
                    if (listener != null) {
                        listener.onStart();
                    }
                }

            } else {//stop record

                // Stopping follows the mediaSave given here, so pass the same type used to start.
                if (mediaSave == MediaSave.LOCAL_REMOTE) {
                    CameraController.getInstance().stopRecord();
                    if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId()
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                        BaseApplication.getInstance().wifiStopRecord();
                    }

                } else if (mediaSave == MediaSave.LOCAL) {
                    CameraController.getInstance().stopRecord();
                } else if (mediaSave == MediaSave.REMOTE) {
                    if (PlayInfo.deviceType != PlayInfo.DeviceType.VGA2
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872ET_320_320
                            && PlayInfo.deviceType != PlayInfo.DeviceType.VGA2_872AT_640_640
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_720.getId()
                            && PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                        BaseApplication.getInstance().wifiStopRecord();
                    }
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            }
        }
    }

    /**
     * start or stop to record.
     *
     * @param start    start is true.
     * @param filePath the path of video. if you set the filePath is {@code null}, nothing is done.
     * @param listener callback.
     */
    public static void recordToFile(boolean start, String filePath, OnRecordListener listener) {
        // Same as recordToFileWithPixel with no pixel setting.
        recordToFileWithPixel(start, filePath, null, listener);
    }

    /**
     * start or stop to record.
     *
     * @param start    start is true.
     * @param filePath the path of video. if you set the filePath is {@code null}, nothing is done.
     * @param listener callback.
     */
    public static void recordToFileWithPixel(boolean start, String filePath, MediaPixel mediaPixel, OnRecordListener listener) {

        // Returns before the listener is stored or the path is set.
        if (null == filePath) {
            return;
        }

        CameraController.RecordCallback recordCallback = new CameraController.RecordCallback() {
            @Override
            public void onRecordStart() {
                if (null != listener) {
                    listener.onStart();
                }
            }

            @Override
            public void onRecordStop() {
                if (null != listener) {
                    listener.onStop();
                }
            }
        };

        recordListener = listener;

        // Set whether or not recording follows.
        CameraController.getInstance().setRecordPath(filePath);

        // Records only when a device type is known, the device is connected and udpDevType is not
        // 7; otherwise the call only stores the listener and path.
        if (PlayInfo.udpDevType != 0 && BaseApplication.isDeviceConnected() && 7 != PlayInfo.udpDevType) {
            if (start) {//start record

                //set pixel of video
                MediaPixelSetting.setPixel(mediaPixel);

                // Recording goes to a generated file under BaseApplication.SAVE_PATH; the caller's
                // path reaches only setRecordPath.
                filePath = StorageUtils.getVideoFilePath(BaseApplication.SAVE_PATH);

                CameraController.getInstance().startRecord(filePath, false, recordCallback);

                BaseApplication.getInstance().wifiStartRecord();
            } else {//stop record
                CameraController.getInstance().stopRecord();
                BaseApplication.getInstance().wifiStopRecord();
            }
        }
    }

    /**
     * Records through FHSDK, with size and frame rate chosen by device type. recordListener is not
     * set here, so reportError does not reach this listener.
     */
    public static void recordVideo(BasePlayActivity activity, boolean start, boolean displayAccurately, OnRecordListener listener) {
        if (PlayInfo.udpDevType != 0) {
            if (start) {//start record

                recordPath = StorageUtils.getVideoFilePath(BaseApplication.SAVE_PATH);

                // Default is 1280x720 at 25 fps. Checked in order, so udpDevType 1 gives 720x576
                // at 25 whatever deviceType is; RTSP_1080 and HZ_5G_1080_2 give 1920x1080 at 20;
                // UDP_2K_30 and UDP_4K give 1280x720 at 30.
                int width = 1280, height = 720, fps = 25;
                if (PlayInfo.udpDevType == 1) {
                    width = 720;
                    height = 576;
                    fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || (PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2)) {
                    width = 1920;
                    height = 1080;
                    fps = 20;
                } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType
                        || PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                    width = 1280;
                    height = 720;
                    fps = 30;
                }

                // When FHSDK fails to start, the device is not told to record and onStart is not
                // called.
                if (FHSDK.startLocalRecordMP4Ex(FHSDK.handle, width, height, fps, recordPath)) {
                    if (displayAccurately) {
                        // Created once and reused by later recordings.
                        if (localRecorder == null) localRecorder = new Mp4Recorder();
                        localRecorder.startRecord();
                    }

                    BaseApplication.getInstance().wifiStartRecord();
                    if (listener != null) {
                        listener.onStart();
                    }
                }

            } else {//stop record

                // Stops the device first, then FHSDK. The local recorder is stopped whenever one
                // was ever created, even if this recording did not use it.
                BaseApplication.getInstance().wifiStopRecord();
                FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);

                if (null != localRecorder) {
                    localRecorder.stopRecord();
                }

                if (listener != null) {
                    listener.onStop();
                }

            }
        }
    }

    /**
     * toggle the mirror.
     *
     * @param listener listener
     */
    public static void triggerRev(OnRevListener listener) {
        // Accepted toggles are at least 1500 ms apart.
        triggerRevDebounced(listener, 1500);
    }

    /**
     * toggle the mirror; calls made before the interval ends are ignored.
     *
     * @param listener listener
     * @param delayMS  interval
     */
    public static void triggerRevDebounced(OnRevListener listener, int delayMS) {
        // Calls made while busy return at once without any callback.
        if (!isBusy) {
            if (null != listener) {
                listener.onStart();
            }

            // The display stays off until the delay ends.
            CameraController.getInstance().setDisplayEnabled(false);
            isBusy = true;
            toggleMirror();

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBusy = false;

                    CameraController.getInstance().setDisplayEnabled(true);

                    if (null != listener) {
                        listener.onEnd();
                    }
                }
            }, delayMS);
        }
    }

    /**
     * toggles vr mode
     *
     * @param listener simpleListener
     */
    public static void toggleVRMode(BasePlayActivity activity, OnSwitchVRModeListener listener) {

        // Both toggles share vrModeOn, so mixing them still alternates the mode.
        vrModeOn = !vrModeOn;
        CameraController.getInstance().setVRMode(vrModeOn);
        if (vrModeOn) {
            if (listener != null) {
                listener.onOpen();
            }
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * toggles vr mode
     *
     * @param listener simpleListener
     */
    public static void toggleVRModeSimple(OnSwitchVRModeListener listener) {
        vrModeOn = !vrModeOn;
        CameraController.getInstance().setVRMode(vrModeOn);
        if (vrModeOn) {
            if (listener != null) {
                listener.onOpen();
            }
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * set the zoom range
     *
     * @param rate zoom range
     */
    public static void setZoom(float rate) {
        CameraController.getInstance().setZoom(rate);
    }

    /**
     * 设置显示模式
     *
     * @param displayMode {@link DisplayMode}
     */
    public static void setDisplayMode(DisplayMode displayMode) {
        CameraController.getInstance().setDisplayMode(displayMode);
    }

    /**
     * report error message
     *
     * @param error error
     */
    public static void reportError(final Throwable error) {
        // Does nothing when no recording listener has been stored.
        if (recordListener != null) {
            // Runs on the main thread; recordListener is read when the task runs, not when it is
            // posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CameraController.getInstance().abortRecord();
                    CameraController.getInstance().stopRecord();
                    recordListener.onError(error);
                }
            });
        }
    }

}
