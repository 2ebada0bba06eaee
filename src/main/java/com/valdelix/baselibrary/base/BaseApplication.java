/*
 * Application singleton that sets up shared paths and keeps a UDP link to the camera module. A
 * daemon thread polls for device info every second and parses the replies. It updates static state
 * in PlayInfo, FlightMaster and CameraSet and announces changes through EventDispatcher. Outgoing
 * frames are queued on a single-thread executor so callers never block on the network. Whether the
 * device counts as connected depends only on the time of the last valid reply.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;

import com.fh.lib.PlayInfo;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.ActivityKeeper;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.listener.EventDispatcher;
import com.valdelix.ICamActivity;
import com.valdelix.baselibrary.configs.DeviceConfig;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用：设置 PhoneConfig.applicationContext 和保存路径，持有设备（相机模块）连接。
 * <p>
 * 设备连接走 UDP（DeviceConfig.host:udpPort），手机发 [HEAD, 命令, 数据...]，设备回复 [HEAD, 命令, 数据...]：
 * <pre>
 * 0x01 录像      数据 [1 开始 / 0 停止]，回复相同
 * 0x02 控制      sendData(true, 数据) 的数据，例如镜像 0x02 开 / 0x01 关，回复相同
 * 0x03 远程拍照  数据 [连续 1/0, 文件名 ASCII（空则由设备命名）]，回复 [1 成功 / 0 失败]
 * 0x04 设备信息  无数据，回复 [udpDevType, Wi-Fi 信号 0-4, 分辨率 LG_DATA.RESOLUTION_*, PlayInfo.DeviceType 序号,
 *               deviceId（2 字节小端）, SD 卡状态（同 0x05）]；每秒发送一次，
 *               3 秒内有回复即为已连接，否则 Wi-Fi 信号为 0（97）、SD 卡未知；分辨率改变时发出 132
 * 0x05 SD 卡状态  无数据，回复 [0 无卡 / 1 有卡 / 2 需要格式化]；拔出 133，插入 134，需要格式化 136。
 *               问过（TFCardUtils.getStatus）之后的下一个状态总是发出，其它只在变化时发出
 * 0x06 SD 卡空间  无数据，回复剩余 MB（4 字节小端）；发出 148
 * 0x07 格式化 SD 卡  无数据，回复 [1 成功 / 0 失败]；发出 122 / 123
 * 0x08 手势（设备发出）  [1 拍照 / 2 录像]，交给显示画面的 ICamActivity
 * </pre>
 */
public class BaseApplication extends Application {
    public static final byte HEAD = (byte) 0xA5;
    public static final byte CMD_RECORD = 0x01;
    public static final byte CMD_CONTROL = 0x02;
    public static final byte CMD_PHOTO = 0x03;
    public static final byte CMD_INFO = 0x04;
    public static final byte CMD_TF_STATUS = 0x05;
    public static final byte CMD_TF_SPACE = 0x06;
    public static final byte CMD_TF_FORMAT = 0x07;
    public static final byte CMD_GESTURE = 0x08;

    /**
     * Last reported signal; reset to 0 when replies stop.
     */
    public static volatile int wifiDeviceSignal;
    public static String SAVE_PATH;
    /** TFCardUtils.getStatus 问过，下一个 SD 卡状态没有变化也发出 */
    public static volatile boolean cardStatusAsked;

    /**
     * Also guards the link thread's loop: once it points to another instance, that thread exits.
     */
    private static BaseApplication instance;
    /**
     * Any frame that starts with HEAD refreshes it; 0 means nothing has been heard yet.
     */
    private static volatile long lastAnswerTime;
    private DatagramSocket socket;
    /**
     * A single thread keeps frames in call order and keeps network I/O off the caller's thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PhoneConfig.applicationContext = this;
        SAVE_PATH = new File(getExternalFilesDir(null), "media").getAbsolutePath();
        // Reset so a new instance starts out disconnected.
        lastAnswerTime = 0;
        registerActivityLifecycleCallbacks(ActivityKeeper.getInstance());
        startDeviceLink();
        FlightMaster.getInstance().start();
    }

    public static boolean isDeviceConnected() {
        // Example: a reply 2500 ms ago counts as connected, but one 3000 ms ago does not.
        return System.currentTimeMillis() - lastAnswerTime < 3000;
    }

    /**
     * @param isCommand true 时 data 作为控制命令（0x02）发送，false 时按原样发送
     */
    public void sendData(boolean isCommand, byte[] data) {
        if (isCommand) {
            send(CMD_CONTROL, data);
        } else {
            send(data);
        }
    }

    public void wifiStartRecord() {
        send(CMD_RECORD, new byte[]{1});
    }

    public void wifiStopRecord() {
        send(CMD_RECORD, new byte[]{0});
    }

    /**
     * 设备把当前画面拍到卡上
     */
    public void remotePhoto(boolean streaming, String fileName) {
        // The name is encoded as ASCII; null gives an empty name.
        byte[] name = fileName == null ? new byte[0] : fileName.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[name.length + 1];
        // Example: streaming with "a.jpg" sends HEAD, 0x03, 1, then the five name bytes.
        data[0] = (byte) (streaming ? 1 : 0);
        System.arraycopy(name, 0, data, 1, name.length);
        send(CMD_PHOTO, data);
    }

    public void send(byte cmd, byte[] data) {
        // The frame is HEAD, the command, then the data unchanged, with no length or checksum.
        byte[] frame = new byte[data.length + 2];
        frame[0] = HEAD;
        frame[1] = cmd;
        System.arraycopy(data, 0, frame, 2, data.length);
        send(frame);
    }

    private void send(final byte[] frame) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host is resolved on every send, and failures are only logged.
                    socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(DeviceConfig.host), DeviceConfig.udpPort));
                } catch (IOException e) {
                    LogUtils.e("device send failed: " + e);
                }
            }
        });
    }

    /**
     * 接收设备的回复，每秒询问一次设备信息；新的 BaseApplication 创建后旧的线程退出
     */
    private void startDeviceLink() {
        try {
            socket = new DatagramSocket();
            // The half-second receive timeout wakes the loop to send the next poll and check for
            // disconnect even when the device is silent.
            socket.setSoTimeout(500);
        } catch (IOException e) {
            LogUtils.e("device link failed: " + e);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                long lastAsk = 0;
                // Exits once getInstance no longer returns this application, and the socket then
                // closes.
                while (instance == BaseApplication.this) {
                    if (System.currentTimeMillis() - lastAsk >= 1000) {
                        lastAsk = System.currentTimeMillis();
                        // Polls at most once a second; with 500 ms timeouts the real gap is 1 to
                        // 1.5 s.
                        send(CMD_INFO, new byte[0]);
                    }
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        // Only the received length is parsed, since the buffer is reused.
                        onAnswer(packet.getData(), packet.getLength());
                    } catch (SocketTimeoutException e) {
                        // 继续询问
                    } catch (IOException e) {
                        LogUtils.e("device receive failed: " + e);
                    }
                    // Zeroing the signal here makes the 97 event fire only on the first pass after
                    // replies stop.
                    if (wifiDeviceSignal != 0 && !isDeviceConnected()) {
                        wifiDeviceSignal = 0;
                        // The card is treated as absent while disconnected.
                        CameraSet.isNoSdCard = true;
                        EventDispatcher.get().sendEvent(97);
                    }
                }
                socket.close();
            }
        }, "device-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void onAnswer(byte[] data, int length) {
        // Drops frames shorter than two bytes or without HEAD; these do not count as replies.
        if (length < 2 || data[0] != HEAD) {
            return;
        }
        lastAnswerTime = System.currentTimeMillis();
        // Each branch checks the minimum length for its fields; short frames still refresh
        // lastAnswerTime but change nothing else.
        if (data[1] == CMD_INFO && length >= 9) {
            PlayInfo.udpDevType = data[2];
            PlayInfo.deviceType = PlayInfo.DeviceType.values()[data[5]];
            // Two bytes in little-endian order; for example, 0x34 then 0x12 gives 0x1234.
            PlayInfo.deviceId = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
            wifiDeviceSignal = data[3];
            // 97 fires on every info reply, not only on change.
            EventDispatcher.get().sendEvent(97);
            // Any value other than 720p is treated as VGA.
            FlightResolve resolve = data[4] == LG_DATA.RESOLUTION_720P ? FlightResolve.RESOLVE_720 : FlightResolve.RESOLVE_VGA;
            // A width of 0 means no size has been applied yet, so the first reply always sets the
            // size and sends 132.
            if (resolve != FlightMaster.flightResolve || FlightMaster.width == 0) {
                FlightMaster.flightResolve = resolve;
                FlightMaster.width = resolve == FlightResolve.RESOLVE_720 ? 1280 : 640;
                FlightMaster.height = resolve == FlightResolve.RESOLVE_720 ? 720 : 480;
                EventDispatcher.get().sendEvent(132);
            }
            onCardStatus(data[8]);
        } else if (data[1] == CMD_TF_STATUS && length >= 3) {
            onCardStatus(data[2]);
        } else if (data[1] == CMD_TF_SPACE && length >= 6) {
            // Example: bytes 00 04 00 00 give 1024 MB.
            CameraSet.sdfreespace = ByteBuffer.wrap(data, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            EventDispatcher.get().sendEvent(148);
        } else if (data[1] == CMD_TF_FORMAT && length >= 3) {
            EventDispatcher.get().sendEvent(data[2] == 1 ? 122 : 123);
        } else if (data[1] == CMD_GESTURE && length >= 3) {
            // The gesture goes to the ICamActivity registered as a controller, on its UI thread;
            // with none registered, it is dropped.
            final ICamActivity activity = EventDispatcher.get().getController(ICamActivity.class);
            // Any value other than 2 is treated as a photo.
            final boolean isRecord = data[2] == 2;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onHandGesture(isRecord);
                    }
                });
            }
        }
    }

    private void onCardStatus(byte status) {
        boolean noCard = status == 0;
        // Fires when card presence changes, or once after a status request even with no change.
        if (cardStatusAsked || noCard != CameraSet.isNoSdCard) {
            cardStatusAsked = false;
            CameraSet.isNoSdCard = noCard;
            EventDispatcher.get().sendEvent(noCard ? 133 : 134);
            // Needs-format counts as present, so 134 is followed by 136.
            if (status == 2) {
                EventDispatcher.get().sendEvent(136);
            }
        }
    }
}
