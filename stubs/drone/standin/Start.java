package standin;

import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start (README): the drone stand-in on the loopback address, then the manifest's launcher
 * activity in Robolectric (the host), used as a person would: choose the model, wait for the
 * drone, go through the guide, enter the device, fly, open the settings and the album. Each
 * screen's visible text is printed. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Activity screen;

    /** Runs the app for a while: its threads answer and the main looper handles what they post. */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void show(String what) {
        StringBuilder out = new StringBuilder();
        collect(screen.getWindow().getDecorView(), out);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + what + "\n  " + out.toString().trim());
    }

    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        run(300);
    }

    private void tap(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        run(500);
    }

    /** A tap anywhere on the guide overlay, or on the view it highlights. */
    private void tapGuide(View at) throws InterruptedException {
        ViewGroup content = screen.findViewById(android.R.id.content);
        int[] where = new int[2];
        if (at != null) at.getLocationInWindow(where);
        long now = SystemClock.uptimeMillis();
        content.getChildAt(content.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, where[0] + 2, where[1] + 2, 0));
        run(600);
    }

    @Test
    public void start() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        Drone drone = new Drone(card);
        drone.takePhoto("IMG_0001.jpg");
        drone.takePhoto("IMG_0002.jpg");
        drone.record("VID_0001", 200000);
        System.out.println("== drone stand-in on 127.0.0.1, its card in " + card);

        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity main = screen;
        show("the start, before the drone answers");

        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        open(choose.intent);
        show("the model choice");
        tap(com.torrelin.potensicfly.R.id.btn_model_pro);
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        open(shadowOf(main).getNextStartedActivity());
        show("opened after the first choice");

        screen = main;
        drone.pointAppHere();
        run(3000);
        show("the drone answers");
        tapGuide(null);
        tapGuide(main.findViewById(com.torrelin.potensicfly.R.id.btn_menu));
        show("the guide opened the menu");
        for (int i = 0; i < 3; i++) tapGuide(null);
        show("after the guide");

        tap(com.torrelin.potensicfly.R.id.btn_enter_device);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        System.out.println("== permissions asked for, the user allows them: " + String.join(", ", asked));
        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        open(shadowOf(main).getNextStartedActivity());
        run(2000);
        show("the flight screen");
        tap(com.torrelin.kernel.R.id.btn_guide_next);
        tap(com.torrelin.kernel.R.id.btn_guide_next);
        tap(com.torrelin.kernel.R.id.btn_guide_next);
        tap(com.torrelin.kernel.R.id.btn_take_off_land);
        run(1000);
        show("after take-off");
        tap(com.torrelin.kernel.R.id.btn_setting);
        show("the settings");
        screen.onBackPressed();
        run(500);
        tap(com.torrelin.kernel.R.id.btn_photo);
        System.out.println("== the phone's media folder: " + String.join(", ", new File(com.valdelix.baselibrary.base.BaseApplication.SAVE_PATH).list()));
        tap(com.torrelin.kernel.R.id.btn_album);
        Activity flight = screen;
        open(shadowOf(flight).getNextStartedActivity());
        run(2000);
        show("the drone's album, photos: " + com.torrelin.kernel.adapter.RemotePhotoAdapter.getData().size() + " cells");
        tap(com.torrelin.kernel.R.id.tv_videos);
        run(1000);
        show("the drone's album, videos: " + com.torrelin.kernel.adapter.RemoteVideoAdapter.getData().size() + " cells");
        screen = flight;
        tap(com.torrelin.kernel.R.id.btn_take_off_land);
        run(1000);
        show("after landing");
        drone.stop();
        run(2500);
        show("the drone is switched off");
    }
}
