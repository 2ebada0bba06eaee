/*
 * Runs one daemon thread that owns a UDP socket and alternates between sending and a receive with
 * a 20 ms timeout, so sending continues even when the plane is silent. Received datagrams are
 * validated, classified as non-GPS or GPS, decoded, and published through EventDispatcher.
 * Connection state lives in isFlightCtrlConnected and lastFrame. The aircraft type is persisted
 * through SPHelper so framesToSend knows which control frame to build. Outgoing content comes from
 * the shared FlightGpsCommand returned by cmd().
 */
package com.talnoria;

import android.os.Message;

import com.talnoria.gps.LGBase;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.utils.FlightLogRecorder;
import com.valdelix.baselibrary.configs.DeviceConfig;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 飞控连接（UDP，DeviceConfig.host:flightPort）：每 100 ms 发送当前的控制帧（无 GPS 飞机为
 * LG_DATA.getSendBytes()，GPS 飞机为 cmd().control 和待发的其它帧），接收飞机的帧并发出事件：
 * 98 开始收到帧，99 1.5 秒没有帧，121 LG_RECV（无 GPS），127 LGPlaneBean，128 LGPlaneGpsBean，
 * 126 LGGetSettingBean，152 连接后收到 SN 或 SN 改变，138 飞机类型（有无 GPS）改变。校验错误的帧丢弃。
 */
public class FlightMaster {
    /** 视频流的宽高，0 为未知 */
    public static volatile int width, height;
    /** 新手引导进行中 */
    public static volatile boolean isToGuide;
    public static volatile FlightResolve flightResolve = FlightResolve.RESOLVE_VGA;
    public static final AtomicBoolean isFlightCtrlConnected = new AtomicBoolean(false);

    private static final FlightMaster instance = new FlightMaster();
    private final FlightGpsCommand command = new FlightGpsCommand();
    private volatile LGGetSettingBean setBean;
    private volatile String sn;
    private boolean started;
    private long lastFrame;

    public static FlightMaster getInstance() {
        return instance;
    }

    public static FlightGpsCommand cmd() {
        return instance.command;
    }

    /** GPS 飞机最后回传的设置 */
    public LGGetSettingBean getSetBean() {
        return setBean;
    }

    /** 飞机的 SN，未收到时为 null */
    public String getSN() {
        return sn;
    }

    /**
     * 启动飞控连接的线程，只启动一次
     */
    public synchronized void start() {
        // Together with synchronized, this flag ensures only one socket and thread ever exist;
        // nothing stops or restarts the link afterwards.
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                link();
            }
        }, "flight-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void link() {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            // The short timeout lets one thread both send and receive: receive blocks at most 20
            // ms before the loop returns to the send check.
            socket.setSoTimeout(20);
        } catch (IOException e) {
            LogUtils.e("flight link failed: " + e);
            return;
        }
        byte[] buffer = new byte[512];
        long lastSend = 0;
        while (true) {
            // A round is due once 100 ms have passed; lastSend starting at 0 makes the first round
            // immediate, and a failed send is only logged.
            if (System.currentTimeMillis() - lastSend >= 100) {
                lastSend = System.currentTimeMillis();
                for (byte[] frame : framesToSend()) {
                    try {
                        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(DeviceConfig.host), DeviceConfig.flightPort));
                    } catch (IOException e) {
                        LogUtils.e("flight send failed: " + e);
                    }
                }
            }
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                onFrame(Arrays.copyOf(packet.getData(), packet.getLength()));
            } catch (SocketTimeoutException e) {
                // 继续发送
            } catch (IOException e) {
                LogUtils.e("flight receive failed: " + e);
            }
            // getAndSet makes the disconnect fire once: after 1500 ms without a valid frame the
            // flag flips to false and 99 is sent, and later loops see false and skip this.
            if (System.currentTimeMillis() - lastFrame > 1500 && isFlightCtrlConnected.getAndSet(false)) {
                // 下次连接的可能是另一架飞机，SN 重新通知
                sn = null;
                EventDispatcher.get().sendEvent(99);
            }
        }
    }

    /**
     * 未连接时两种控制帧都发送，由飞机的回传决定类型
     */
    private List<byte[]> framesToSend() {
        // Before any valid frame, connected is false, so both control frames go out, and pending
        // frames go out only if the stored type is GPS. Once connected, only the stored type's
        // frame is sent. Pending is always drained, so frames queued while the type is non-GPS are
        // thrown away.
        List<byte[]> frames = new ArrayList<>();
        boolean noGps = SPHelper.getInstance().getNoGpsFlightType();
        boolean connected = isFlightCtrlConnected.get();
        if (noGps || !connected) {
            frames.add(LG_DATA.getSendBytes());
        }
        if (!noGps || !connected) {
            frames.add(command.control.getBytes());
        }
        byte[] frame;
        while ((frame = command.pending.poll()) != null) {
            if (!noGps) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /**
     * 解析飞机的一帧并发出事件，无效的帧丢弃
     */
    private void onFrame(byte[] frame) {
        int length = frame.length;
        // Non-GPS frame check: exact length, header byte, end byte, and a check code computed from
        // byte 1 onward that must match the second-to-last byte.
        if (length == LG_RECV.REV_LEN && frame[0] == LG_DATA.RECV_HEAD && (frame[length - 1] & 0xff) == LG_DATA.SEND_END
                && LG_DATA.getCheckCode(frame, 1, length - 3) == frame[length - 2]) {
            // The type is settled before onValidFrame, so on the first frame a 138 event comes
            // before the 98 connect event.
            setKind(true);
            onValidFrame();
            LG_RECV recv = LG_DATA.setRevData(frame);
            FlightGpsCommand.isFlying = recv.isFlying;
            FlightLogRecorder.getInstance().record(recv.isFlying, recv);
            post(121, recv);
            setSN(recv.SN);
            return;
        }
        // GPS frame layout: header, function code, unsigned payload length, payload, and a
        // trailing check code. The total must equal the payload length plus 4, so a 12-byte
        // payload needs a 16-byte datagram.
        if (length < 4 || frame[0] != LGBase.REV_HEAD || (frame[2] & 0xff) + 4 != length
                || LG_DATA.getCheckCode(frame, 1, length - 2) != frame[length - 1]) {
            return;
        }
        setKind(false);
        onValidFrame();
        byte[] payload = Arrays.copyOfRange(frame, 3, length - 1);
        switch (frame[1]) {
            case LGBase.REV_INFO1:
                LGPlaneBean plane = LGDataUtils.decode(payload, LGDataUtils.PLANE, new LGPlaneBean());
                FlightGpsCommand.isFlying = plane.Armed == 2;
                FlightLogRecorder.getInstance().record(FlightGpsCommand.isFlying, plane);
                post(127, plane);
                break;
            case LGBase.REV_INFO2:
                post(128, LGDataUtils.decode(payload, LGDataUtils.PLANE_GPS, new LGPlaneGpsBean()));
                break;
            case LGBase.REV_EXCHANGE_SETTING:
                // Decoded twice: into a fresh bean kept as setBean and published as 126, and into
                // command.setting so the next sendSettingData starts from the plane's values,
                // replacing unsent local edits.
                setBean = LGDataUtils.decode(payload, LGDataUtils.SETTING, new LGGetSettingBean());
                LGDataUtils.decode(payload, LGDataUtils.SETTING, command.setting);
                post(126, setBean);
                break;
            case LGBase.REV_VERSION:
                LGVersionInfoBean version = LGDataUtils.decode(payload, LGDataUtils.VERSION, new LGVersionInfoBean());
                setSN(version.getPlane() + version.flightSN);
                break;
        }
    }

    private void onValidFrame() {
        lastFrame = System.currentTimeMillis();
        // Sends 98 only on the false-to-true transition, so a steady stream of frames gives one
        // connect event.
        if (!isFlightCtrlConnected.getAndSet(true)) {
            EventDispatcher.get().sendEvent(98);
        }
    }

    private void setKind(boolean noGps) {
        // The persisted type outlives this connection and decides what framesToSend builds; 138
        // fires only on an actual change.
        if (SPHelper.getInstance().getNoGpsFlightType() != noGps) {
            SPHelper.getInstance().setNoGpsFlightType(noGps);
            EventDispatcher.get().sendEvent(138);
        }
    }

    private void setSN(String newSN) {
        // Null, empty and repeated SNs are ignored; because the link clears sn on disconnect, the
        // same plane reconnecting fires 152 again.
        if (newSN != null && !newSN.isEmpty() && !newSN.equals(sn)) {
            sn = newSN;
            EventDispatcher.get().sendEvent(152);
        }
    }

    private static void post(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        EventDispatcher.get().sendEvent(message);
    }
}
