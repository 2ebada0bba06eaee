/*
 * A Robolectric test that registers itself for app events, starts a Drone over a temporary card
 * folder, and checks how FlightMaster handles frames with a bad check byte. onEvent copies each
 * event, and await idles the main looper until a given code shows up. The wait in setUp and the
 * drone.stop in tearDown keep one test's link from carrying into the next.
 */
package com.talnoria;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.torrelin.baselib.listener.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Drone;

@RunWith(RobolectricTestRunner.class)
public class FlightMasterTest implements EventDispatcher.OnEventListener {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * New entries are added when the main looper is idled, which await does before each scan.
     */
    private final List<Message> events = new ArrayList<>();
    private Drone drone;

    @Override
    public void onEvent(Message message) {
        // Only what and obj are copied, because the dispatched Message can be recycled and reused
        // once delivery ends.
        Message copy = new Message();
        copy.what = message.what;
        copy.obj = message.obj;
        events.add(copy);
    }

    @Before
    public void setUp() throws Exception {
        EventDispatcher.get().registerEvent(this);
        drone = new Drone(tmp.newFolder("card"));
        // A link left from another test is lost first.
        for (int i = 0; i < 300 && FlightMaster.isFlightCtrlConnected.get(); i++) Thread.sleep(10);
    }

    @After
    public void tearDown() {
        EventDispatcher.get().unRegisterEvent(this);
        drone.stop();
    }

    /** Runs the main looper until an event with this code has come, and gives the newest one. */
    private Message await(int what) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 seconds, before it fails and lists every code seen.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Scans from the end so the newest match is returned; older events stay in the list.
            for (int j = events.size() - 1; j >= 0; j--) {
                if (events.get(j).what == what) return events.get(j);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + what + " in " + codes());
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (Message m : events) codes.add(m.what);
        return codes;
    }

    @Test
    public void framesWithABadCheckByteAreNotPosted() throws Exception {
        drone.gps = true;
        drone.pointAppHere();
        // Event 127 must have been seen once, while frames are still good, so its later absence is
        // meaningful.
        await(127);
        // Frames with a bad check byte are dropped, so the link is lost.
        drone.corrupt = true;
        // The pause and idle flush events already on their way, and clear drops them, so any 127
        // after this would have come from a corrupted frame.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        // After event 99, no 127 may appear and the link flag must be down.
        await(99);
        assertFalse(codes().contains(127));
        assertFalse(FlightMaster.isFlightCtrlConnected.get());
    }
}
