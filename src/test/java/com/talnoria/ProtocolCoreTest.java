/*
 * Robolectric unit tests of the frame codecs in LG_DATA, LGControlBean and LGVersionInfoBean, and
 * of CustomTimer. Frames are built or parsed directly, with no drone or socket, so these tests pin
 * the byte positions, the XOR check and the head and tail bytes. LG_DATA keeps sendData and
 * recvData in static fields, so each test replaces what it reads instead of relying on state left
 * by earlier tests.
 */
package com.talnoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talnoria.gps.LGControlBean;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.kernel.utils.CustomTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProtocolCoreTest {

    @Test
    public void noGpsControlFrameCarriesSticksSwitchesAndCheck() {
        // A fresh LG_SEND, so fields set in other tests cannot leak into this frame.
        LG_DATA.sendData = new LG_SEND();
        LG_DATA.sendData.Roll = 200;
        LG_DATA.sendData.Land = 1;
        LG_DATA.sendData.Lock = 1;
        byte[] frame = LG_DATA.getSendBytes();
        // From the asserts: 20 bytes, 0x66 first and 0x99 last, Roll in byte 2 and the check in
        // byte 18.
        assertEquals(20, frame.length);
        assertEquals(0x66, frame[0] & 0xff);
        assertEquals(200, frame[2] & 0xff);
        // With Land = 1 and Lock = 1, byte 6 reads 0x41 and byte 7 reads 2.
        assertEquals(0x41, frame[6] & 0xff);
        assertEquals(2, frame[7]);
        byte check = 0;
        // XOR over bytes 2 through 17, both ends included; the head byte and the check byte itself
        // are left out.
        for (int i = 2; i <= 17; i++) check ^= frame[i];
        assertEquals(check, frame[18]);
        assertEquals(0x99, frame[19] & 0xff);
    }

    /**
     * Builds a REV_LEN-byte status frame holding only the fields the parser reads, sealed with
     * LG_DATA.getCheckCode(frame, 1, 22) and the 0x99 tail.
     */
    static byte[] statusFrame(String sn) {
        byte[] frame = new byte[LG_RECV.REV_LEN];
        frame[0] = 0x66;
        // 37 is read back as Voltage 3.7.
        frame[1] = 37;
        // This byte at 0x80 makes isFlying true.
        frame[2] = (byte) 0x80;
        frame[5] = 90;
        // 101 is read back as version "1.0.1", one digit per place.
        frame[8] = 101;
        byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
        // The SN starts at byte 12; the zero bytes after "P5GO" are trimmed off when parsed.
        System.arraycopy(name, 0, frame, 12, name.length);
        frame[23] = LG_DATA.getCheckCode(frame, 1, 22);
        frame[24] = (byte) 0x99;
        return frame;
    }

    @Test
    public void noGpsStatusFrameFillsRecvAndTrimmedSn() {
        LG_RECV recv = LG_DATA.setRevData(statusFrame("P5GO"));
        assertEquals(3.7, recv.Voltage, 1e-9);
        assertTrue(recv.isFlying);
        assertEquals(90, recv.Yaw);
        assertEquals("1.0.1", recv.getVersionCode());
        assertEquals("P5GO", recv.SN);
        assertEquals('P', recv.SN1);
        // setRevData both returns the parsed object and stores it in LG_DATA.recvData.
        assertEquals(recv, LG_DATA.recvData);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void shortStatusPayloadThrows() {
        // A 22-byte array is shorter than the status layout, and parsing it throws
        // ArrayIndexOutOfBoundsException instead of returning.
        LG_DATA.setRevData(new byte[22]);
    }

    @Test
    public void gpsControlFrameCarriesRockerAndCheck() {
        LGControlBean bean = new LGControlBean();
        bean.rocker1 = 200;
        bean.autoTakeoff = 1;
        byte[] frame = bean.getBytes();
        assertEquals(16, frame.length);
        // A GPS control frame is 16 bytes starting 0x68, 0x01, 12; rocker1 goes in byte 3, and the
        // stick left untouched reads 128 in byte 4.
        assertArrayEquals(new byte[]{0x68, 0x01, 12, (byte) 200, (byte) 128}, java.util.Arrays.copyOf(frame, 5));
        // autoTakeoff = 1 puts 0x20 in byte 10.
        assertEquals(0x20, frame[10]);
        // The check over bytes 1 to 14 goes in the last byte, 15.
        assertEquals(LG_DATA.getCheckCode(frame, 1, 14), frame[15]);
    }

    @Test
    public void versionInfoFormatsPlaneAndVersion() {
        LGVersionInfoBean bean = new LGVersionInfoBean();
        bean.plane1 = 0x1a;
        bean.version = 22;
        // plane1 0x1a is formatted as uppercase hex "1A"; version 22 becomes "0.2.2", its digits
        // filled out to three places.
        assertEquals("1A", bean.getPlane());
        assertEquals("0.2.2", bean.getVersion());
    }

    @Test
    public void customTimerRepeatsUntilStopped() {
        final int[] calls = {0};
        CustomTimer timer = new CustomTimer();
        timer.start(100, new CustomTimer.Callback() {
            @Override
            public void callback() {
                calls[0]++;
            }
        });
        // Idling 350 ms runs the 100 ms timer at 100, 200 and 300 ms, which makes 3 calls.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(3, calls[0]);
        timer.stop();
        // After stop, another 500 ms adds no calls.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, calls[0]);
    }
}
