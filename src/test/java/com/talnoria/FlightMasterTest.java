package com.talnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.SPHelper;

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
    private final List<Message> events = new ArrayList<>();
    private Drone drone;

    @Override
    public void onEvent(Message message) {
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
    public void noGpsDroneStatusThenLoss() throws Exception {
        drone.gps = false;
        drone.pointAppHere();
        LG_RECV recv = (LG_RECV) await(121).obj;
        assertTrue(codes().indexOf(98) < codes().indexOf(121));
        assertTrue(FlightMaster.isFlightCtrlConnected.get());
        assertEquals(3.8, recv.Voltage, 1e-9);
        assertEquals(45, recv.Yaw);
        assertTrue(SPHelper.getInstance().getNoGpsFlightType());
        await(152);
        assertEquals("1700001234", FlightMaster.getInstance().getSN());

        // Beginner mode goes out in the control frame and comes back in the status.
        FlightMaster.cmd().setNewOpenMode(true);
        for (int i = 0; i < 100 && !drone.newMode; i++) Thread.sleep(10);
        events.clear();
        assertTrue(((LG_RECV) await(121).obj).isNewMode);
        FlightMaster.cmd().setNewOpenMode(false);

        drone.stop();
        await(99);
        assertFalse(FlightMaster.isFlightCtrlConnected.get());
    }

    @Test
    public void gpsDroneStatusPositionAndSettings() throws Exception {
        drone.gps = true;
        drone.pointAppHere();
        await(98);
        LGPlaneBean plane = (LGPlaneBean) await(127).obj;
        assertEquals(1180, plane.BatVal);
        assertEquals(22.6f, ((LGPlaneGpsBean) await(128).obj).getAirplaneLat(), 1e-4);
        assertFalse(SPHelper.getInstance().getNoGpsFlightType());

        FlightMaster.cmd().initSettingData();
        assertEquals(30, ((LGGetSettingBean) await(126).obj).Maxhigh);
        events.clear();
        FlightMaster.cmd().setLimitHeight((short) 120);
        FlightMaster.cmd().sendSettingData();
        LGGetSettingBean setting = (LGGetSettingBean) await(126).obj;
        assertEquals(120, setting.Maxhigh);
        assertEquals(setting, FlightMaster.getInstance().getSetBean());

        // Frames with a bad check byte are dropped, so the link is lost.
        drone.corrupt = true;
        events.clear();
        await(99);
        assertFalse(codes().contains(127));
    }
}
