/*
 * Drives a flight-settings screen that edits a height limit, a distance limit, a beginner-mode
 * switch and the orbit radius, speed and direction. Changes go to the flight controller through
 * FlightMaster.cmd() only while FlightMaster.isFlightCtrlConnected is true. initView binds the
 * views and listeners that the update and handler methods later use, so it must run first. Device
 * state comes in through the two updateData overloads, which copy and clamp values into the
 * height, distance, radius and speed fields and refresh the text, metric and imperial labels and
 * seekbars. User edits flow back out through the seekbar listeners, the keyboard-close and
 * editor-action handlers, the direction buttons and the beginner switch. Each of these calls
 * showDataChangeBanner, which sets the shared FlightConfig.isSettingDataChange flag; dismiss hides
 * the banner and cancels its pending hide.
 */
package com.torrelin.kernel.controllers.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGGetSettingBean;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.R;
import com.torrelin.kernel.controllers.BaseController;
import com.torrelin.kernel.utils.AnimationUtil;
import com.torrelin.kernel.view.CursorEditText;
import com.torrelin.kernel.view.ExpandableView;
import com.torrelin.kernel.view.SeekBarRadiusView;
import com.torrelin.kernel.view.SeekBarSpeedView;
import com.torrelin.kernel.view.SwitchButton;
import com.logan.flight.FlightConfig;

/**
 * 设置页面1
 */
public class Setting1Controller extends BaseController implements View.OnClickListener, SwitchButton.SwitchStateListener {
    private ConstraintLayout constraintLayout;
    private CursorEditText etLimitHeight;
    private CursorEditText etLimitDistance;
    private SwitchButton btnSlide;
    private ImageView ivBack;
    private ImageButton ivLeft;
    private ImageButton ivRight;
    private TextView tvRadius;
    private TextView tvSpeed;
    private TextView tvFlightTips;
    private ConstraintLayout include2View;
    private View line2View;
    private ConstraintLayout include3View;
    private View line3View;
    private ExpandableView expandableView;
    private TextView tvNewModeContext;
    private LinearLayout llDataChange;
    private TextView tvHeightFt;
    private TextView tvDistanceFt;
    private TextView tvRadiusFt;
    private TextView tvSpeedFt;

    /**
     * Set by the global-layout listener when the soft keyboard is judged open. The back button
     * reads it to close the keyboard before it leaves the page.
     */
    private boolean isSoftInputShow = false;
    /**
     * Last committed height and distance limits in metres. onStateChanged restores them when
     * beginner mode is switched off, because beginner mode writes 30 to the fields and the device
     * but never to these two variables.
     */
    private short height = 30;
    private short distance = 30;

    /**
     * Fixed orbit values that beginner mode applies. The radius and speed fields keep the user's
     * own values, which onStateChanged restores when the switch is turned off.
     */
    private final int newRadius = 10;
    private final int newSpeed = 3;
    /**
     * Current orbit radius (m) and speed (m/s). updateData(LGGetSettingBean) clamps them to 10–50
     * and 1–5, the same ranges shown in the tip labels.
     */
    private int radius = 10;
    private int speed = 3;

    /**
     * Runs on each radius seekbar change: it stores the value, sends it when connected, and shows
     * it in metres and feet; e.g. 20 m × 3.2808 ≈ 65.6 ft.
     */
    SeekBarRadiusView.IChangeSeekBarProgressListener seekBarRadiusProgressListener = new SeekBarRadiusView.IChangeSeekBarProgressListener() {
        @Override
        public void ChangeProgress(int progress) {
            radius = progress;
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundRadius(progress);
            }
            tvRadius.setText(progress + "m");
            // 3.28083989501 is feet per metre, used for every metre-to-feet label on this screen.
            tvRadiusFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), progress * 3.28083989501));
            showDataChangeBanner();
        }
    };
    /**
     * Mirrors the radius listener for speed; the label is converted to mph, e.g. 4 m/s ×
     * 2.23693632 ≈ 8.95 mph.
     */
    SeekBarSpeedView.IChangeSeekBarProgressListener seekBarSpeedProgressListener = new SeekBarSpeedView.IChangeSeekBarProgressListener() {
        @Override
        public void ChangeProgress(int progress) {
            speed = progress;
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundSpeed(speed);
            }
            tvSpeed.setText(progress + "m/s");
            tvSpeedFt.setText(String.format(getContext().getString(R.string.units_mph_symbol), progress * 2.23693632));
            showDataChangeBanner();
        }
    };

    private SeekBarRadiusView seekbarRadiusView;
    private SeekBarSpeedView seekbarSpeedView;
    /**
     * Posted 4 seconds after the banner slides in, to slide it back out; dismiss removes it if it
     * is still pending.
     */
    private Runnable hideBannerRunnable = new Runnable() {
        @Override
        public void run() {
            AnimationUtil.transOutTop(llDataChange);
        }
    };

    /**
     * The back listener is stored after the super call; onClick uses it when the keyboard is not
     * showing.
     */
    public Setting1Controller(AppCompatActivity context, ViewStub viewStub, OnBackClickListener onBackClickListener) {
        super(context, viewStub);
        this.onBackClickListener = onBackClickListener;
    }

    private OnBackClickListener onBackClickListener;

    /**
     * Seekbar wrappers are built from the inflated root before the listeners are attached below.
     * The fields receive defaults that apply until an updateData call brings device values.
     */
    @Override
    public void initView(View view) {
        seekbarRadiusView = new SeekBarRadiusView(view);
        seekbarSpeedView = new SeekBarSpeedView(view);
        constraintLayout = view.findViewById(R.id.cl);
        etLimitHeight = view.findViewById(R.id.et_height_value);
        etLimitDistance = view.findViewById(R.id.et_distance_value);
        btnSlide = view.findViewById(R.id.slideBtn);
        ivBack = view.findViewById(R.id.iv_back);
        ivLeft = view.findViewById(R.id.iv_left);
        ivRight = view.findViewById(R.id.iv_right);
        tvRadius = view.findViewById(R.id.tv_radius);
        tvSpeed = view.findViewById(R.id.tv_speed);
        tvFlightTips = view.findViewById(R.id.tv_flight_tips);
        TextView tvHeightTips = view.findViewById(R.id.tv_height_tips);
        TextView tvDistanceTips = view.findViewById(R.id.tv_distance_tips);
        TextView tvRadiusTips = view.findViewById(R.id.tv_radius_tips);
        TextView tvSpeedTips = view.findViewById(R.id.tv_speed_tips);
        llDataChange = view.findViewById(R.id.ll_data_change);
        tvHeightFt = view.findViewById(R.id.tv_height_ft);
        tvDistanceFt = view.findViewById(R.id.tv_distance_ft);
        tvRadiusFt = view.findViewById(R.id.tv_radius_ft);
        tvSpeedFt = view.findViewById(R.id.tv_speed_ft);

        // Tip labels show the allowed ranges. Radius 10–50 and speed 1–5 are literals here and
        // must stay in step with the clamps in updateData(LGGetSettingBean).
        tvHeightTips.setText(String.format(getContext().getString(R.string.sys_basic_height_value), FlightConfig.MIN_HEIGHT, FlightConfig.MAX_HEIGHT));
        tvDistanceTips.setText(String.format(getContext().getString(R.string.sys_basic_distance_value), FlightConfig.MIN_DISTANCE, FlightConfig.MAX_DISTANCE));
        tvRadiusTips.setText(String.format(getContext().getString(R.string.sys_basic_radius), 10, 50));
        tvSpeedTips.setText(String.format(getContext().getString(R.string.sys_basic_speed), 1, 5));

        ivBack.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnSlide.switchStateListener(this);
        seekbarRadiusView.setChangeSeekBarProgressListener(seekBarRadiusProgressListener);
        seekbarSpeedView.setChangeSeekBarProgressListener(seekBarSpeedProgressListener);

        //设置输入限制
        setEditTextListener();

        // Starts both limit fields at 30, the same value that beginner mode applies in
        // onStateChanged.
        etLimitHeight.setText(String.valueOf(30));
        etLimitDistance.setText(String.valueOf(30));

        tvRadius.setText("10m");
        tvSpeed.setText("1m/s");

        include2View = view.findViewById(R.id.include2);
        line2View = view.findViewById(R.id.line2);
        include3View = view.findViewById(R.id.include3);
        line3View = view.findViewById(R.id.line3);
        expandableView = view.findViewById(R.id.expandable_view);
        tvNewModeContext = view.findViewById(R.id.tv_new_mode_context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Returns early only when the page is being hidden and no base view exists. A hidden page
        // with a base view falls through, but the block below only acts on VISIBLE.
        if (visibility != View.VISIBLE && getBaseView() == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            // A true units preference shows the imperial labels next to each metric value; false
            // hides them with GONE so they take no space.
            tvHeightFt.setVisibility(SPHelper.getInstance().getUnitsType() ? View.VISIBLE : View.GONE);
            tvDistanceFt.setVisibility(SPHelper.getInstance().getUnitsType() ? View.VISIBLE : View.GONE);
            tvRadiusFt.setVisibility(SPHelper.getInstance().getUnitsType() ? View.VISIBLE : View.GONE);
            tvSpeedFt.setVisibility(SPHelper.getInstance().getUnitsType() ? View.VISIBLE : View.GONE);
            // Each time the page is shown, the imperial labels are reset to beginner defaults: 30
            // m ≈ 98.4 ft, 10 m ≈ 32.8 ft, 3 m/s ≈ 6.7 mph. Any later updateData call overwrites
            // them.
            tvHeightFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), 30 * 3.28083989501));
            tvDistanceFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), 30 * 3.28083989501));
            tvRadiusFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), newRadius * 3.28083989501));
            tvSpeedFt.setText(String.format(getContext().getString(R.string.units_mph_symbol), newSpeed * 2.23693632));
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateData(LG_RECV recv) {
        if (getBaseView() == null) {
            return;
        }
        include2View.setVisibility(View.GONE);
        line2View.setVisibility(View.GONE);
        include3View.setVisibility(View.GONE);
        line3View.setVisibility(View.GONE);
        expandableView.setVisibility(View.GONE);
        tvNewModeContext.setText(getContext().getString(R.string.new_mode));
        if (recv != null) {
            //新手模式
            btnSlide.setChecked(recv.isNewMode);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateData(LGGetSettingBean bean) {
        if (getBaseView() == null) {
            return;
        }
        include2View.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.VISIBLE);
        include3View.setVisibility(View.VISIBLE);
        line3View.setVisibility(View.VISIBLE);
        expandableView.setVisibility(View.VISIBLE);
        tvNewModeContext.setText(getContext().getString(R.string.sys_basic_beginner_mode_describe));
        boolean isNewMode = bean.upro_mode == 1;
        btnSlide.setChecked(isNewMode);
        //新手模式 Switch
        setEnableClick(!isNewMode);
        //限高
        height = bean.Maxhigh;
        // Only the lower bound is enforced here; a bean height under FlightConfig.MIN_HEIGHT is
        // raised to it before display.
        if (height < FlightConfig.MIN_HEIGHT) {
            height = FlightConfig.MIN_HEIGHT;
        }
        etLimitHeight.setText(String.valueOf(height));
        tvHeightFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), height * 3.28083989501));
        //限距
        distance = bean.Maxdistance;
        if (distance < FlightConfig.MIN_DISTANCE) {
            distance = FlightConfig.MIN_DISTANCE;
        }
        etLimitDistance.setText(String.valueOf(distance));
        tvDistanceFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), distance * 3.28083989501));
        //绕一圈速度
        speed = bean.circlespeed;

        //绕圈方向
        ivLeft.setImageResource(bean.direction == 1 ? R.mipmap.icon_direction_left_select : R.mipmap.icon_direction_left);
        // direction 1 highlights the left arrow; any other value highlights the right. This
        // matches onClick, which sends 1 for left and 0 for right.
        ivRight.setImageResource(bean.direction == 1 ? R.mipmap.icon_direction_right : R.mipmap.icon_direction_right_select);

        //绕圈半径
        radius = bean.circleradius;
        // e.g. a bean radius of 60 becomes 50 and 0 becomes 10, and the seekbar is then moved to
        // the clamped value.
        if (radius < 10) {
            radius = 10;
        } else if (radius > 50) {
            radius = 50;
        }
        tvRadius.setText(radius + "m");
        tvRadiusFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), radius * 3.28083989501));
        seekbarRadiusView.setSeekBarProgress(radius);

        //绕圈速度
        if (speed < 1) {
            // Speed is read from the bean earlier but clamped only here, e.g. 0 becomes 1 and 8
            // becomes 5, before the label and seekbar use it.
            speed = 1;
        } else if (speed > 5) {
            speed = 5;
        }
        tvSpeed.setText(speed + "m/s");
        tvSpeedFt.setText(String.format(getContext().getString(R.string.units_mph_symbol), speed * 2.23693632));
        seekbarSpeedView.setSeekBarProgress(speed);
    }

    /**
     * enable is true when beginner mode is off. The orbit controls also need a current mode
     * other than 3, so they can stay locked while the limit fields are editable.
     */
    private void setEnableClick(boolean enable) {
        // Disabled controls are dimmed to 40% alpha so the locked state is visible.
        etLimitHeight.setEnabled(enable);
        etLimitDistance.setEnabled(enable);
        etLimitHeight.setAlpha(enable ? 1f : 0.4f);
        etLimitDistance.setAlpha(enable ? 1f : 0.4f);

        // 模式 3 下不可调整绕圈参数
        boolean canClick = FlightGpsCommand.currentMode != 3;
        // In mode 3 the direction buttons and seekbars stay disabled even when beginner mode is
        // off, while the limit fields follow enable alone.
        ivRight.setEnabled(enable && canClick);
        ivLeft.setEnabled(enable && canClick);
        ivLeft.setAlpha(enable && canClick ? 1f : 0.4f);
        ivRight.setAlpha(enable && canClick ? 1f : 0.4f);
        seekbarRadiusView.setViewEnable(enable && canClick);
        seekbarSpeedView.setViewEnable(enable && canClick);
    }

    /**
     * 设置输入限制
     */
    private void setEditTextListener() {
        // setRegion takes the maximum first, then the minimum.
        etLimitHeight.setRegion(FlightConfig.MAX_HEIGHT, FlightConfig.MIN_HEIGHT);
        etLimitHeight.setTextWatcher();
        etLimitDistance.setRegion(FlightConfig.MAX_DISTANCE, FlightConfig.MIN_DISTANCE);
        etLimitDistance.setTextWatcher();
        // Commits both limit fields when the soft keyboard closes. Layout changes are watched
        // instead of focus, so closing the keyboard with the system back key also applies the
        // typed values.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取屏幕在窗口中的可见范围
                constraintLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = constraintLayout.getRootView().getHeight();
                // Whatever the visible window frame leaves below its bottom edge is treated as
                // keyboard height. e.g. a 1920 px root gives a 320 px threshold, so a 700 px gap
                // counts as open.
                int heightDifference = screenHeight - rect.bottom;
                // 判断软键盘的状态，通过该视图树获取的屏幕高度和应用可见高度的差值，可以得到键盘的高度
                // 阈值设置为屏幕高度的 1/6
                int thresholdHeight = screenHeight / 6;
                // Commit happens only on the open-to-closed transition that isSoftInputShow
                // tracks, not on every layout pass with the keyboard closed.
                if (heightDifference > thresholdHeight) {
                    // 显示键盘
                    isSoftInputShow = true;
                } else if (isSoftInputShow && heightDifference <= thresholdHeight) {
                    // 隐藏键盘
                    isSoftInputShow = false;
                    //  限高
                    Editable editable = etLimitHeight.getText();
                    // An empty field keeps the previous height, and the field text is rewritten
                    // below to show it. A value below the minimum is raised, e.g. typing 5 stores
                    // and shows FlightConfig.MIN_HEIGHT.
                    if (!TextUtils.isEmpty(editable)) {
                        short limitHeight = Short.parseShort(editable.toString());
                        height = limitHeight;
                        if (limitHeight < FlightConfig.MIN_HEIGHT) {
                            height = FlightConfig.MIN_HEIGHT;
                        }
                    }
                    etLimitHeight.setText(String.valueOf(height));
                    tvHeightFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), height * 3.28083989501));
                    // Without a connection only the local field and labels change; nothing is
                    // queued for later.
                    if (FlightMaster.isFlightCtrlConnected.get()) {
                        FlightMaster.cmd().setLimitHeight(height);
                    }

                    //  限距
                    editable = etLimitDistance.getText();
                    // Same empty-keeps-previous and lower-clamp rules as the height branch,
                    // applied to distance.
                    if (!TextUtils.isEmpty(editable)) {
                        short limitDistance = Short.parseShort(editable.toString());
                        distance = limitDistance;
                        if (distance < FlightConfig.MIN_DISTANCE) {
                            distance = FlightConfig.MIN_DISTANCE;
                        }
                    }
                    etLimitDistance.setText(String.valueOf(distance));
                    tvDistanceFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), distance * 3.28083989501));
                    if (FlightMaster.isFlightCtrlConnected.get()) {
                        FlightMaster.cmd().setLimitDistance(distance);
                    }
                    // One banner request covers both fields, since a single keyboard close commits
                    // them together.
                    showDataChangeBanner();
                }
            }
        });

        // Commits the height when the keyboard action key is pressed, with the same parse, lower
        // clamp and send as the keyboard-close path.
        etLimitHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CharSequence cs = v.getText();
                if (cs != null) {
                    String str = cs.toString();
                    if (!TextUtils.isEmpty(str)) {
                        short limitHeight = Short.parseShort(str);
                        height = limitHeight;
                        if (limitHeight < FlightConfig.MIN_HEIGHT) {
                            height = FlightConfig.MIN_HEIGHT;
                        }
                    }
                    etLimitHeight.setText(String.valueOf(height));
                    if (FlightMaster.isFlightCtrlConnected.get()) {
                        FlightMaster.cmd().setLimitHeight(height);
                    }
                    tvHeightFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), height * 3.28083989501));
                    showDataChangeBanner();
                }
                // Returning false leaves the action unconsumed, so the default IME behaviour still
                // runs. When that closes the keyboard, the layout listener commits both fields
                // again.
                return false;
            }
        });
        // Distance counterpart of the height editor action, with the same empty and minimum
        // handling.
        etLimitDistance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CharSequence cs = v.getText();
                if (cs != null) {
                    String str = cs.toString();
                    if (!TextUtils.isEmpty(str)) {
                        short limitDistance = Short.parseShort(str);
                        distance = limitDistance;
                        if (distance < FlightConfig.MIN_DISTANCE) {
                            distance = FlightConfig.MIN_DISTANCE;
                        }
                    }
                    etLimitDistance.setText(String.valueOf(distance));
                    if (FlightMaster.isFlightCtrlConnected.get()) {
                        FlightMaster.cmd().setLimitDistance(distance);
                    }
                    tvDistanceFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), distance * 3.28083989501));
                    showDataChangeBanner();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back button first dismisses an open keyboard. The resulting layout change commits
        // the fields, and only a second press calls onBack.
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (isSoftInputShow) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                onBackClickListener.onBack();
            }
        } else if (id == R.id.iv_left) {
            // Left selects direction 1 and right selects 0. The icons update even when
            // disconnected, so the display can differ from the device until the next updateData.
            ivLeft.setImageResource(R.mipmap.icon_direction_left_select);
            ivRight.setImageResource(R.mipmap.icon_direction_right);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundDirection(1);
            }
        } else if (id == R.id.iv_right) {
            ivLeft.setImageResource(R.mipmap.icon_direction_left);
            ivRight.setImageResource(R.mipmap.icon_direction_right_select);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundDirection(0);
            }
        }
        // Reached for every handled click, including back.
        showDataChangeBanner();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onStateChanged(boolean onOrOff) {
        // The fields show 30 when on but height and distance keep their values, which is what lets
        // switching off bring them back.
        etLimitHeight.setText(onOrOff ? String.valueOf(30) : String.valueOf(height));
        etLimitDistance.setText(onOrOff ? String.valueOf(30) : String.valueOf(distance));
        if (FlightMaster.isFlightCtrlConnected.get()) {
            // Mode and limits are sent together in one connected block, before the orbit values
            // are sent below.
            FlightMaster.cmd().setNewOpenMode(onOrOff);
            FlightMaster.cmd().setLimitHeight(onOrOff ? 30 : height);
            FlightMaster.cmd().setLimitDistance(onOrOff ? 30 : distance);
        }
        tvHeightFt.setText(onOrOff ? String.format(getContext().getString(R.string.units_ft_symbol), 30 * 3.28083989501) : String.format(getContext().getString(R.string.units_ft_symbol), height * 3.28083989501));
        tvDistanceFt.setText(onOrOff ? String.format(getContext().getString(R.string.units_ft_symbol), 30 * 3.28083989501) : String.format(getContext().getString(R.string.units_ft_symbol), distance * 3.28083989501));
        if (onOrOff) {
            tvRadius.setText("10m");
            tvRadiusFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), newRadius * 3.28083989501));
            seekbarRadiusView.setSeekBarProgress(newRadius);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundRadius(newRadius);
            }
            tvSpeed.setText("3m/s");
            tvSpeedFt.setText(String.format(getContext().getString(R.string.units_mph_symbol), newSpeed * 2.23693632));
            seekbarSpeedView.setSeekBarProgress(newSpeed);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundSpeed(newSpeed);
            }
        } else {
            // Restores the user's radius and speed, which beginner mode leaves untouched in the
            // fields.
            tvRadius.setText(radius + "m");
            tvRadiusFt.setText(String.format(getContext().getString(R.string.units_ft_symbol), radius * 3.28083989501));
            seekbarRadiusView.setSeekBarProgress(radius);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundRadius(radius);
            }
            tvSpeed.setText(speed + "m/s");
            tvSpeedFt.setText(String.format(getContext().getString(R.string.units_mph_symbol), speed * 2.23693632));
            seekbarSpeedView.setSeekBarProgress(speed);
            if (FlightMaster.isFlightCtrlConnected.get()) {
                FlightMaster.cmd().setSurroundSpeed(speed);
            }
        }
        // Direction is always reset to right on a toggle, whichever way the switch moved, and the
        // icons below match that.
        if (FlightMaster.isFlightCtrlConnected.get()) {
            FlightMaster.cmd().setSurroundDirection(0);
        }
        ivLeft.setImageResource(R.mipmap.icon_direction_left);
        ivRight.setImageResource(R.mipmap.icon_direction_right_select);
        // Beginner mode on disables editing; off re-enables it, subject to the mode-3 rule inside
        // setEnableClick.
        setEnableClick(!onOrOff);
        showDataChangeBanner();
    }

    private void showDataChangeBanner() {
        // FlightConfig.isSettingDataChange is a shared flag. Once it is set, the banner does not
        // show again until SettingController clears it on opening or closing the page.
        if (FlightConfig.isSettingDataChange) {
            return;
        }
        // The banner appears only while connected and not flying. These checks run before the flag
        // is set, so a blocked call leaves the banner free to show on a later change.
        if (!FlightMaster.isFlightCtrlConnected.get()) {
            return;
        }
        if (FlightGpsCommand.isFlying) {
            return;
        }
        AnimationUtil.transInTop(llDataChange);
        // The auto-hide is tied to llDataChange, so dismiss can cancel it with removeCallbacks on
        // the same view.
        llDataChange.postDelayed(hideBannerRunnable, 4000);
        FlightConfig.isSettingDataChange = true;
    }

    /**
     * Hides the banner at once and cancels the pending slide-out. The null check allows a call
     * before initView has bound the view.
     */
    public void dismiss() {
        if (llDataChange != null) {
            llDataChange.setVisibility(View.GONE);
            llDataChange.removeCallbacks(hideBannerRunnable);
        }
    }
}
