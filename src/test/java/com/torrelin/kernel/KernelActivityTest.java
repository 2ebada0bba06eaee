/*
 * Robolectric end-to-end tests of KernelActivity against a Drone serving a temporary card folder.
 * Each test builds a Drone with or without GPS, calls pointAppHere, and opens the activity at
 * 780x360 dp in landscape. The tests then drive it with real touches on the decor view or with
 * performClick. Results are awaited through Wait.waitFor on view text, on the Drone's own fields,
 * and on static flags in FlightMaster, CameraSet, FlightConfig and BaseApplication. Those flags
 * outlive a test, so tests reset what they read and open() waits for an earlier link to drop.
 * tearDown destroys the activity before it stops the Drone.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.logan.flight.FlightConfig;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.album.LocalGalleryActivity;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.TFCardUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.Drone;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class KernelActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    private ActivityController<KernelActivity> controller;
    private KernelActivity activity;



    /**
     * Casts to TextView, so id must name one; an EditText also qualifies.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Needs an exact string match, checked again and again by Wait.waitFor until it holds or Wait
     * gives up.
     */
    private void waitForText(final int id, final String text) throws InterruptedException {
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return text(id).equals(text);
            }
        });
    }

    /**
     * Stored in the field so tearDown can stop it. newFolder throws if "card" already exists, so
     * only one call per test is possible.
     */
    private Drone drone(boolean gps) throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        drone.gps = gps;
        return drone;
    }

    private void open() throws Exception {
        // The drone is made reachable before the activity is built, and the qualifiers are set
        // before buildActivity so the layout inflates at that size and orientation.
        drone.pointAppHere();
        // A link left from another test is lost first.
        for (int i = 0; i < 300 && FlightMaster.isFlightCtrlConnected.get(); i++) Thread.sleep(10);
        RuntimeEnvironment.setQualifiers("w780dp-h360dp-land");
        controller = Robolectric.buildActivity(KernelActivity.class).setup();
        activity = controller.get();
    }

    /** A finger on the view's centre: the touch goes through the window to what lies there. */
    private void tap(int id) {
        // Idles 100 ms first, so pending layout and posted work have run and the view's position
        // is current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float[] at = centre(activity.findViewById(id));
        // The touch goes to the decor view, so whatever lies on top at that point receives it. A
        // covered button makes the test fail instead of being clicked.
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
    }

    private float[] centre(View view) {
        Rect bounds = bounds(view);
        return new float[]{bounds.exactCenterX(), bounds.exactCenterY()};
    }

    private Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Size comes from getWidth and getHeight, which ignore any scale set on the view.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** No control that shows lies under the row. */
    private void assertCoversNoControl(View row, View view) {
        // Recursion stops at the row itself and at any view that is not VISIBLE, and that view's
        // whole subtree is skipped too.
        if (view == row || view.getVisibility() != View.VISIBLE) return;
        // Fails if a clickable, visible view overlaps the row's rectangle; views that are not
        // clickable may overlap it.
        assertFalse(view.isClickable() && Rect.intersects(bounds(row), bounds(view)));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertCoversNoControl(row, ((ViewGroup) view).getChildAt(i));
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal, and the looper is idled after each touch so
        // handlers run before the next one.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sticks shows the row; a finger on each stick's centre holds it at its top, which the control
     * frame carries, and letting go brings it back to 128. Sticks again hides the row.
     */
    private void flySticks(boolean gps) {
        tap(R.id.btn_rocker);
        View row = activity.findViewById(R.id.rocker_touch_controller);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertCoversNoControl(row, activity.getWindow().getDecorView());
        int[] sticks = {R.id.sb_roll, R.id.sb_pitch, R.id.sb_throttle, R.id.sb_yaw};
        for (int axis = 0; axis < sticks.length; axis++) {
            View stick = activity.findViewById(sticks[axis]);
            float[] at = centre(stick);
            touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
            // The move goes one full stick width to the right of the centre, past the stick's
            // edge, so the value saturates; the check is therefore "above 250" rather than an
            // exact number.
            touch(MotionEvent.ACTION_MOVE, at[0] + stick.getWidth(), at[1]);
            assertTrue(stickInFrame(gps, axis) > 250);
            touch(MotionEvent.ACTION_UP, at[0] + stick.getWidth(), at[1]);
            // Letting go must bring the stick back to 128 before the next axis is tried.
            assertEquals(128, stickInFrame(gps, axis));
        }
        tap(R.id.btn_rocker);
        assertEquals(View.GONE, row.getVisibility());
    }

    private int stickInFrame(boolean gps, int axis) {
        // Axes in the order roll, pitch, throttle, yaw map to bytes 3 to 6 of the GPS control
        // frame and bytes 2 to 5 of the no-GPS frame.
        return gps ? FlightMaster.cmd().control.getBytes()[3 + axis] & 0xFF : LG_DATA.getSendBytes()[2 + axis] & 0xFF;
    }

    @After
    public void tearDown() {
        // controller is null if the test failed before open(); the drone is stopped either way.
        if (controller != null) controller.pause().stop().destroy();
        drone.stop();
    }

    private void sendEvent(int what) {
        // Raises the event as if the app had, then idles so listeners run before the next line.
        EventDispatcher.get().sendEvent(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToasts(final int count) throws InterruptedException {
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Must equal the count exactly, so a count that has already gone past it never
                // matches.
                return ShadowToast.shownToastCount() == count;
            }
        });
    }

    @Test
    public void noGpsDroneFlightScreen() throws Exception {
        drone(false);
        // Marks the first-entry guide as already seen, so no guide overlay covers the controls.
        SPHelper.getInstance().setAppFirstEnterMain(false);
        open();
        waitForText(R.id.tv_battery, "3.8V");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_video).getVisibility());

        // Take off from the left bar.
        activity.findViewById(R.id.btn_take_off_land).performClick();
        // The button's text changes to land once the drone reports that it is flying.
        waitForText(R.id.btn_take_off_land, activity.getString(R.string.land));
        assertTrue(drone.flying);

        // The drone's camera sees a photo gesture: a photo is taken.
        final File media = new File(LocalFileManager.getInstance().getMediaDir());
        drone.gesture(false);
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                String[] names = media.list();
                // Only the first name is checked, which relies on the media folder holding nothing
                // but the new photo.
                return names != null && names.length > 0 && names[0].startsWith("IMG_");
            }
        });

        // The format prompt formats the card.
        int toasts = ShadowToast.shownToastCount();
        // Event 136 is raised directly to bring up the format prompt, and its confirm button must
        // send CMD_TF_FORMAT.
        sendEvent(136);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitForToasts(toasts + 1);
        // The Drone records what it received, so a non-empty list proves the format command left
        // the app.
        assertFalse(drone.received(BaseApplication.CMD_TF_FORMAT).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.view_sd_format).getVisibility());

        // With a card the album button opens the drone's album.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // The album button chooses its target from CameraSet.isNoSdCard, so the test waits
                // for the card to be reported first.
                return !CameraSet.isNoSdCard;
            }
        });
        activity.findViewById(R.id.btn_album).performClick();
        assertEquals(RemoteMediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without one, the phone's album.
        drone.sdCard = false;
        // The card is pulled and then asked about explicitly, so the next status reply reports no
        // card.
        TFCardUtils.getStatus();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return CameraSet.isNoSdCard;
            }
        });
        activity.findViewById(R.id.btn_album).performClick();
        assertEquals(LocalGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back closes the settings before it leaves the screen.
        tap(R.id.btn_setting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl).getVisibility());
        // With settings open, back only closes them: the activity keeps running and the top
        // controls return.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_controller).getVisibility());

        // Losing the drone resets the screen.
        drone.stop();
        // Losing the drone shows -- for battery, hides the video, sets Wi-Fi level 0 and disables
        // Photo.
        waitForText(R.id.tv_battery, "--");
        assertEquals(View.GONE, activity.findViewById(R.id.view_video).getVisibility());
        waitForText(R.id.tv_wifi, activity.getString(R.string.wifi_level, 0));
        assertFalse(activity.findViewById(R.id.btn_photo).isEnabled());

        // It comes back: Photo, Record and the map button with it.
        drone = new Drone(tmp.newFolder("card2"));
        drone.gps = false;
        drone.pointAppHere();
        waitForText(R.id.tv_battery, "3.8V");
        assertTrue(activity.findViewById(R.id.btn_photo).isEnabled() && activity.findViewById(R.id.btn_record).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_map_switch).getVisibility());
        // With nothing open on top, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noGpsDroneWithNoRemoteFliesWithTheScreenSticks() throws Exception {
        // With remote false, the Sticks button is awaited first because it is not shown right
        // away.
        drone(false).remote = false;
        SPHelper.getInstance().setAppFirstEnterMain(false);
        open();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return activity.findViewById(R.id.btn_rocker).getVisibility() == View.VISIBLE;
            }
        });
        flySticks(false);
    }

    @Test
    public void gpsDroneStatusMapAndSettings() throws Exception {
        // The drone will report Maxhigh 80, and RFok 0 leaves no remote, so the screen sticks
        // appear. The first-entry flag keeps its default here, so the guide shows.
        drone(true).setting.Maxhigh = 80;
        drone.plane.RFok = 0;
        open();
        waitForText(R.id.tv_gps, "GPS 12");
        // The first-entry guide: Next lies under the finger at each step.
        tap(R.id.btn_guide_next);
        assertEquals(activity.getString(R.string.guide_left), text(R.id.tv_guide_text));
        tap(R.id.btn_guide_next);
        assertEquals(activity.getString(R.string.guide_intelligent), text(R.id.tv_guide_text));
        tap(R.id.btn_guide_next);
        assertEquals(View.GONE, activity.findViewById(R.id.view_photo_guide).getVisibility());

        // The map fills the screen, and its button takes the finger back to the video.
        View map = activity.findViewById(R.id.map_video_controller);
        // The small map width is the layout dimension; full screen is any width larger than it.
        int small = activity.getResources().getDimensionPixelSize(R.dimen.map_width);
        tap(R.id.btn_map_switch);
        assertTrue(map.getLayoutParams().width > small);
        tap(R.id.btn_map_switch);
        assertEquals(small, map.getLayoutParams().width);
        // With no remote, the screen sticks fly it.
        flySticks(true);
        // The drone's position is kept as its last known one.
        final android.content.SharedPreferences settings = activity.getSharedPreferences("settings", 0);
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Waits for a non-zero value, since 0 is what getFloat returns when nothing has
                // been stored yet.
                return settings.getFloat("plane_lat", 0) != 0;
            }
        });
        assertEquals(22.6f, settings.getFloat("plane_lat", 0), 1e-4);
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // getSetBean stays null until the drone's settings have arrived.
                return FlightMaster.getInstance().getSetBean() != null && FlightMaster.getInstance().getSetBean().Maxhigh == 80;
            }
        });

        // Settings page 1 shows the drone's limits; closing it sends the edited ones. Closed with its
        // own arrow and opened again, it shows no change banner until something changes.
        tap(R.id.btn_setting);
        tap(R.id.iv_back);
        tap(R.id.btn_setting);
        // After closing and reopening with no edit, the change banner must still be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_data_change).getVisibility());
        assertEquals("80", text(R.id.et_height_value));
        EditText height = activity.findViewById(R.id.et_height_value);
        height.setText("100");
        // IME_ACTION_DONE commits the edit, and that is what makes the banner show.
        height.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_data_change).getVisibility());
        // Back from settings sends the edited limits; the drone's field changes first, and the app
        // sees the value only in the next frame.
        activity.onBackPressed();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return drone.setting.Maxhigh == 100;
            }
        });
        // The drone's answer reaches the app a frame later.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return FlightMaster.getInstance().getSetBean().Maxhigh == 100;
            }
        });
    }

    @Test
    public void heightClampsAndBeginnerModeLocks() throws Exception {
        drone(true);
        open();
        waitForText(R.id.tv_gps, "GPS 12");
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return FlightMaster.getInstance().getSetBean() != null;
            }
        });
        activity.findViewById(R.id.btn_setting).performClick();
        EditText height = activity.findViewById(R.id.et_height_value);
        height.setText("5");
        // 5 is raised to MIN_HEIGHT only on Done, while 999 below is capped to MAX_HEIGHT as soon
        // as it is set, with no Done.
        height.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(String.valueOf(FlightConfig.MIN_HEIGHT), text(R.id.et_height_value));
        height.setText("999");
        assertEquals(String.valueOf(FlightConfig.MAX_HEIGHT), text(R.id.et_height_value));

        // Beginner mode forces height 30 and disables the height field and iv_left.
        activity.findViewById(R.id.slideBtn).performClick();
        assertEquals("30", text(R.id.et_height_value));
        assertFalse(height.isEnabled());
        assertFalse(activity.findViewById(R.id.iv_left).isEnabled());
        activity.onBackPressed();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // After back, the drone must hold upro_mode 1, Maxhigh 30 and Maxdistance 30.
                return drone.setting.upro_mode == 1 && drone.setting.Maxhigh == 30 && drone.setting.Maxdistance == 30;
            }
        });
    }

    @Test
    public void pointFlightIsTimedFromEntryToExit() throws Exception {
        // These static flags are cleared first, since an earlier test may have left them set.
        FlightConfig.isPointFlyFinished = false;
        FlightConfig.isInterruptFly = false;
        drone(true);
        open();
        waitForText(R.id.tv_gps, "GPS 12");
        // FlyMode 4 from the drone shows the cancel button; setting it back to 0 later ends the
        // point flight.
        drone.plane.FlyMode = 4;
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return activity.findViewById(R.id.btn_go_cancel).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(FlightConfig.isPointFlyFinished);
        // The 300 ms sleep gives the lower bound that flightFlyTime is checked against below.
        Thread.sleep(300);
        drone.plane.FlyMode = 0;
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return FlightConfig.isPointFlyFinished;
            }
        });
        assertTrue(FlightConfig.flightFlyTime >= 300);
        // Ending through a FlyMode change does not count as an interruption.
        assertFalse(FlightConfig.isInterruptFly);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_go_cancel).getVisibility());
    }

    @Test
    public void firstCardEventAfterResumeIsSilent() throws Exception {
        // The drone's VGA resolution has to show up as FlightMaster.flightResolve before the
        // screen is opened.
        drone(false).resolution = com.talnoria.LG_DATA.RESOLUTION_VGA;
        drone.pointAppHere();
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return BaseApplication.isDeviceConnected() && !CameraSet.isNoSdCard
                        && FlightMaster.flightResolve == FlightResolve.RESOLVE_VGA;
            }
        });
        // Lets the replies from connecting settle first, so they are not taken for the reply to
        // the status asked on resume.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        open();
        // The card status asked for on resume comes back with no toast.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // cardStatusAsked goes back to false once the reply to the resume request has been
                // handled.
                return !BaseApplication.cardStatusAsked;
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // That asked-for reply produced no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // A card pulled while the screen is open is noticed.
        drone.sdCard = false;
        waitForToasts(1);
    }
}
