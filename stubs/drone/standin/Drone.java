/*
 * Binds two loopback UDP sockets to port 0, so the system picks free ports, one for the device
 * link and one for the flight link. Each socket is served on its own daemon thread until stop()
 * closes it, which ends the loop through SocketException. pointAppHere must run before the app can
 * connect. Tests set the public volatile fields from their own thread, and the serving threads
 * read them on the next frame. Device-link commands are logged in commands under that list's lock,
 * which received() also takes. The app's address is learned from its last device-link command, so
 * gesture needs one to have arrived. With corrupt set, each flight answer has the low bit of its
 * check byte flipped: the last byte for the GPS kind, and the byte before the end byte for the
 * other kind.
 */
package standin;

import com.fh.lib.PlayInfo;
import com.talnoria.LGDataUtils;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGBase;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.talnoria.gps.LGVersionInfoBean;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.configs.DeviceConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone itself (a device, not rebuilt): on the loopback address it answers the
 * app's device-link commands in BaseApplication's layout, keeps what it was told (recording,
 * mirror) and writes its photos and recordings onto its card, which DroneFtp serves. On its flight
 * port it plays one drone of either kind: it answers each control frame with its status frames
 * (libLGDataUtils' layout for the no-GPS kind, LGDataUtils' for the GPS kind) and reflects what it
 * was told (limits, orbit settings, beginner mode, lock, take-off, land).
 */
public class Drone {
    public final File card;
    public final List<byte[]> commands = new ArrayList<>();
    public volatile int devType = 2;
    /** What it reports itself to be (PlayInfo's device type and id). */
    public volatile PlayInfo.DeviceType deviceType = PlayInfo.DeviceType.UDP_2K_30;
    public volatile int deviceId;
    public volatile int signal = 4;
    public volatile boolean recording;
    public volatile boolean mirror;
    public volatile int resolution = LG_DATA.RESOLUTION_720P;
    /** Its SD card: present, unformatted, free MB, and whether formatting works. */
    public volatile boolean sdCard = true, needsFormat, formatWorks = true;
    public volatile int freeMB = 8000;
    private volatile java.net.SocketAddress app;

    /** Which kind it plays, and whether it spoils its frames' check byte. */
    public volatile boolean gps = true;
    public volatile boolean corrupt;
    /** The no-GPS kind's state (one-key take-off: unlocking takes off), and whether its remote is on. */
    public volatile boolean unlocked, flying, newMode, remote = true;
    public volatile String sn = "1700001234";
    /** The GPS kind's state. */
    public final LGPlaneBean plane = new LGPlaneBean();
    public final LGPlaneGpsBean position = new LGPlaneGpsBean();
    public final LGGetSettingBean setting = new LGGetSettingBean();
    public final LGVersionInfoBean version = new LGVersionInfoBean();

    private final DroneFtp ftp;
    private final DatagramSocket device;
    private final DatagramSocket flight;
    private int photos;

    public Drone(File card) throws Exception {
        this.card = card;
        new File(card, "video").mkdirs();
        new File(card, "picture").mkdirs();
        ftp = new DroneFtp(card);
        device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        flight = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        plane.BatVal = 1180;
        plane.GpsNum = 12;
        plane.RFok = 1;
        position.airplaneLat = position.homeLat = 226_000_000;
        position.airplaneLon = position.homeLon = 1_140_000_000;
        setting.Maxhigh = 30;
        setting.Maxdistance = 30;
        setting.circleradius = 10;
        setting.circlespeed = 3;
        version.plane1 = 0x15;
        version.version = 101;
        version.flightSN = 1234;
        for (final DatagramSocket socket : new DatagramSocket[]{device, flight}) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "drone");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The app's one device-address setting, pointed at this stand-in. */
    public void pointAppHere() {
        DeviceConfig.host = "127.0.0.1";
        DeviceConfig.ftpPort = ftp.getPort();
        DeviceConfig.udpPort = device.getLocalPort();
        DeviceConfig.flightPort = flight.getLocalPort();
    }

    public void stop() {
        device.close();
        flight.close();
        ftp.stop();
    }

    /** Puts a photo on the card, as its camera does. */
    public void takePhoto(String name) throws IOException {
        writeJpeg(new File(card, "picture/" + name));
    }

    /** Puts a recording of this size on the card, with its thumbnail and its ini line. */
    public void record(String name, int size) throws IOException {
        FileOutputStream video = new FileOutputStream(new File(card, "video/" + name + ".mp4"));
        video.write(new byte[size]);
        video.close();
        writeJpeg(new File(card, "video/" + name + ".thm"));
        FileOutputStream ini = new FileOutputStream(new File(card, "video/video_file_information.ini"), true);
        ini.write((name + ".mp4 resolving_power=1280x720;date=2026-12-16;duration=" + size / 100000 + ";format=mp4;\n").getBytes("US-ASCII"));
        ini.close();
    }

    /** Its camera saw a hand gesture: asks the app to record (or take a photo). */
    public void gesture(boolean record) throws IOException {
        byte[] report = {BaseApplication.HEAD, BaseApplication.CMD_GESTURE, (byte) (record ? 2 : 1)};
        device.send(new DatagramPacket(report, report.length, app));
    }

    /** The device-link commands received so far with this code. */
    public List<byte[]> received(byte cmd) {
        List<byte[]> found = new ArrayList<>();
        synchronized (commands) {
            for (byte[] command : commands) {
                if (command[1] == cmd) found.add(command);
            }
        }
        return found;
    }

    private void serve(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] command = Arrays.copyOf(packet.getData(), packet.getLength());
                List<byte[]> answers = new ArrayList<>();
                if (socket == flight) {
                    answers.addAll(fly(command));
                } else if (command.length >= 2 && command[0] == BaseApplication.HEAD) {
                    app = packet.getSocketAddress();
                    synchronized (commands) {
                        commands.add(command);
                    }
                    answers.add(answer(command));
                }
                for (byte[] answer : answers) {
                    if (corrupt && socket == flight) answer[answer.length - (gps ? 1 : 2)] ^= 1;
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] answer(byte[] command) throws IOException {
        switch (command[1]) {
            case BaseApplication.CMD_INFO:
                return new byte[]{BaseApplication.HEAD, command[1], (byte) devType, (byte) signal, (byte) resolution,
                        (byte) deviceType.ordinal(), (byte) deviceId, (byte) (deviceId >> 8), cardState()};
            case BaseApplication.CMD_RECORD:
                if (recording && command[2] == 0) {
                    record("REC_" + System.currentTimeMillis(), 0);
                }
                recording = command[2] == 1;
                return command;
            case BaseApplication.CMD_CONTROL:
                mirror = command[2] == 0x02;
                return command;
            case BaseApplication.CMD_TF_STATUS:
                return new byte[]{BaseApplication.HEAD, command[1], cardState()};
            case BaseApplication.CMD_TF_SPACE:
                return new byte[]{BaseApplication.HEAD, command[1], (byte) freeMB, (byte) (freeMB >> 8), (byte) (freeMB >> 16), (byte) (freeMB >> 24)};
            case BaseApplication.CMD_TF_FORMAT:
                needsFormat &= !formatWorks;
                return new byte[]{BaseApplication.HEAD, command[1], (byte) (formatWorks ? 1 : 0)};
            case BaseApplication.CMD_PHOTO:
                String name = command.length > 3 ? new String(command, 3, command.length - 3, "US-ASCII") : "IMG_" + (++photos) + ".jpg";
                takePhoto(name);
                return new byte[]{BaseApplication.HEAD, command[1], 1};
            default:
                return command;
        }
    }

    private byte cardState() {
        return (byte) (sdCard ? (needsFormat ? 2 : 1) : 0);
    }

    /** The flight link: a control frame of the kind it plays gets its status frames back. */
    private List<byte[]> fly(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (!gps && frame.length >= 20 && frame[0] == LG_DATA.SEND_HEAD) {
            // Control frame layout: see src/main/cpp/LGDataUtils.c.
            int switches = frame[6];
            if ((switches & 0x40) != 0) unlocked = flying = true;
            if ((switches & 0x01) != 0) unlocked = flying = false;
            newMode = frame[10] != 0;
            byte[] status = new byte[LG_RECV.REV_LEN];
            status[0] = LG_DATA.RECV_HEAD;
            status[1] = 38;
            status[2] = (byte) ((remote ? 0x04 : 0) | (unlocked ? 0x40 : 0) | (flying ? 0x80 : 0));
            status[5] = 45;
            status[7] = (byte) (newMode ? 0x04 : 0);
            status[8] = 101;
            byte[] name = sn.getBytes();
            System.arraycopy(name, 0, status, 12, Math.min(11, name.length));
            status[23] = LG_DATA.getCheckCode(status, 1, 22);
            status[24] = (byte) LG_DATA.SEND_END;
            answers.add(status);
        } else if (gps && frame.length >= 4 && frame[0] == LGBase.SEND_HEAD) {
            byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
            if (frame[1] == LGBase.SEND_CTRL) {
                int switches = payload[7];
                if ((switches & 0x10) != 0) plane.Armed = Math.max(plane.Armed, 1);
                if ((switches & 0x20) != 0 && plane.Armed != 0) plane.Armed = 2;
                if ((switches & 0x40) != 0) plane.Armed = 0;
                plane.Takeoff = plane.Armed == 2 ? 1 : 0;
                answers.add(gpsFrame(LGBase.REV_INFO1, LGDataUtils.encode(plane, LGDataUtils.PLANE)));
                answers.add(gpsFrame(LGBase.REV_INFO2, LGDataUtils.encode(position, LGDataUtils.PLANE_GPS)));
                answers.add(gpsFrame(LGBase.REV_VERSION, LGDataUtils.encode(version, LGDataUtils.VERSION)));
            } else if (frame[1] == LGBase.SEND_EXCHANGE_SETTING) {
                LGDataUtils.decode(payload, LGDataUtils.SETTING, setting);
                answers.add(gpsFrame(LGBase.REV_EXCHANGE_SETTING, LGDataUtils.encode(setting, LGDataUtils.SETTING)));
            }
        }
        return answers;
    }

    private static byte[] gpsFrame(byte funCode, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = LGBase.REV_HEAD;
        frame[1] = funCode;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = LG_DATA.getCheckCode(frame, 1, frame.length - 2);
        return frame;
    }

    static void writeJpeg(File file) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
    }
}
