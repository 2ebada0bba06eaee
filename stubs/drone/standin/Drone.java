package standin;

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
 * mirror) and writes its photos and recordings onto its card, which DroneFtp serves.
 */
public class Drone {
    public final File card;
    public final List<byte[]> commands = new ArrayList<>();
    public volatile int devType = 2;
    public volatile int signal = 4;
    public volatile boolean recording;
    public volatile boolean mirror;

    private final DroneFtp ftp;
    private final DatagramSocket device;
    private int photos;

    public Drone(File card) throws Exception {
        this.card = card;
        new File(card, "video").mkdirs();
        new File(card, "picture").mkdirs();
        ftp = new DroneFtp(card);
        device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serveDevice();
            }
        }, "drone-device");
        thread.setDaemon(true);
        thread.start();
    }

    /** The app's one device-address setting, pointed at this stand-in. */
    public void pointAppHere() {
        DeviceConfig.host = "127.0.0.1";
        DeviceConfig.ftpPort = ftp.getPort();
        DeviceConfig.udpPort = device.getLocalPort();
    }

    public void stop() {
        device.close();
        ftp.stop();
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

    private void serveDevice() {
        byte[] buffer = new byte[256];
        while (!device.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                device.receive(packet);
                byte[] command = Arrays.copyOf(packet.getData(), packet.getLength());
                if (command.length < 2 || command[0] != BaseApplication.HEAD) continue;
                synchronized (commands) {
                    commands.add(command);
                }
                byte[] answer = answer(command);
                device.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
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
                return new byte[]{BaseApplication.HEAD, command[1], (byte) devType, (byte) signal};
            case BaseApplication.CMD_RECORD:
                if (recording && command[2] == 0) {
                    String name = "REC_" + System.currentTimeMillis();
                    new FileOutputStream(new File(card, "video/" + name + ".mp4")).close();
                    writeJpeg(new File(card, "video/" + name + ".thm"));
                }
                recording = command[2] == 1;
                return command;
            case BaseApplication.CMD_CONTROL:
                mirror = command[2] == 0x02;
                return command;
            case BaseApplication.CMD_PHOTO:
                String name = command.length > 3 ? new String(command, 3, command.length - 3, "US-ASCII") : "IMG_" + (++photos) + ".jpg";
                writeJpeg(new File(card, "picture/" + name));
                return new byte[]{BaseApplication.HEAD, command[1], 1};
            default:
                return command;
        }
    }

    static void writeJpeg(File file) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
    }
}
