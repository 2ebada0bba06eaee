/*
 * Runs the main flight screen. It wraps each overlay view or ViewStub of the layout in a
 * controller, and `onEvent` routes numbered messages from `EventDispatcher` to those controllers
 * in one switch. Two telemetry paths feed the same views: `LG_RECV` data goes through
 * `onFlightInfo`, and `LGPlaneBean` data goes through `setPlaneInfo`. GPS beans update the map and
 * bottom bar. `SPHelper`'s no-GPS flight type chooses between layouts and decides whether the map,
 * bottom bar and location service are used. Lifecycle callbacks keep the static `PhoneConfig`
 * running/paused flags current. Both telemetry paths read those flags before starting GPS
 * calibration or updating the remote-control state.
 */
package com.torrelin.kernel;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.torrelin.baselib.ActivityKeeper;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.base.BaseSyncDialog;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.enums.NetworkType;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.listener.OnNetworkChangeListener;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.baselib.utils.ScreenUtils;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.album.LocalGalleryActivity;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.controllers.ActionCancelController;
import com.torrelin.kernel.controllers.BottomController;
import com.torrelin.kernel.controllers.CalibrationController;
import com.torrelin.kernel.controllers.CameraSetController;
import com.torrelin.kernel.controllers.DirectController;
import com.torrelin.kernel.controllers.GravityDetectionController;
import com.torrelin.kernel.controllers.GuideController;
import com.torrelin.kernel.controllers.GuideFormatSdController;
import com.torrelin.kernel.controllers.IntelligentModelController;
import com.torrelin.kernel.controllers.LeftController;
import com.torrelin.kernel.controllers.MapVideoController;
import com.torrelin.kernel.controllers.ModeController;
import com.torrelin.kernel.controllers.PermissionController;
import com.torrelin.kernel.controllers.RightController;
import com.torrelin.kernel.controllers.RockController;
import com.torrelin.kernel.controllers.SdFormatController;
import com.torrelin.kernel.controllers.TestController;
import com.torrelin.kernel.controllers.TipsController;
import com.torrelin.kernel.controllers.TopController;
import com.torrelin.kernel.controllers.TopLeftTipsController;
import com.torrelin.kernel.controllers.WarnController;
import com.torrelin.kernel.controllers.settings.Setting5Controller;
import com.torrelin.kernel.controllers.settings.SettingController;
import com.torrelin.kernel.services.LocationService;
import com.torrelin.kernel.utils.FlightLogRecorder;
import com.torrelin.kernel.utils.FwDownloadManager;
import com.torrelin.kernel.utils.SNManager;
import com.torrelin.kernel.utils.ScreenShotUtil;
import com.torrelin.kernel.utils.SendTfFormatUtil;
import com.torrelin.kernel.view.CaptureAnimImageView;
import com.torrelin.kernel.view.EmergencyStopView;
import com.torrelin.kernel.view.RightTipsView;
import com.torrelin.kernel.view.TipsView;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.logan.flight.FlightConfig;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.ICamActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.TFCardUtils;
import com.valdelix.baselibrary.utils.WifiDeviceInfoUtils;

/**
 * Registers itself with `EventDispatcher` in `onCreate` and unregisters in `onDestroy`, so
 * `onEvent` only receives messages between those two calls.
 */
public class KernelActivity extends ICamActivity implements OnNetworkChangeListener, EventDispatcher.OnEventListener {
    //是否处于定点飞行的过程
    private boolean isPointFlying = false;

    private CaptureAnimImageView captureView;
    private SettingController settingController;
    private CameraSetController cameraSetController;
    private ActionCancelController actionCancelController;
    private GuideFormatSdController guideFormatSdController;
    private WarnController warnController;
    /**
     * Its visibility is set by `setGridLineShow`, and message 112 reads it to decide whether the
     * settings view must be raised.
     */
    private ViewStub stubGridLine;
    private TipsView tipsView;
    /**
     * Passed to `ScreenShotUtil.flashScreen` when message 100 arrives.
     */
    private View splashView;
    private ModeController modeController;
    private DirectController directController;
    private TopController topController;
    //guide
    private GuideController guideController;
    private LeftController leftController;
    private RightController rightController;
    private RockController rockController;
    private TipsController tipsController;
    private TopLeftTipsController topLeftTipsController;
    private SdFormatController sdFormatController;
    private BottomController bottomController;
    private View intelligentView;
    private IntelligentModelController intelligentModelController;
    /**
     * `formatSdDialog` is created on the first message 136 and then reused. `locationDialog` is
     * rebuilt each time location is refused.
     */
    private GeneralDialog formatSdDialog, locationDialog;
    private TestController testController;
    private MapVideoController mapVideoController;
    private EmergencyStopView emergencyStopView;
    private RightTipsView tvRightCamParamTips;

    /**
     * The latest bean from message 127. Message 128 pairs it with GPS data for the bottom bar, so
     * it is still null if GPS data arrives before any plane bean.
     */
    private LGPlaneBean planeBean;

    /**
     * Set when `FlyMode` first becomes 4 and never cleared afterwards. Each measured duration
     * therefore starts from the most recent entry into that mode.
     */
    private long startTime = 0;//飞行开始时间

    /**
     * Both start false. `skipNextCardToast` is set in `onResume` and by message 99.
     * `skipCardToastAfterAlbum` is set when a gallery activity is launched.
     */
    private boolean skipNextCardToast, skipCardToastAfterAlbum;

    /**
     * Makes `setPlaneInfo` call `initSettingData` only for the first plane bean. Message 98 clears
     * it, so the next bean after that sends the setting data again.
     */
    public boolean isSendSetData = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //控制系统声音大小
        setContentView(R.layout.activity_kernel);
        // Registration happens before the controllers are built in `initView`.
        EventDispatcher.get().registerEvent(this);
        initView(savedInstanceState);
        // Must run after `initView`, because it uses `guideController`, `topController`,
        // `leftController` and `intelligentModelController`, which are null before then.
        isFirstInstall();
    }

    /**
     * Looks up every overlay view and builds its controller. `setViewVideoParam` and `SNManager`
     * run only after all controllers exist.
     */
    private void initView(Bundle savedInstanceState) {
        //菜单
        ViewStub stubSetting = findViewById(R.id.stub_setting);
        settingController = new SettingController(this, stubSetting);

        //camera
        ViewStub stubCameraSet = findViewById(R.id.stub_camera_set);
        cameraSetController = new CameraSetController(this, stubCameraSet);


        //取消动作
        ViewStub actionCancel = findViewById(R.id.stub_cancel_action);
        actionCancelController = new ActionCancelController(this, actionCancel);

        ViewStub stubFormatSd = findViewById(R.id.stub_guide_format_sd);
        guideFormatSdController = new GuideFormatSdController(this, stubFormatSd);


        View viewWarnController = findViewById(R.id.view_warn_controller);
        warnController = new WarnController(this, viewWarnController);

        View viewTips = findViewById(R.id.layout_tips);
        View viewTopLeftTips = findViewById(R.id.layout_top_left_tips);

        stubGridLine = findViewById(R.id.stub_grid_line);

        tipsView = findViewById(R.id.tip_view);

        splashView = findViewById(R.id.view_splash);
        captureView = findViewById(R.id.img_anim_capture);


        //mapVideo
        View mapVideoController = findViewById(R.id.map_video_controller);
        //视频头部控制栏
        View topController = findViewById(R.id.top_controller);
        //视频左部控制栏
        View leftController = findViewById(R.id.left_controller);
        //视频右部控制栏
        View rightController = findViewById(R.id.right_controller);


        View bottomController = findViewById(R.id.bottom_controller);
        //摇杆视图

        View rockerTouchController = findViewById(R.id.rocker_touch_controller);
        //飞行模式选择控制栏
        View modeController = findViewById(R.id.top_controller_mode);
        View directController = findViewById(R.id.direct_controller);

        View viewSpotGuide = findViewById(R.id.view_photo_guide);

        View viewFormatSd = findViewById(R.id.view_sd_format);

        tvRightCamParamTips = findViewById(R.id.tv_right_tips);


        // The no-GPS flight type selects which of two intelligent-mode layouts the controller
        // wraps. Changing the flag later does not swap this view.
        if (SPHelper.getInstance().getNoGpsFlightType()) {
            intelligentView = findViewById(R.id.view_intelligent_mode);
        } else {
            intelligentView = findViewById(R.id.view_intelligent_mode_gps);
        }
        intelligentModelController = new IntelligentModelController(this,
                intelligentView);

        // The locals found above have the same names as the fields. The `this.` prefix is what
        // assigns the fields, and without it the fields would stay null.
        this.mapVideoController = new MapVideoController(this, mapVideoController);
        // The map's lifecycle is forwarded by hand: `onCreate` here, then `onResume`, `onPause`
        // and `onDestroy` in the matching callbacks.
        this.mapVideoController.onCreate(savedInstanceState);
        // The map container and, below, the bottom bar are shown only in GPS mode. Message 138
        // applies the same rule again after the flag changes.
        this.mapVideoController.setMapContainerVisibility(!SPHelper.getInstance().getNoGpsFlightType());
        this.directController = new DirectController(this, directController);
        this.topController = new TopController(this, topController);
        this.bottomController = new BottomController(this, bottomController);
        this.leftController = new LeftController(this, leftController);
        this.rightController = new RightController(this, rightController);
        this.rockController = new RockController(this, rockerTouchController);
        this.bottomController.setVisibility(SPHelper.getInstance().getNoGpsFlightType() ? View.GONE : View.VISIBLE);
        this.modeController = new ModeController(this, modeController);
        this.guideController = new GuideController(this, viewSpotGuide);
        this.tipsController = new TipsController(this, viewTips);

        this.topLeftTipsController = new TopLeftTipsController(this, viewTopLeftTips);

        // Must come after both tip controllers are built, since the intelligent-mode controller
        // keeps references to them.
        intelligentModelController.setTipController(tipsController, topLeftTipsController);

        this.sdFormatController = new SdFormatController(this, viewFormatSd);

        View viewTest = findViewById(R.id.layout_test);
        testController = new TestController(this, viewTest);

        // `frameLayout` is not declared in this class, so it comes from `ICamActivity`. It is the
        // video surface passed to `startPreview` and sized by `setViewVideoParam`.
        frameLayout = findViewById(R.id.view_video);

        emergencyStopView = findViewById(R.id.emergency_stop_view);

        this.topController.setDeviceStatus(null);

        // Has no effect until `FlightMaster` reports a stream size. Messages 132 and 143 run it
        // again later.
        setViewVideoParam();

        // Message 152 makes the same call.
        new SNManager().onSNReceived();
    }


    /**
     * Sizes the video surface to fill the full screen height at the stream's aspect ratio, capped
     * at the screen width, and centres it. Example in landscape: on a 2340x1080 screen, a 1280x720
     * stream gives vw = 1080 × 1.777 = 1920, so the surface is 1920x1080 with bars at the sides.
     */
    private void setViewVideoParam() {
        int width;
        int height;
        // In portrait the two screen sizes are swapped, so `width` is always the longer side and
        // `height` the shorter one.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            width = ScreenUtils.getScreenWidth(this);
            height = ScreenUtils.getScreenHeight(this);
        } else {
            width = ScreenUtils.getScreenHeight(this);
            height = ScreenUtils.getScreenWidth(this);
        }

        // A zero stream width or height means no stream size is known yet, and the current layout
        // is left as it is.
        if (frameLayout != null && FlightMaster.width != 0 && FlightMaster.height != 0) {
            float streamWidth = FlightMaster.width;
            float streamHeight = FlightMaster.height;
            float vw = height * (streamWidth / streamHeight);
            // For a stream wider than the screen ratio, the width is clamped while the height
            // stays full. Example: a 2560x1080 stream on that screen gives vw = 2560, which is
            // clamped to 2340.
            if (vw >= width) {
                vw = width;
            }
            // These parameters only take effect if `frameLayout` sits directly inside a
            // `RelativeLayout`.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) vw, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            frameLayout.setLayoutParams(params);

        }
    }

    /**
     * On the first entry after install, shows the guide and sets `FlightMaster.isToGuide`. While
     * that flag is set, `onFlightInfo` skips the remote-control update on `modeController`.
     */
    private void isFirstInstall() {
        if (SPHelper.getInstance().getAppFirstEnterMain()) {
            FlightMaster.isToGuide = true;
            // The first-entry flag is stored as false before the guide is shown, so the guide does
            // not appear again even if the screen is closed during it.
            SPHelper.getInstance().setAppFirstEnterMain(false);
            guideController.setVisibility(View.VISIBLE);
            guideController.setController(this.topController, this.leftController, this.intelligentModelController);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Preview restarts on every resume, using the inherited video surface.
        startPreview(frameLayout);
        // Set before the TF card status and space are queried, so the next SD insert or remove
        // message after resuming shows no toast.
        skipNextCardToast = true;
        TFCardUtils.getStatus();
        TFCardUtils.getSpace();

        WifiDeviceInfoUtils.getInfo();//检测wifi信息

        // `onFlightInfo` and `setPlaneInfo` read these flags. Calibration and remote-control state
        // are only updated while the screen is marked running.
        PhoneConfig.isKernelActivityRunning = true;
        PhoneConfig.isKernelActivityPause = false;

        if (!SPHelper.getInstance().getNoGpsFlightType()) {
            // The location service is only used in GPS mode.
            LocationService.getInstance().reStart();
        }

        onNetworkChanged(PhoneConfig.networkType);
        // The map's resume is forwarded last, after the preview and TF queries.
        mapVideoController.onResume();
    }

    /**
     * In GPS mode, registers a handler for a refused location request and then requests location
     * permission. Once permission is granted, the location service is released and the phone's own
     * location is shown on the map.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!SPHelper.getInstance().getNoGpsFlightType()) {
            PermissionController.getInstance().checkGpsPermission(this, new PermissionController.OnLocationListener() {
                @Override
                public void onLocationRefuse() {
                    // The dialog is built on the UI thread no matter which thread calls back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No dialog is shown while another sync dialog is open or while the
                            // activity is finishing.
                            if (!BaseSyncDialog.isShow && !isFinishing()) {
                                locationDialog = new GeneralDialog(KernelActivity.this, getString(R.string.dialog_location_title), getString(R.string.dialog_location_message), null, getString(R.string.dialog_location_confirm), false, 2, new GeneralDialog.ClickConfirmListener() {
                                    @Override
                                    public void confirm() {
                                        // If starting the location settings screen throws, the
                                        // exception is dropped and nothing else happens.
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The request code 115 is matched in
                                            // `onActivityResult`, which then does the same work as
                                            // a permission grant.
                                            startActivityForResult(intent, 115);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                locationDialog.show();
                            }
                        }
                    });
                }
            });
            PermissionController.getInstance().requestLocationPermission(this, new PermissionController.OnPermissionResultListener() {
                @Override
                public void onPermissionAllAgree() {
                    LocationService.getInstance().release();

                    mapVideoController.showMyLocation();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses the flags set in `onResume`. This stops telemetry from driving calibration and
        // remote-control state while the screen is not in front.
        PhoneConfig.isKernelActivityPause = true;
        PhoneConfig.isKernelActivityRunning = false;
        mapVideoController.onPause();
        // The gravity listener is removed here.
        GravityDetectionController.getInstance().unRegisterListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any recording in progress is stopped when the screen is no longer visible.
        rightController.abnormalStopRecord();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means teardown runs only after the screen stops being a registered
        // event listener.
        EventDispatcher.get().unRegisterEvent(this);
        this.mapVideoController.onDestroy();
        PermissionController.getInstance().stop();
        PhoneConfig.isKernelActivityRunning = false;
        this.tipsView.onDestroy();

        // The flight log is stopped only if it was running.
        if (FlightLogRecorder.getInstance().isStart()) {
            FlightLogRecorder.getInstance().stop();
        }

        tipsController.dismissPermissionDialog();
        this.rightController.disconnect();
        this.rightController.setOnclickEnable(false, true);
        this.emergencyStopView.release();

        this.directController.stop();
        this.rockController.exitMode();
        CalibrationController.getInstance().onDestroy();
        // Open dialogs are dismissed before `super.onDestroy()`. A dialog still showing when its
        // activity is destroyed leaks its window.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        BaseDialog permissionDialog = mapVideoController.getPermission();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Back does nothing while the firmware download dialog is open. If the settings panel is open,
     * Back closes it. Otherwise the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (FwDownloadManager.getInstance().isDialogShowing()) {
            return;
        }
        //拦截Back键，对设置界面进行拦截
        if (settingController.getVisibility() == View.VISIBLE) {
            settingController.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called by `ICamActivity` to start recording, switching the camera out of photo mode first.
     * The listener mirrors start and stop on the right bar and reloads `LocalFileManager` once a
     * file is written.
     */
    @Override
    protected void handDetectRecord() {
        CameraSet.isPhotoMode = false;
        // The activity is looked up through `EventDispatcher` instead of `this`. If that lookup
        // returns null, nothing is recorded.
        KernelActivity mainActivity = EventDispatcher.get().getController(KernelActivity.class);
        if (mainActivity != null) {
            mainActivity.record(new SimpleVideoGraphListener() {
                @Override
                public void onStop(String path, String name) {
                    rightController.stopRecord();
                    LocalFileManager.getInstance().init();
                }

                @Override
                public void onStart() {
                    rightController.startRecord();
                }
            });
        }
    }

    /**
     * Same pattern as `handDetectRecord`, but for a photo. Only the success callback is handled,
     * which updates the right bar and reloads the local files.
     */
    @Override
    protected void handDetectTakePhoto() {
        CameraSet.isPhotoMode = true;
        KernelActivity mainActivity = EventDispatcher.get().getController(KernelActivity.class);
        if (mainActivity != null) {
            mainActivity.takePhoto(new SimplePhotographListener() {
                @Override
                public void onSuccess(String path, String name) {
                    rightController.takePhoto();
                    LocalFileManager.getInstance().init();
                }
            });
        }
    }

    /**
     * Applies one `LG_RECV` frame to every controller. It runs on the UI thread through message
     * 121. The go-home button is hidden on this path, while `setPlaneInfo` shows it.
     */
    public void onFlightInfo(final LG_RECV data) {

        this.intelligentModelController.setStatus(data);

        CalibrationController.getInstance().startLevelCalibration(this, data);
        this.topController.refreshUI(data);
        this.leftController.setUpDown(data.isFlying);
        this.leftController.setIvGoHomeShow(false);

        // Settings page 1 is refreshed only while the settings panel is hidden, so values on
        // screen do not change while it is open. Pages 3 and 5 are refreshed on every frame.
        if (settingController.getVisibility() != View.VISIBLE) {
            settingController.setSetting1Value(LG_DATA.recvData);
        }
        settingController.setSetting5Value(data);
        settingController.setSetting3Value(data);

        // The stop view appears only when flying with the control link down. Flying and not
        // connected gives `VISIBLE`; any other combination gives `GONE`.
        this.emergencyStopView.setVisibility(!data.isFlying || data.CtrlConnected ? View.GONE : View.VISIBLE);

        this.rightController.isLowPowerMode(data.isLowPower);
        this.rightController.revNoGpsData(data);
        this.warnController.errorShow(data);
        // The tips view is started on the first frame. Message 99 calls `onDestroy` on it, and the
        // next frame starts it again here if `isStart` reports false.
        if (!this.tipsView.isStart()) {
            this.tipsView.start();
        }
        this.tipsView.errorShow(data);
        // Skipped while the guide is active and while the screen is not marked running.
        if (!FlightMaster.isToGuide && PhoneConfig.isKernelActivityRunning) {
            this.modeController.setRemoteControl(data.CtrlConnected);
        }
        tipsController.tipsSwitchSpeedModel(data);


    }


    /**
     * Routes every numbered message to the matching controller calls. Codes without a case are
     * ignored. Messages 121 and 151 move their work onto the UI thread themselves, while the other
     * cases act on views directly.
     */
    @Override
    public void onEvent(Message message) {
        switch (message.what) {
            case 97:
                topController.setWifiLevel(BaseApplication.wifiDeviceSignal);
                break;
            // Restarts preview, shows the map button and the map background, and clears
            // `isSendSetData`. This lets the next plane bean send the setting data again.
            case 98:
                startPreview(frameLayout);
                // The camera can take photos and record again, and the map button comes back.
                EventDispatcher.get().sendEvent(146);
                mapVideoController.mapBtnShow(true);
                isSendSetData = false;
                mapVideoController.setBackground(true);
                break;
            // Stops preview and recording, clears the top bar, bottom bar and settings data, and
            // hides the video, rocker, warnings and stop view. It also dismisses open dialogs and
            // resets the mode, tips and flying state.
            case 99:
                stopPreview();
                sdFormatController.setVisibility(View.GONE);
                rightController.abnormalStopRecord();
                rightController.setOnclickEnable(false, true);
                rightController.disconnect();
                topController.refreshUI(null);
                topController.refreshGpsUI(null);
                rockController.setVisibility(View.GONE);
                warnController.setVisibility(View.GONE);
                intelligentModelController.disConnect();
                frameLayout.setVisibility(View.GONE);
                emergencyStopView.setVisibility(View.GONE);
                bottomController.setDisconnectValue();

                Setting5Controller setting5Controller = settingController.getSetting5value();
                if (setting5Controller != null) {
                    setting5Controller.disConnected();
                }
                CalibrationController.getInstance().onDestroy();
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                tipsController.resetEmergencyStop();
                tipsController.dismissPermissionDialog();
                //取消控制界面
                if (actionCancelController.getVisibility() == View.VISIBLE) {
                    actionCancelController.setVisibility(View.GONE);
                    this.leftController.setVisibility(View.VISIBLE);
                }
                mapVideoController.mapBtnShow(false);
                // The mode controller is reset and the tips slide out, so the next connection
                // starts from a clean state.
                this.modeController.reset();
                this.tipsController.transOutLeft();
                this.tipsView.onDestroy();
                // After a disconnect the next SD insert/remove toast is suppressed. skipNextCardToast
                // is set the same way in onResume.
                skipNextCardToast = true;
                FlightGpsCommand.isFlying = false;
                // Reverses `setBackground(true)` from message 98.
                mapVideoController.setBackground(false);
                leftController.remoteConnectedBtnDisable(false);
                rightController.stopCheckTFSpace();
                break;
            case 100:
                //截屏动画
                ScreenShotUtil.getInstance().flashScreen(splashView);
                break;
            // Shows the top, left and right bars together. Message 116 does the same and also
            // turns on the gesture display.
            case 102:
                this.leftController.setVisibility(View.VISIBLE);
                this.topController.setVisibility(View.VISIBLE);
                this.rightController.setVisibility(View.VISIBLE);
                break;
            // The camera-set panel opens only while the settings panel is closed, and message 112
            // checks the reverse. This keeps the two panels from being open at once. The right bar
            // stays visible.
            case 103:
                if (settingController.getVisibility() != View.VISIBLE) {
                    cameraSetController.setVisibility(View.VISIBLE);
                    this.topController.setVisibility(View.INVISIBLE);
                    this.leftController.setVisibility(View.INVISIBLE);
                    this.rightController.setVisibility(View.VISIBLE);
                    cameraSetController.getBaseView().bringToFront();
                }
                break;
            case 104:
                openAlbum();
                break;
            // Settings page 1 is filled from the `LG_DATA.recvData` frame in no-GPS mode, or from
            // `FlightMaster`'s setting bean in GPS mode.
            case 112:
                if (cameraSetController.getVisibility() != View.VISIBLE) {
                    settingController.setVisibility(View.VISIBLE);
                    if (SPHelper.getInstance().getNoGpsFlightType()) {
                        settingController.setSetting1Value(LG_DATA.recvData);
                    } else {
                        settingController.setSetting1Value(FlightMaster.getInstance().getSetBean());
                    }
                    settingController.updateSetting();
                    this.topController.setVisibility(View.INVISIBLE);
                    this.leftController.setVisibility(View.INVISIBLE);
                    // The settings view is raised only when the grid-line stub is visible.
                    if (stubGridLine.getVisibility() == View.VISIBLE) {
                        settingController.getBaseView().bringToFront();
                    }
                    tipsController.transOutLeft();
                }
                break;
            // Restores the bars after the settings panel closes, showing the right bar only in
            // video mode. It then sends the current setting data to the aircraft.
            case 113:
                this.topController.setVisibility(View.VISIBLE);
                this.leftController.setVisibility(View.VISIBLE);
                if (mapVideoController.isVideoMode())
                    this.rightController.setVisibility(View.VISIBLE);
                FlightMaster.cmd().sendSettingData();
                break;
            case 116:
                this.leftController.setVisibility(View.VISIBLE);
                this.topController.setVisibility(View.VISIBLE);
                this.rightController.setVisibility(View.VISIBLE);
                this.topController.showGesture(true);
                break;
            case 117:
                this.topController.showGesture(false);
                break;
            case 118:
                if (intelligentModelController != null) {
                    intelligentModelController.setVisibility(View.VISIBLE);
                }
                break;
            // The payload must be an `LG_RECV`, and it is copied into a final local so the
            // `Runnable` can use it on the UI thread.
            case 121:
                final LG_RECV recv = (LG_RECV) message.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFlightInfo(recv);
                    }
                });
                break;
            // Message 122 is the success path: it stops the format command, hides the format
            // progress, refreshes the card space and shows a success toast. Message 123 does the
            // same without the space refresh and shows a failure toast.
            case 122:
                TFCardUtils.getSpace();
                SendTfFormatUtil.getInstance().startSend(false);
                sdFormatController.setVisibility(View.GONE);
                ToastUtil.showImageLeft(this,
                        getString(R.string.toast_prompt), getString(R.string.toast_sd_format),
                        R.mipmap.icon_toast_prompt_sd);
                break;
            case 123:
                SendTfFormatUtil.getInstance().startSend(false);
                sdFormatController.setVisibility(View.GONE);
                ToastUtil.showImageTop(this,
                        getString(R.string.toast_format_fuilure),
                        R.mipmap.icon_calibration_fail);
                break;
            case 126://接受自动获取的一些设置信息，
                settingController.setSetting1Value((LGGetSettingBean) message.obj);
                break;
            case 127:
                // The bean is stored before it is applied, so a later GPS message can pair with
                // it.
                this.planeBean = (LGPlaneBean) message.obj;
                setPlaneInfo(this.planeBean);
                break;
            case 128://GPS数据
                LGPlaneGpsBean planeGpsBean = (LGPlaneGpsBean) message.obj;
                // `planeBean` may still be null here if no message 127 has arrived yet.
                this.bottomController.setUpdateData(planeGpsBean, this.planeBean);
                float lng = planeGpsBean.getAirplaneLon();
                float lat = planeGpsBean.getAirplaneLat();
                // Position is used only when both coordinates are non-zero. For example, lat 0
                // with lng 114 skips the map marker and the stored coordinates, but the home point
                // below is still set.
                if (lng != 0 && lat != 0) {
                    //设置当前飞行器位置
                    mapVideoController.setUavLatLng(lat, lng, FlightGpsCommand.angle);
                    SPHelper.getInstance().setLongitude(lng);
                    SPHelper.getInstance().setLatitude(lat);
                }
                //Home点
                mapVideoController.setHomePointPos(planeGpsBean.getHomeLat(), planeGpsBean.getHomeLon());
                // Both values are truncated to int, so an altitude of 12.9 becomes 12.
                FlightGpsCommand.verticalHeight = (int) planeGpsBean.getAltitude();
                FlightGpsCommand.heightSpeed = (int) planeGpsBean.getSpeed();
                break;
            case 132:
                setViewVideoParam();
                break;
            // Removing the card hides the format progress, stops the space checks and stops any
            // recording.
            case 133:
                // 拔出SD卡
                if (sdFormatController.getVisibility() == View.VISIBLE) {
                    sdFormatController.setVisibility(View.GONE);
                }
                rightController.stopCheckTFSpace();
                // The `return` leaves `onEvent` entirely, which in 720 resolve mode skips the
                // toast, the flag reset and `abnormalStopRecord`.
                if (FlightMaster.flightResolve.equals(FlightResolve.RESOLVE_720))
                    return;

                // skipNextCardToast and skipCardToastAfterAlbum suppress exactly one SD insert/remove
                // toast after onResume, a disconnect, or opening an album, and are both cleared by
                // that event. Clearing them here means a later pull-out toasts again.
                if (!skipNextCardToast && !skipCardToastAfterAlbum) {
                    ToastUtil.showImageLeft(this,
                            getString(R.string.toast_prompt), getString(R.string.sd_pullout),
                            R.mipmap.icon_toast_prompt_sd);
                } else {
                    skipNextCardToast = false;
                    skipCardToastAfterAlbum = false;
                }
                rightController.abnormalStopRecord();
                break;
            case 134:
                // 插入SD卡
                TFCardUtils.getSpace();
                // In 720 resolve mode the toast is skipped and the suppression flags stay set.
                if (FlightMaster.flightResolve.equals(FlightResolve.RESOLVE_720))
                    return;

                if (!skipNextCardToast && !skipCardToastAfterAlbum) {
                    ToastUtil.showImageLeft(this,
                            getString(R.string.toast_prompt), getString(R.string.sd_insertion),
                            R.mipmap.icon_toast_prompt_sd);
                } else {
                    skipNextCardToast = false;
                    skipCardToastAfterAlbum = false;
                }
                break;
            // Both messages only stop sending the format command.
            case 135:
            case 154: //video无回复格式化
                SendTfFormatUtil.getInstance().startSend(false);
                break;
            // The format prompt appears only when no sync dialog is showing, the format dialog
            // itself is not showing, and the format progress is hidden.
            case 136:
                if (!BaseSyncDialog.isShow && !(formatSdDialog != null && formatSdDialog.isShowing()) && (sdFormatController.getVisibility() != View.VISIBLE)) {
                    if (formatSdDialog == null) {
                        formatSdDialog = new GeneralDialog(this, new GeneralDialog.DialogListener() {
                            @Override
                            public void confirm() {
                                // Confirming sends message 153, which starts the format and shows
                                // its progress.
                                EventDispatcher.get().sendEvent(153);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }
                    formatSdDialog.show();
                }
                break;
            // Applies the same GPS-mode visibility rule used in `initView`, for when the flight
            // type changes while this screen is open.
            case 138:
                mapVideoController.setMapContainerVisibility(!SPHelper.getInstance().getNoGpsFlightType());
                bottomController.setVisibility(!SPHelper.getInstance().getNoGpsFlightType() ? View.VISIBLE : View.GONE);
                break;
            case 139:
                topLeftTipsController.showGpsTip(getString(R.string.toast_gps_tips));
                break;
            case 141:
                rockController.setVisibility(View.GONE);
                break;
            case 142:
                rockController.setVisibility(View.VISIBLE);
                break;
            // The rocker is shown only in remote mode with the video view active. In video mode
            // the surface is also resized.
            case 143:
                rockController.setVisibility(FlightConfig.isRemoteMode && mapVideoController.isVideoMode() ? View.VISIBLE : View.GONE);
                if (mapVideoController.isVideoMode())
                    setViewVideoParam();
                break;
            case 144:
                mapVideoController.mapBtnShow(true);
                this.intelligentModelController.setVisibility(View.GONE);
                break;
            case 146:
                rightController.setOnclickEnable(true, true);
                break;
            case 147://截屏
                // Passes the right bar to the capture animation.
                captureView.capture(rightController);
                break;
            case 148:
                // Requires a known non-zero free space of 200 or less and a card present. For
                // example, 150 triggers the toast and stops recording, while 0 is excluded by the
                // first test.
                if (CameraSet.sdfreespace != 0 && CameraSet.sdfreespace <= 200 && !CameraSet.isNoSdCard) {
                    ToastUtil.toast(this, getString(com.potterhsu.rtsplibrary.R.string.sd_full));
                    rightController.abnormalStopRecord();
                }
                break;
            case 150:
                ToastUtil.toast(this, getString(R.string.dialog_low_battery));
                break;
            // Disables clicks on the right bar, posted to the UI thread.
            case 151:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rightController.setOnclickEnable(false, true);
                    }
                });
                break;
            case 152:
                new SNManager().onSNReceived();
                break;
            // Starts the format command, closes the camera-set panel, restores the top and left
            // bars, and shows the format progress that messages 122 and 123 later hide.
            case 153:
                SendTfFormatUtil.getInstance().startSend(true);
                cameraSetController.setVisibility(View.GONE);
                this.topController.setVisibility(View.VISIBLE);
                this.leftController.setVisibility(View.VISIBLE);
                sdFormatController.setVisibility(View.VISIBLE);

                break;
        }
    }


    /**
     * Hides the action-cancel bar and restores the left bar. The left bar becomes visible unless
     * settings is open, and an open camera-set panel then sets it to `INVISIBLE`. Because that
     * check runs second, it wins.
     */
    private void showLeftController() {
        actionCancelController.setVisibility(View.GONE);
        if (settingController != null && settingController.getVisibility() != View.VISIBLE) {
            leftController.setVisibility(View.VISIBLE);
        }
        if (cameraSetController != null && cameraSetController.getVisibility() == View.VISIBLE) {
            leftController.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing a `ViewStub` for the first time inflates it. The camera-set view is then raised so
     * the grid does not cover it.
     */
    public void setGridLineShow(boolean gridShow) {
        stubGridLine.setVisibility(gridShow ? View.VISIBLE : View.GONE);
        cameraSetController.getBaseView().bringToFront();
    }

    /**
     * Applies one GPS telemetry bean to the same views as `onFlightInfo`, treating `Armed == 2` as
     * flying. It also tracks entry into and exit from `FlyMode` 4. On exit it records the elapsed
     * time and whether the flight was interrupted in `FlightConfig`.
     */
    private void setPlaneInfo(LGPlaneBean data) {
        if (data != null) {
            if (!isSendSetData) {
                isSendSetData = true;
                // Sent only once between clears of `isSendSetData`, which message 98 performs.
                FlightMaster.cmd().initSettingData();
            }

            FlightGpsCommand.angle = data.AttitudeYaw;
            modeController.setRemoteControl(data.RFok == 1);
            DDLog.e("收到remoter 2数据：" + data.toString());
            rightController.isLowPowerMode(data.LowBat != 0);
            rightController.revGpsData(data);
            emergencyStopView.setVisibility(data.Armed == 2 ? View.VISIBLE : View.GONE);
            intelligentModelController.setLG_GpsData(data);
            this.topController.refreshGpsUI(data);
            this.leftController.setUpDown(data.Armed == 2);
            this.leftController.setIvGoHomeShow(true);

            //飞行模式，用于判断取消动作的通知
            FlightGpsCommand.currentMode = data.FlyMode;
            //判断是否处于点飞状态
            FlightGpsCommand.isPointFlightStatus = data.FlyMode == 4;
            //设置动作的控制
            if (data.FlyMode == 2 || data.FlyMode == 3 || data.FlyMode == 4 || data.FlyMode == 1) {
                // `FlyMode` values 1 to 4 replace the left bar with the action-cancel bar, and any
                // other mode restores it through `showLeftController`.
                this.leftController.setVisibility(View.GONE);
                actionCancelController.setVisibility(View.VISIBLE);
            } else {
                showLeftController();
            }

            // Called for every bean with the current mode, whatever the branch above chose.
            actionCancelController.cancelAction(data.FlyMode);


            if (!this.tipsView.isStart()) {
                this.tipsView.start();
            }
            // The emergency stop tip is requested again on every bean while `faststop` is 1.
            if (data.faststop == 1) {
                tipsController.showEmergencyStopTip(this);
            }

            this.tipsView.errorShow(data);
            this.warnController.errorShow(data);


            // `isPointFlying` turns the per-bean mode into edges. The start time and the cancel
            // button are set only on the first bean with mode 4, and the exit branch runs only on
            // the first bean after it.
            if (data.FlyMode == 4) {
                if (!isPointFlying) {
                    isPointFlying = true;
                    mapVideoController.setGoBtnCancelVisible(true);
                    startTime = System.currentTimeMillis();
                }
            } else {
                //前后不同的两个状态触发
                if (isPointFlying) {
                    isPointFlying = false;
                    FlightConfig.isPointFlyFinished = true;
                    mapVideoController.setGoBtnCancelVisible(false);
                    long endTime = System.currentTimeMillis();
                    // The duration is stored only if a start time exists and the clock moved
                    // forward. For example, a start of 10000 and an end of 70000 give 60000 ms.
                    // Otherwise the previous value is kept.
                    if (startTime != 0) {
                        //算出飞行时间
                        if (endTime > startTime) {
                            FlightConfig.flightFlyTime = endTime - startTime;
                        }
                    }

                    // Leaving point flight while returning home, or directly into mode 1, marks
                    // the flight as interrupted.
                    if (data.GoHomeStatu != 0 || data.FlyMode == 1) {
                        FlightConfig.isInterruptFly = true;
                    }

                }

            }

            // 横屏且界面运行时开始GPS校准
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && PhoneConfig.isKernelActivityRunning) {
                CalibrationController.getInstance().startGPSCalibration(this, data);
            }


            tipsController.tipsSwitchSpeedModel(data);
            testController.setSpeed(data.fast_mode);

            // Sends the coordinates held in `FlightConfig` with every bean.
            FlightMaster.cmd().setFollowGps(FlightConfig.gpsLng, FlightConfig.gpsLat);

        }
    }

    /**
     * 打开视频图库或者图片图库
     */
    private void openAlbum() {
        // Nothing opens unless a device is connected. With no SD card, the local gallery opens
        // after storage permission is granted; otherwise the remote media screen opens.
        // `ActivityKeeper` prevents a second copy of either screen.
        if (BaseApplication.isDeviceConnected()) {
            if (CameraSet.isNoSdCard) {
                //本地视频图库
                DDLog.e("加载本地图库");
                PermissionController.getInstance().requestStoragePermission(this, new PermissionController.OnPermissionResultListener() {
                    @Override
                    public void onPermissionAllAgree() {
                        //进入本地视频图片图库
                        if (!ActivityKeeper.getInstance().isActivityRunning(LocalGalleryActivity.class)) {
                            Intent album = new Intent(KernelActivity.this, LocalGalleryActivity.class);
                            startActivity(album);
                            overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                            // Suppresses the next SD insert or remove toast, as explained at
                            // message 133.
                            skipCardToastAfterAlbum = true;
                        }
                    }
                });
            } else {
                //远程图库
                DDLog.e("加载远程图库");
                if (!ActivityKeeper.getInstance().isActivityRunning(RemoteMediaActivity.class)) {
                    Intent album = new Intent(this, RemoteMediaActivity.class);
                    startActivity(album);
                    overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                    skipCardToastAfterAlbum = true;
                }
            }
        }
    }

    /**
     * Handles the return from location settings, requested with code 115, whatever the result
     * code. It closes the dialog, releases the location service and shows the phone's location, as
     * a permission grant does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 115) {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            LocationService.getInstance().release();
            mapVideoController.showMyLocation();
        }
    }

    @Override
    public void onCellularStateChanged(boolean hasNetwork) {

    }

    /**
     * Both network callbacks have empty bodies, so the call in `onResume` currently has no effect.
     */
    @Override
    public void onNetworkChanged(NetworkType networkType) {

    }


}
