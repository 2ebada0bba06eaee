/*
 * Drives the main screen's device panel: it binds the views, redraws the connection badge when
 * certain events arrive, runs a slide-down menu whose entries open other activities, and shows the
 * first-run guides. setBtnEnableClick is the one switch that shows or hides the menu and overlay
 * and makes the entries clickable. The open and close listeners share the isAnimating flag to drop
 * taps while a slide is running. startGuide may ask for the drone model with
 * startActivityForResult. That result reaches onActivityResult only if the host activity passes it
 * on. The four-argument onRemoved guide callback opens or closes the menu, and when it opens the
 * menu it chains a second three-page guide.
 */
package com.torrelin.potensicgo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.guide.NewbieGuide;
import com.torrelin.baselib.guide.core.Controller;
import com.torrelin.baselib.guide.listener.OnGuideChangedListener;
import com.torrelin.baselib.guide.listener.OnLayoutInflatedListener;
import com.torrelin.baselib.guide.model.GuidePage;
import com.torrelin.baselib.guide.model.RelativeGuide;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.kernel.controllers.BaseController;
import com.torrelin.kernel.controllers.PermissionController;
import com.torrelin.kernel.services.LocationService;
import com.torrelin.kernel.utils.AnimationUtil;
import com.torrelin.kernel.utils.SNManager;
import com.torrelin.potensicfly.R;
import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 主界面：‘设备’按钮相关控制器
 **/
public class MainDeviceController extends BaseController implements View.OnClickListener, OnGuideChangedListener, View.OnTouchListener {

    /**
     * Bound in initView and null until it runs; setConnectUI checks only tvDeviceState and
     * btnEnterDevice before drawing.
     */
    private Button btnEnterDevice;
    private TextView tvDeviceState;
    private ImageButton btnMenu;
    private ImageButton btnMenuClose;
    private ConstraintLayout layoutMenu;
    private TextView tvQuickGuide;
    private TextView tvVideoTeach;
    private TextView tvInstructions;
    private TextView tvFlightRecord;
    private TextView tvFlightLog;
    private TextView tvDreamer;
    private View viewBlank;
    private ConstraintLayout layoutDevice;

    public final int REQUEST_FW_DOWNLOAD_CODE = 101;
    /**
     * Passed to startActivityForResult in toChooseFlightType and matched in onActivityResult; any
     * other request code is ignored there.
     */
    public final int REQUEST_DEVICE_CHOOSE = 102;

    /**
     * Written only by the four-argument onRemoved. While it is false, a tap on the blank overlay
     * leaves the menu open. It starts true, so the overlay closes the menu by default.
     */
    private boolean isTopMenuDismiss = true;
    /**
     * Set and cleared by the listeners on the menu button and close button. The overlay path and
     * onRemoved slide the menu without touching it.
     */
    private boolean isAnimating = false;
    /**
     * Last connection state drawn by setConnectUI. It starts false, so a first call that also
     * finds the device disconnected returns early and keeps the layout's default artwork. onTouch
     * reads it to pick the pressed image.
     */
    private boolean isConnected = false;
    /**
     * Held as the concrete activity so onEvent can check isFinishing before redrawing.
     */
    private AppCompatActivity activity;

    public MainDeviceController(AppCompatActivity activity, View controllerView) {
        super(activity, controllerView);
        this.activity = activity;
    }

    @Override
    public void initView(View controllerView) {
        // btnEnterDevice gets both listeners. onTouch returns false, so the click still reaches
        // onClick after the touch artwork changes.
        btnEnterDevice = controllerView.findViewById(R.id.btn_enter_device);
        btnEnterDevice.setOnClickListener(this);
        btnEnterDevice.setOnTouchListener(this);
        tvDeviceState = controllerView.findViewById(R.id.tv_connect_state);
        btnMenu = controllerView.findViewById(R.id.btn_menu);
        btnMenuClose = controllerView.findViewById(R.id.btn_menu_close);
        layoutMenu = controllerView.findViewById(R.id.layout_menu);
        tvQuickGuide = controllerView.findViewById(R.id.tv_quick_guide);
        tvQuickGuide.setOnClickListener(this);
        tvVideoTeach = controllerView.findViewById(R.id.tv_video_teach);
        tvVideoTeach.setOnClickListener(this);
        tvInstructions = controllerView.findViewById(R.id.tv_instructions);
        tvInstructions.setOnClickListener(this);
        tvFlightRecord = controllerView.findViewById(R.id.tv_flight_record);
        tvFlightRecord.setOnClickListener(this);
        tvFlightLog = controllerView.findViewById(R.id.tv_flight_log);
        tvFlightLog.setOnClickListener(this);
        // tvDreamer gets no click listener; only onEvent relabels it.
        tvDreamer = controllerView.findViewById(R.id.tv_dreamer);


        btnMenu.setOnClickListener(this);
        btnMenuClose.setOnClickListener(this);
        viewBlank = controllerView.findViewById(R.id.view_blank);
        viewBlank.setOnClickListener(this);
        layoutDevice = controllerView.findViewById(R.id.layout_device);
    }

    /**
     * Called with true only when a slide-in animation ends, and with false when a slide-out starts
     * or from hideMenu. btnMenu is never disabled, so it is isAnimating that blocks taps on it
     * during a slide.
     */
    private void setBtnEnableClick(boolean enable) {
        tvVideoTeach.setClickable(enable);
        tvInstructions.setClickable(enable);
        tvFlightRecord.setClickable(enable);
        tvFlightLog.setClickable(enable);
        btnMenuClose.setClickable(enable);
        tvQuickGuide.setClickable(enable);

        viewBlank.setVisibility(enable ? View.VISIBLE : View.GONE);
        layoutMenu.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE collapses the menu, with no animation, so the panel does not come back with
        // the menu open. INVISIBLE leaves the menu as it was.
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            hideMenu();
        }
    }

    /**
     * 新手引导
     */
    public void startGuide() {
        // The first-entry flag is cleared before the guide is built, so the guide is shown at most
        // once even if it is dismissed early.
        if (SPHelper.getInstance().getFirstEnterMain()) {
            SPHelper.getInstance().setFirstEnterMain(false);
            // First page dims the whole screen and closes on any tap. Second page highlights
            // btnMenu with its hint to the left; it cannot be closed by tapping elsewhere, but the
            // highlight accepts clicks.
            NewbieGuide.with((Activity) getContext())
                    .setOnGuideChangedListener(this)
                    .addGuidePage(GuidePage.newInstance()
                            .setEnterAnimation(AnimationUtil.enterAnimation())
                            .setExitAnimation(AnimationUtil.exitAnimation())
                            .setEverywhereCancelable(true)
                            //是否能点击，是否能点击穿透
                            .setShowCanClick(false, false)
                            .setBackgroundColor(getContext().getResources().getColor(R.color.color_guide_bg))
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(btnMenu, new RelativeGuide(R.layout.guide_view_main2, Gravity.LEFT))
                            .setEnterAnimation(AnimationUtil.enterAnimation())
                            .setExitAnimation(AnimationUtil.exitAnimation())
                            .setEverywhereCancelable(false)
                            //是否能点击，是否能点击穿透
                            .setShowCanClick(true, false)
                            .setBackgroundColor(getContext().getResources().getColor(R.color.color_guide_bg))
                    )
                    .show(false);
        }
        // Until a drone model is chosen, each entry asks for it.
        if (SPHelper.getInstance().getFlightModel() == null) {
            toChooseFlightType();
        }
    }

    public void setConnectUI() {
        // Counts as connected only when both the application's device flag and FlightMaster's
        // flight-controller flag are true. For example, device connected but controller not gives
        // false.
        boolean connected = BaseApplication.isDeviceConnected() && FlightMaster.isFlightCtrlConnected.get();
        // Skips redrawing when the state has not changed, so repeated events cost nothing.
        if (connected == isConnected) {
            return;
        }
        // Stored before the null checks, so a call made before initView records the new state
        // without drawing it. A later call with the same state then returns at the check above.
        isConnected = connected;
        if (tvDeviceState == null) {
            return;
        }
        if (btnEnterDevice == null) {
            return;
        }

        if (isConnected) {
            btnEnterDevice.setBackgroundResource(R.mipmap.img_btn_main_device_enter_device_selected);
            tvDeviceState.setText(getContext().getString(R.string.plane_connecting));
            tvDeviceState.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.mipmap.img_icon_connect_state_connected), null, null, null);
            tvDeviceState.setTextColor(getContext().getResources().getColor(com.torrelin.kernel.R.color.color_login_blue));
            // layoutDevice is not null-checked like the two views above, so this relies on
            // initView having bound it.
            layoutDevice.setBackgroundResource(R.mipmap.img_bg_main_device_connected);
        } else {
            btnEnterDevice.setBackgroundResource(R.mipmap.img_btn_main_device_enter_device_normal);
            tvDeviceState.setText(getContext().getString(R.string.plane_disconnecting));
            tvDeviceState.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.mipmap.img_icon_connect_state_disconnect), null, null, null);
            tvDeviceState.setTextColor(getContext().getResources().getColor(com.torrelin.kernel.R.color.seekbar_bg));
            layoutDevice.setBackgroundResource(R.mipmap.img_bg_main_device);
        }
    }

    private void hideMenu() {
        // Hides the menu at once with no animation and does not change isAnimating.
        setBtnEnableClick(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_device:
                hideMenu();
                // The menu is hidden before the permission check. Only onPermissionAllAgree is
                // overridden here, so nothing starts unless every permission is granted.
                PermissionController.getInstance().check((Activity) getContext(), new PermissionController.OnPermissionResultListener() {
                    @Override
                    public void onPermissionAllAgree() {
                        // Local file storage is initialised before the next activity opens.
                        // Location tracking starts only when the no-GPS flight-type flag is false.
                        LocalFileManager.getInstance().init();
                        if (!SPHelper.getInstance().getNoGpsFlightType()) {
                            LocationService.getInstance().init();
                        }
                        getContext().startActivity(new Intent(getContext(), KernelActivity.class));
                    }
                });

                break;
            case R.id.tv_flight_log:
                // The flight log asks only for storage permission, while the device entry runs the
                // full check.
                PermissionController.getInstance().requestStoragePermission((Activity) getContext(), new PermissionController.OnPermissionResultListener() {
                    @Override
                    public void onPermissionAllAgree() {
                        Intent intent = new Intent(getContext(), AircraftLogActivity.class);
                        getContext().startActivity(intent);
                    }
                });

                break;
            case R.id.tv_flight_record:
                // This declaration lives in the switch's shared scope, so the cases below reuse
                // intent without declaring it again.
                Intent intent = new Intent(getContext(), FlightRecordActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.tv_instructions:
                intent = new Intent(getContext(), InstructionActivity.class);
                intent.putExtra(InstructionActivity.REQUEST_CODE, 1);
                getContext().startActivity(intent);
                break;
            case R.id.tv_quick_guide:
                intent = new Intent(getContext(), DeviceActivity.class);
                // Same target and extra value as toTeach.
                intent.putExtra("device_type", 2);
                getContext().startActivity(intent);
                break;
            case R.id.tv_video_teach:
                intent = new Intent(getContext(), VideoTeachActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.btn_menu:
                // isAnimating is set in onAnimationStart and cleared in onAnimationEnd; taps
                // during a slide are dropped so two animations never run on layoutMenu at once.
                if (isAnimating) {
                    return;
                }
                // The overlay is shown at once below, but the entries become clickable only when
                // the slide ends.
                AnimationUtil.transInTop(layoutMenu, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Menu items become clickable only once the slide-in has finished; this
                        // also keeps layoutMenu and the overlay visible afterwards.
                        setBtnEnableClick(true);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                viewBlank.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_menu_close:
                if (isAnimating) {
                    return;
                }
                // Entries are disabled as soon as the slide-out starts, so a tap during the
                // animation cannot open anything.
                AnimationUtil.transOutTop(layoutMenu, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setBtnEnableClick(false);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                viewBlank.setVisibility(View.GONE);
                break;
            case R.id.view_blank:
                if (isAnimating) {
                    return;
                }
                // This slide-out never sets isAnimating, so a menu-button tap during it is not
                // blocked.
                if (isTopMenuDismiss) {
                    viewBlank.setVisibility(View.GONE);
                    AnimationUtil.transOutTop(layoutMenu, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setBtnEnableClick(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return carrying data is used. A null data does
        // nothing.
        if (requestCode == REQUEST_DEVICE_CHOOSE) {
            if (data != null) {
                // A missing extra reads as 0 and selects "p1pro". A value other than 0 or 1 leaves
                // the saved model unchanged.
                int deviceType = data.getIntExtra("device_type", 0);
                try {
                    data.getStringExtra("device_name");
                } catch (Exception e) {
                }
                // Checked before the model is saved, so the tutorial opens only the first time a
                // model is chosen. For example, on a fresh install the model is null, the user
                // picks 1, toTeach runs, then "p1self" is stored; a later pick skips the tutorial.
                if (SPHelper.getInstance().getFlightModel() == null) {
                    toTeach();
                }
                switch (deviceType) {
                    case 1:
                        SPHelper.getInstance().setFlightModel("p1self");
                        break;
                    case 0:
                        SPHelper.getInstance().setFlightModel("p1pro");
                        break;
                }
            }
        }
    }

    @Override
    public void onEvent(Message msg) {
        super.onEvent(msg);
        switch (msg.what) {
            // Product class names in the first list relabel tvDreamer one way and those in the
            // second list the other. A null or unlisted class leaves the label as it was.
            case 152:
                new SNManager().onSNReceived();
                String cls = SPHelper.getInstance().getProductClass();
                DDLog.e("device", "收到通知：" + cls);
                if (cls != null) {
                    switch (cls) {
                        case "SiMaD10Go720P":
                        case "SiMaP4Go":
                        case "SiMaP4Go1080P":
                        case "NuoWeiP4GPSGo1080P":
                        case "NuoWeiP4GPSGo2.7K":
                            tvDreamer.setText("Falcon");
                            break;
                        case "P5GPSGo1080P":
                        case "P5GPSGo2.7K":
                        case "P5GO":
                        case "P5Go1080P":
                            tvDreamer.setText("Dreamer Mini");
                            break;
                    }
                }
                break;
            // connection state related events
            case 99:
            case 121:
            case 127:
                // Skips the redraw while the activity is finishing, so views of a closing screen
                // are not touched.
                if (!activity.isFinishing()) {
                    setConnectUI();
                }
                break;
        }
    }

    @Override
    public void onShowed(Controller controller) {

    }

    @Override
    public void onRemoved(Controller controller) {

    }

    @Override
    public void onRemoved(Controller controller, boolean isMenuShowing, boolean needAnimation, boolean isTopMenuDismiss) {
        // Stored before the needAnimation check, so a removal without animation still changes how
        // later overlay taps behave.
        this.isTopMenuDismiss = isTopMenuDismiss;
        if (!needAnimation) {
            return;
        }
        // A showing menu is closed. Otherwise it is opened and the item guide is scheduled.
        if (isMenuShowing) {
            AnimationUtil.transOutTop(layoutMenu, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setBtnEnableClick(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            viewBlank.setVisibility(View.GONE);
        } else {
            // As with the menu button, entries become clickable only when this slide-in ends.
            // Unlike that path, isAnimating is not set.
            AnimationUtil.transInTop(layoutMenu, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setBtnEnableClick(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewBlank.setVisibility(View.VISIBLE);
            // Posted 400 ms later through a Handler on the calling thread's looper. Setting this
            // controller as the listener again means removing this guide calls back into
            // onRemoved.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Three pages highlight video teach, instructions and quick guide in that
                    // order. Each page fills its tv_view with its own hint string when the layout
                    // is inflated.
                    NewbieGuide.with((Activity) getContext())
                            .setOnGuideChangedListener(MainDeviceController.this)
                            .addGuidePage(GuidePage.newInstance()
                                    .addHighLight(tvVideoTeach, new RelativeGuide(R.layout.guide_view_main1, Gravity.BOTTOM, 0, 0, 0, 0, 0))
                                    .setEnterAnimation(AnimationUtil.enterAnimation())
                                    .setExitAnimation(AnimationUtil.exitAnimation())
                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                        @Override
                                        public void onLayoutInflated(View view, Controller controller) {
                                            ((TextView) (view.findViewById(R.id.tv_view))).setText(getContext().getResources().getString(R.string.guide_drop_down_menu1));
                                        }
                                    })
                                    .setEverywhereCancelable(true)
                                    //是否能点击，是否能点击穿透
                                    .setShowCanClick(false, true)
                                    .setBackgroundColor(getContext().getResources().getColor(R.color.color_guide_bg))
                            )
                            .addGuidePage(GuidePage.newInstance()
                                    .addHighLight(tvInstructions, new RelativeGuide(R.layout.guide_view_main1, Gravity.BOTTOM, 0, 0, 0, 0, 0))
                                    .setEnterAnimation(AnimationUtil.enterAnimation())
                                    .setExitAnimation(AnimationUtil.exitAnimation())
                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                        @Override
                                        public void onLayoutInflated(View view, Controller controller) {
                                            ((TextView) (view.findViewById(R.id.tv_view))).setText(getContext().getResources().getString(R.string.guide_drop_down_menu2));
                                        }
                                    })
                                    .setEverywhereCancelable(true)
                                    //是否能点击，是否能点击穿透
                                    .setShowCanClick(true, true)
                                    .setBackgroundColor(getContext().getResources().getColor(R.color.color_guide_bg))
                            )
                            .addGuidePage(GuidePage.newInstance()
                                    .addHighLight(tvQuickGuide, new RelativeGuide(R.layout.guide_view_main1, Gravity.BOTTOM, 0, 0, 0, 0, 0))
                                    .setEnterAnimation(AnimationUtil.enterAnimation())
                                    .setExitAnimation(AnimationUtil.exitAnimation())
                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                        @Override
                                        public void onLayoutInflated(View view, Controller controller) {
                                            ((TextView) (view.findViewById(R.id.tv_view))).setText(getContext().getString(R.string.guide_drop_down_menu3));
                                        }
                                    })
                                    .setEverywhereCancelable(true)
                                    //是否能点击，是否能点击穿透
                                    .setShowCanClick(true, true)
                                    .setBackgroundColor(getContext().getResources().getColor(R.color.color_guide_bg))
                            )
                            .show(true);
                }
            }, 400);
        }
    }

    /**
     * device_type 0 opens the model picker, and its result comes back under REQUEST_DEVICE_CHOOSE.
     */
    private void toChooseFlightType() {
        Intent intent = new Intent(getContext(), DeviceActivity.class);
        intent.putExtra("device_type", 0);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_DEVICE_CHOOSE);
        ((Activity) getContext()).overridePendingTransition(R.anim.trans_in_top, R.anim.alpha_out_top);
    }

    /**
     * Started without a request code, so it returns nothing to onActivityResult.
     */
    private void toTeach() {
        Intent intent = new Intent(getContext(), DeviceActivity.class);
        intent.putExtra("device_type", 2);
        getContext().startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btn_enter_device:
                if (isConnected) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            btnEnterDevice.setBackgroundResource(R.mipmap.img_btn_main_device_enter_device_selected);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            btnEnterDevice.setBackgroundResource(R.mipmap.img_btn_main_device_enter_device_selected_press);
                            break;
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so normal handling still delivers the
        // click.
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
