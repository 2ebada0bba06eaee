/*
 * Exercises MediaManager's static recording, photo, mirror and VR calls against a new Drone in
 * each test. Each listener appends a word to calls, so the order of callbacks can be compared as
 * one string. setUp points the app at the drone and waits for the link; tests that need another
 * condition change the drone or PlayInfo first. What the drone receives is polled with Wait, while
 * callbacks posted to the main looper run only when the test idles it.
 */
package com.valdelix.baselibrary.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Drone;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    /**
     * calls is compared through toString, so "[start, stop]" means exactly those two callbacks, in
     * that order.
     */
    private final List<String> calls = new ArrayList<>();

    private final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onError(Throwable error) {
            calls.add("error " + error.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        drone = new Drone(tmp.newFolder("card"));
        drone.pointAppHere();
        // udpDevType is static. Resetting it to 0 makes the wait below see the 2 that this test's
        // drone reports, not a value left over from an earlier test.
        PlayInfo.udpDevType = 0;
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return PlayInfo.udpDevType == 2 && BaseApplication.isDeviceConnected();
            }
        });
    }

    @After
    public void tearDown() {
        drone.stop();
    }



    @Test
    public void localPhotoIsAPictureFile() throws Exception {
        File photo = new File(tmp.getRoot(), "photos/p.jpg");
        // The listener and the file are both checked right after the call, with no wait, so a
        // local photo must be written and reported before takePhoto returns. The test does not
        // create the photos folder.
        MediaManager.takePhoto(null, null, MediaSave.LOCAL, photo.getPath(), new OnPhotographListener() {
            @Override
            public void onSuccess() {
                calls.add("photo");
            }
        });
        assertEquals("[photo]", calls.toString());
        FileInputStream in = new FileInputStream(photo);
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void recordVideoToRecordsLocallyAndOnTheDevice() throws Exception {
        File video = new File(tmp.getRoot(), "v.mp4");
        MediaManager.recordVideoTo(null, true, false, video.getPath(), recordListener);
        // The local file exists as soon as the start call returns. The drone's recording flag
        // turns on only once a record command whose third byte is 1 arrives.
        assertTrue(video.exists());
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return drone.recording;
            }
        });
        MediaManager.recordVideoTo(null, false, false, video.getPath(), recordListener);
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                // Exactly two record commands, the start and then the stop, must reach the drone.
                return !drone.recording && drone.received(BaseApplication.CMD_RECORD).size() == 2;
            }
        });
        assertEquals("[start, stop]", calls.toString());
    }

    @Test
    public void vga2DeviceGetsNoRecordCommand() throws Exception {
        drone.deviceType = PlayInfo.DeviceType.VGA2;
        // The drone's new type reaches PlayInfo only through the app's own polling, so the test
        // waits for it before recording.
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return PlayInfo.deviceType == PlayInfo.DeviceType.VGA2;
            }
        });
        File video = new File(tmp.getRoot(), "g.mp4");
        MediaManager.recordVideoTo(null, true, false, video.getPath(), recordListener);
        MediaManager.recordVideoTo(null, false, false, video.getPath(), recordListener);
        // The 300 ms sleep gives any record command time to reach the drone before the test
        // asserts that none came. The listener still gets start and stop.
        Thread.sleep(300);
        assertEquals("[start, stop]", calls.toString());
        assertTrue(drone.received(BaseApplication.CMD_RECORD).isEmpty());
    }

    @Test
    public void reportErrorStopsTheRecording() {
        File video = new File(tmp.getRoot(), "e.mp4");
        MediaManager.recordVideoWithSave(null, true, false, null, MediaSave.LOCAL, video.getPath(), recordListener);
        MediaManager.reportError(new RuntimeException("stream lost"));
        // Idling runs the callbacks that reportError posts. The error comes after stop, and the
        // partial file is deleted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, stop, error stream lost]", calls.toString());
        assertFalse(video.exists());
    }

    @Test
    public void noDeviceTypeRecordsNothing() {
        // With the drone closed and udpDevType at 0, no device type is known, so the call creates
        // no file and calls no listener.
        drone.stop();
        PlayInfo.udpDevType = 0;
        File video = new File(tmp.getRoot(), "n.mp4");
        MediaManager.recordVideoWithSave(null, true, false, null, MediaSave.LOCAL, video.getPath(), recordListener);
        assertFalse(video.exists());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void triggerRevFlipsMirrorOnceWithinTheDebounce() throws Exception {
        boolean before = PlayInfo.mirror;
        OnRevListener listener = new OnRevListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onEnd() {
                calls.add("end");
            }
        };
        // The second call falls within the debounce, so mirror flips only once. 1.5 s of
        // main-looper time then lets the delayed onEnd run.
        MediaManager.triggerRev(listener);
        MediaManager.triggerRev(listener);
        assertEquals(!before, PlayInfo.mirror);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("[start, end]", calls.toString());
        Wait.waitFor(new Wait.Condition() {
            public boolean met() {
                return drone.mirror == PlayInfo.mirror;
            }
        });
        // The sleep gives a second control command time to arrive before the test counts exactly
        // one.
        Thread.sleep(200);
        assertEquals(1, drone.received(BaseApplication.CMD_CONTROL).size());
    }

    @Test
    public void vrModeAlternates() {
        OnSwitchVRModeListener listener = new OnSwitchVRModeListener() {
            @Override
            public void onOpen() {
                calls.add("open");
            }

            @Override
            public void onClose() {
                calls.add("close");
            }
        };
        MediaManager.toggleVRMode(null, listener);
        MediaManager.toggleVRModeSimple(listener);
        MediaManager.toggleVRMode(null, listener);
        // The VR state is static and its starting value is unknown, so either alternation passes.
        // The first argument shows the actual list on failure.
        assertTrue(calls.toString(), calls.toString().equals("[open, close, open]") || calls.toString().equals("[close, open, close]"));
    }
}
