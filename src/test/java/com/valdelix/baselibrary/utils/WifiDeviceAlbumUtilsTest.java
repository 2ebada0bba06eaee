/*
 * Runs WifiDeviceAlbumUtils' video jobs against a DroneFtp server that serves a temporary card
 * folder, and checks the message codes each job sends. Each job reports to a Recorder, which
 * captures messages on whatever thread sends them and lets the test block until a code that ends
 * the job appears. setUp writes the card's files and points DeviceConfig at the server. The main
 * test then counts, pages thumbnails, downloads and deletes, in that order, because the delete
 * removes a.mp4.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelix.baselibrary.configs.DeviceConfig;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DroneFtp;

@RunWith(RobolectricTestRunner.class)
public class WifiDeviceAlbumUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneFtp ftp;
    private File card, local;

    /** Records what a task sends, on the task's own thread. */
    static class Recorder extends Handler {
        /**
         * got is guarded by its own monitor, and that monitor's notifyAll also wakes await.
         */
        final List<Message> got = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            synchronized (got) {
                got.add(Message.obtain(msg));
                got.notifyAll();
            }
            return true;
        }

        /** Waits for one of the codes that end a job and gives the codes in order. */
        List<Integer> await(Integer... ends) throws InterruptedException {
            // The job gets 10 s. got.wait(100) releases the lock while waiting, so a sender can
            // add in the meantime, and the check repeats at least every 100 ms.
            long until = System.currentTimeMillis() + 10000;
            synchronized (got) {
                while (System.currentTimeMillis() < until) {
                    List<Integer> codes = codes();
                    if (!codes.isEmpty() && Arrays.asList(ends).contains(codes.get(codes.size() - 1))) {
                        return codes;
                    }
                    got.wait(100);
                }
            }
            throw new AssertionError("no end code in " + codes());
        }

        List<Integer> codes() {
            List<Integer> codes = new ArrayList<>();
            for (Message m : got) codes.add(m.what);
            return codes;
        }

        List<Object> objects(int what) {
            List<Object> objects = new ArrayList<>();
            for (Message m : got) if (m.what == what) objects.add(m.obj);
            return objects;
        }
    }

    private static void write(File file, int size) throws IOException {
        // Files hold only zeros; their sizes are what matter, and b.mp4's 200000 bytes are checked
        // after the download.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private static WifiDeviceAlbumBean bean(String name) {
        WifiDeviceAlbumBean bean = new WifiDeviceAlbumBean();
        bean.setSourceFileName(name);
        return bean;
    }

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        local = tmp.newFolder("local");
        write(new File(card, "video/a.mp4"), 3000);
        write(new File(card, "video/a.thm"), 500);
        write(new File(card, "video/b.mp4"), 200000);
        write(new File(card, "video/b.thm"), 500);
        write(new File(card, "video/c.mp4"), 100);
        // c.mp4 alone has an .idx file and no .thm, and the count below expects 2 although the
        // card holds three .mp4 files.
        write(new File(card, "video/c.mp4.idx"), 10);
        FileOutputStream ini = new FileOutputStream(new File(card, "video/video_file_information.ini"));
        ini.write("a.mp4 resolving_power=1280x720;date=2026-12-01;duration=15;format=mp4;\n".getBytes());
        ini.close();
        ftp = new DroneFtp(card);
        // host and ftpPort are static, so each test's server port replaces the previous one.
        DeviceConfig.host = "127.0.0.1";
        DeviceConfig.ftpPort = ftp.getPort();
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    @Test
    public void videoCountPageDownloadDelete() throws Exception {
        Recorder count = new Recorder();
        WifiDeviceAlbumUtils.getAllVideoCount(count);
        // The count job must send 9040 with nothing before it, and 2 as its object.
        assertEquals(Arrays.asList(9040), count.await(9040, 9000));
        assertEquals(2, count.got.get(0).obj);

        // The end index is exclusive: 0..1 gives one thumbnail, with the ini details.
        Recorder page = new Recorder();
        WifiDeviceAlbumUtils.downloadVideoThmToDirectory(local.getPath(), 0, 1, page);
        page.await(9015, 9000);
        assertEquals(1, page.objects(9010).size());
        WifiDeviceAlbumUtils.downloadVideoThmToDirectory(local.getPath(), 0, 2, page = new Recorder());
        page.await(9015, 9000);
        assertEquals(2, page.objects(9010).size());
        assertTrue(new File(local, "img_thm_a.jpg").exists());
        assertTrue(page.objects(9010).toString().contains("duration=15"));

        Recorder download = new Recorder();
        List<WifiDeviceAlbumBean> beans = Arrays.asList(bean("a.mp4"), bean("b.mp4"), bean("x.mp4"));
        // x.mp4 is not on the card. a and b come back under 9010 in order, x comes back under
        // 9020, 9005 appears somewhere, and each downloaded bean gets its absolute local path.
        WifiDeviceAlbumUtils.downloadVideoSourceFiles(beans, local.getPath(), download);
        List<Integer> codes = download.await(9015, 9000);
        assertTrue(codes.contains(9005));
        assertEquals(Arrays.asList((Object) beans.get(0), beans.get(1)), download.objects(9010));
        assertEquals(Arrays.asList((Object) beans.get(2)), download.objects(9020));
        assertEquals(200000, new File(local, "b.mp4").length());
        assertEquals(new File(local, "a.mp4").getAbsolutePath(), beans.get(0).getLocalSourceFilePath());

        Recorder delete = new Recorder();
        WifiDeviceAlbumUtils.deleteVideoSourceFiles(Arrays.asList(bean("a.mp4")), delete);
        // Deleting a.mp4 sends 9025 and then 9035, and it also removes a.thm.
        assertEquals(Arrays.asList(9025, 9035), delete.await(9035, 9000));
        assertFalse(new File(card, "video/a.mp4").exists());
        assertFalse(new File(card, "video/a.thm").exists());
    }

    @Test
    public void noServerGives9000() throws Exception {
        // With the server stopped, the count job sends 9000 alone; this is why the other awaits
        // accept 9000 as an end code.
        ftp.stop();
        Recorder count = new Recorder();
        WifiDeviceAlbumUtils.getAllVideoCount(count);
        assertArrayEquals(new Object[]{9000}, count.await(9000, 9040).toArray());
    }
}
