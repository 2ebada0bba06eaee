/*
 * Runs album jobs against the device's picture folder over FTP. Each PictureTask opens its own
 * session, lists the .jpg files, does one job, reports through Handler messages and always
 * disconnects at the end. Thumbnails are full copies of the pictures, saved with an img_thm_
 * prefix. Indexes refer to the server list walked from its end, so COUNT and THUMBNAIL agree as
 * long as the card does not change between calls.
 */
package com.valdelix.baselibrary.album;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片加载器：与 VideoAlbumLoader 的四个任务相同（数量、一页缩略图、下载、删除），消息码也相同。
 * 照片没有单独的缩略图，缩略图就是照片本身的副本。
 */
public class PictureAlbumLoader extends WifiVideoSession {
    /**
     * Job codes passed to PictureTask.
     */
    public static final int COUNT = 0;
    public static final int THUMBNAIL = 1;
    public static final int DOWNLOAD = 2;
    public static final int DELETE = 3;

    public PictureAlbumLoader() {
        super("picture");
    }

    /**
     * 卡上的照片，与视频一样从列表末尾开始
     */
    private List<FTPFile> listPictures() {
        // Reverses the server's order, and the lowercasing makes .JPG names count too.
        List<FTPFile> pictures = new ArrayList<>();
        // A failed listing gives null and yields an empty list, so COUNT then reports 0.
        FTPFile[] files = listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                if (files[i].getName().toLowerCase().endsWith(".jpg")) {
                    pictures.add(files[i]);
                }
            }
        }
        return pictures;
    }

    public static class PictureTask implements Runnable {
        /**
         * One of the job codes; any other value does nothing but still disconnects.
         */
        private final int job;
        /**
         * Used by DOWNLOAD and DELETE; COUNT and THUMBNAIL ignore it.
         */
        private final List<WifiDeviceAlbumBean> beans;
        private final String savePath;
        /**
         * Start of the inclusive page range into the reversed list, used only by THUMBNAIL.
         */
        private final int headIndex;
        private final int endIndex;
        private final Handler handler;

        /**
         * @param endIndex 包含在内
         */
        public PictureTask(int job, List<WifiDeviceAlbumBean> beans, String savePath, int headIndex, int endIndex, Handler handler) {
            this.job = job;
            this.beans = beans;
            this.savePath = savePath;
            this.headIndex = headIndex;
            this.endIndex = endIndex;
            this.handler = handler;
        }

        @Override
        public void run() {
            // A fresh session per task, so tasks running in parallel never share an FTP
            // connection.
            PictureAlbumLoader session = new PictureAlbumLoader();
            if (!session.connect()) {
                // On connection failure it sends 9000, then disconnects to release a half-open
                // socket.
                handler.sendEmptyMessage(9000);
                session.disconnect();
                return;
            }
            List<FTPFile> pictures = session.listPictures();
            FTPClient transaction = session.getClient();
            try {
                if (job == COUNT) {
                    // obj carries the count as an Integer.
                    send(9040, pictures.size());
                } else if (job == THUMBNAIL) {
                    // Stops early at the end of the list; for example, head 20 and end 39 with 25
                    // pictures fetches indexes 20 to 24.
                    for (int i = headIndex; i <= endIndex && i < pictures.size(); i++) {
                        FTPFile file = pictures.get(i);
                        WifiDeviceAlbumBean bean = new WifiDeviceAlbumBean();
                        bean.setSourceFileName(file.getName());
                        bean.setSourceFileSize(file.getSize());
                        File thumb = new File(savePath, "img_thm_" + file.getName());
                        // False means teardown. fetch has already sent 9045, so no 9015 follows,
                        // though finally still disconnects.
                        if (!fetch(transaction, file, thumb)) {
                            return;
                        }
                        bean.setLocalThumPath(thumb.getAbsolutePath());
                        send(9010, bean);
                    }
                    // Sent once, after the whole page is done.
                    handler.sendEmptyMessage(9015);
                } else if (job == DOWNLOAD) {
                    for (WifiDeviceAlbumBean bean : beans) {
                        // Matched by exact name; a picture no longer on the card reports 9020 and
                        // the loop moves on.
                        FTPFile file = find(pictures, bean.getSourceFileName());
                        File saveFile = new File(savePath, bean.getSourceFileName());
                        if (file == null) {
                            send(9020, bean);
                            continue;
                        }
                        // 与视频相同：一张失败时发送 9020，继续下载下一张
                        try {
                            if (!fetch(transaction, file, saveFile)) {
                                // Teardown ends the whole batch, not just this file.
                                return;
                            }
                            bean.setLocalSourceFilePath(saveFile.getAbsolutePath());
                            send(9010, bean);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // 不完整的文件删掉，否则相册会把它当成已下载
                            saveFile.delete();
                            send(9020, bean);
                        }
                    }
                    handler.sendEmptyMessage(9015);
                } else if (job == DELETE) {
                    for (WifiDeviceAlbumBean bean : beans) {
                        // Each file reports 9025 or 9030 according to the server's answer; names
                        // are relative to the picture folder.
                        send(transaction.deleteFile(bean.getSourceFileName()) ? 9025 : 9030, bean);
                    }
                    handler.sendEmptyMessage(9035);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException outside the per-file download handling ends the job with its
                // closing code: 9035 for delete, 9015 otherwise.
                handler.sendEmptyMessage(job == DELETE ? 9035 : 9015);
            } finally {
                session.disconnect();
            }
        }

        /**
         * 下载一个文件，每 1KB 发送一次 9005 进度；被 teardown 时删除未完成的文件、发送 9045 并返回 false。
         * 传输中断时也结束这条传输命令，下一个文件的命令才能读到自己的应答
         */
        private boolean fetch(FTPClient transaction, FTPFile file, File saveFile) throws IOException {
            // Passive mode is set again before each transfer, since each retrieval opens a new
            // data connection.
            transaction.enterLocalPassiveMode();
            // Turns off the check that the data connection comes from the same host as the control
            // connection.
            transaction.setRemoteVerificationEnabled(false);
            // Throws with the server reply when the file cannot be opened, and the caller's catch
            // handles it.
            InputStream in = retrieveStream(transaction, file.getName());
            OutputStream out = null;
            byte[] buffer = new byte[1024];
            long read = 0;
            int size;
            try {
                out = new FileOutputStream(saveFile);
                // Teardown is checked after each read and before writing, so the chunk just read
                // is dropped.
                while ((size = in.read(buffer)) != -1) {
                    if (WifiDeviceAlbumUtils.isNeedTeardown) {
                        out.close();
                        saveFile.delete();
                        handler.sendEmptyMessage(9045);
                        return false;
                    }
                    out.write(buffer, 0, size);
                    read += size;
                    // Percent of the remote size, where the max guards against a zero size; for
                    // example, 3072 of 10240 bytes gives 30.
                    send(9005, (int) (read * 100 / Math.max(1, file.getSize())));
                }
            } finally {
                if (out != null) out.close();
                in.close();
                transaction.completePendingCommand();
            }
            return true;
        }

        private static FTPFile find(List<FTPFile> pictures, String name) {
            for (FTPFile file : pictures) {
                if (file.getName().equals(name)) {
                    return file;
                }
            }
            return null;
        }

        /**
         * Wraps a payload in a fresh Message; obj carries beans, Integer counts or percents.
         */
        private void send(int what, Object obj) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
}
