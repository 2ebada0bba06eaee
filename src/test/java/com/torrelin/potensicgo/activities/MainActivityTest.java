/*
 * Drives the launcher activity through a whole first session against a Drone playing the no-GPS
 * kind: the model chooser result, the link coming up, the two guide overlays, each menu page, and
 * the permission request before the flight screen. started consumes Robolectric's record of
 * started activities, so each call returns the next start in order. The drone and the controller
 * are fields so that tearDown can shut both down after a passing or a failing run.
 */
package com.torrelin.potensicgo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.potensicfly.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.Drone;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    private ActivityController<MainActivity> controller;



    /** A tap on the guide overlay at this view (or at the top left corner). */
    static void tapGuide(Activity activity, View at) {
        // The guide is taken to be the last child of the content view, so this relies on the
        // overlay being added after the layout. With at null, where stays {0, 0} and the tap lands
        // at (2, 2); otherwise it lands 2 px inside the view's top left corner, in window
        // coordinates. Only an ACTION_UP is sent. The main looper then advances 500 ms, so
        // anything the tap posted within that time runs before the caller checks.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View guide = content.getChildAt(content.getChildCount() - 1);
        int[] where = new int[2];
        if (at != null) at.getLocationInWindow(where);
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, where[0] + 2, where[1] + 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String started(Activity activity) {
        // getNextStartedActivity gives null when nothing was started since the last call, and this
        // line then throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void tearDown() {
        // controller is still null when the test fails before building the activity.
        if (controller != null) controller.pause().stop().destroy();
        drone.stop();
    }

    @Test
    public void mainScreenFromStartToFlightScreen() throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        drone.gps = false;
        // isFlightCtrlConnected is static, so it keeps its value between tests in one JVM. This
        // loop gives it up to 300 × 10 ms = 3 s to read false, so that the first state checked
        // below is the disconnected one.
        for (int i = 0; i < 300 && FlightMaster.isFlightCtrlConnected.get(); i++) Thread.sleep(10);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        final MainActivity activity = controller.get();
        final TextView state = activity.findViewById(R.id.tv_connect_state);
        // DeviceConfig has not been pointed at the drone yet, so the label still shows the
        // disconnected text.
        assertEquals(activity.getString(R.string.plane_disconnecting), state.getText().toString());

        // First entry: the drone model is asked for, and stored.
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        // The test builds DeviceActivity from the same intent MainActivity sent, clicks its
        // own-model button, and hands that activity's result back as if the system had returned
        // it.
        assertEquals(0, choose.intent.getIntExtra("device_type", -1));
        ActivityController<DeviceActivity> chooser = Robolectric.buildActivity(DeviceActivity.class, choose.intent).setup();
        chooser.get().findViewById(R.id.btn_model_self).performClick();
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser.get()).getResultIntent());
        assertEquals("p1self", SPHelper.getInstance().getFlightModel());
        assertEquals(DeviceActivity.class.getName(), started(activity));
        // Pointing the app at the drone only now lets the label change from disconnected to
        // connected while the activity is on screen.
        drone.pointAppHere();

        // Connected once the drone's frames arrive; the product label after its SN.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return state.getText().toString().equals(activity.getString(R.string.plane_connecting))
                        && ((TextView) activity.findViewById(R.id.tv_dreamer)).getText().toString().equals("Dreamer Mini");
            }
        });

        // The guide: a tap anywhere, then the menu button; the menu opens with a second guide.
        tapGuide(activity, null);
        tapGuide(activity, activity.findViewById(R.id.btn_menu));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu).getVisibility());
        for (int i = 0; i < 3; i++) tapGuide(activity, null);

        // The menu opens and closes, and each item opens its page.
        activity.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu).getVisibility());
        // items and pages are parallel arrays: the item at index i must start the page at index i.
        // started consumes each start, so every click is checked on its own.
        int[] items = {R.id.tv_quick_guide, R.id.tv_video_teach, R.id.tv_instructions, R.id.tv_flight_record, R.id.tv_flight_log};
        Class<?>[] pages = {DeviceActivity.class, VideoTeachActivity.class, InstructionActivity.class, FlightRecordActivity.class, AircraftLogActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(pages[i].getName(), started(activity));
        }
        activity.findViewById(R.id.btn_menu_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_menu).getVisibility());

        // Enter: the permissions are asked for, then the flight screen opens.
        activity.findViewById(R.id.btn_enter_device).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Robolectric records the permission request but does not answer it, so the test grants
        // the permissions on the application's shadow and calls onRequestPermissionsResult itself
        // with the recorded request code. The grant array has two entries, one for each permission
        // the test expects in asked.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(KernelActivity.class.getName(), started(activity));
    }
}
