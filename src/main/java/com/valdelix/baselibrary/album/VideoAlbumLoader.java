/*
 * Runs album jobs for videos kept on an FTP server: counting them, listing them with thumbnails
 * and per-video details, downloading them and deleting them. Each nested Runnable builds its own
 * VideoAlbumLoader session and connects. It takes a single directory listing and works only from
 * that snapshot, then disconnects at the end. Results reach the caller only as Handler messages:
 * per-item messages carry the bean, a closing message ends a batch, and a separate code reports a
 * failed connection. A video counts only when its name ends in .mp4 and the listing holds no file
 * of that name plus .idx.
 */
package com.valdelix.baselibrary.album;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册视频加载器
 */
public class VideoAlbumLoader extends WifiVideoSession {
    /**
     * Passed to the session constructor; the tasks below create sessions only through the
     * no-argument constructor, so every one of them uses this type.
     */
    private static final String VIDEO_TYPE = "video";

    public VideoAlbumLoader() {
        super(VIDEO_TYPE);
    }

    /**
     * Accepts a name only if it is a single path segment, so new File(savePath, name) stays inside
     * savePath. For example "a.mp4" passes, "dir/a.mp4" fails because getName() returns "a.mp4",
     * and ".." fails outright.
     */
    private static boolean isPlainFileName(String name) {
        return null != name && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * 传输失败时关闭本地文件和远程流；远程流已打开时结束这条传输命令，下一条命令才能读到自己的应答
     */
    private static void abort(FTPClient transaction, FileOutputStream fileOutputStream, InputStream inputStream) {
        // Close failures are only printed, so the caller goes on with its own file deletion and
        // result message.
        try {
            if (null != fileOutputStream) fileOutputStream.close();
            if (null != inputStream) {
                inputStream.close();
                // Commons Net expects the data stream to be closed before completePendingCommand
                // reads the server's final reply for the transfer.
                transaction.completePendingCommand();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts album videos and sends the total once; it only touches the Handler to report, so it
     * can run on a worker thread.
     */
    public static class VideoCountTask implements Runnable {

        private Handler handler;

        public VideoCountTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Each run opens a fresh session; no session is shared between tasks or runs.
            WifiVideoSession session = new VideoAlbumLoader();

            int count = 0;

            if (session.connect()) {

                FTPFile[] files = session.listFiles();

                if (null != files && files.length > 0) {
                    for (FTPFile file : files) {
                        String fileName = file.getName();
                        // Example: a listing of a.mp4, a.mp4.idx and b.mp4 adds 1 for each .mp4
                        // and takes 1 back for a.mp4 because its .idx exists, so the count is 1.
                        if (fileName.endsWith(".mp4")) {
                            count += 1;

                            String subTitleFileName = fileName + ".idx";
                            for (FTPFile subTitleFile : files) {
                                if (subTitleFileName.equals(subTitleFile.getName())) {
                                    count -= 1;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Sent even when the listing is null or empty, in which case the count is 0.
                Message message = new Message();
                message.obj = count;
                message.what = 9040;

                handler.sendMessage(message);
            } else {
                // A failed connection gets its own code and no count; disconnect below still runs.
                handler.sendEmptyMessage(9000);
            }

            session.disconnect();
        }
    }

    /**
     * 下载视频文件
     */
    public static class VideoDownloadTask implements Runnable {

        /**
         * Beans name the remote files through getSourceFileName(); on success each one also gets
         * its local path set.
         */
        private List<WifiDeviceAlbumBean> beans;
        private String savePath;
        private Handler handler;


        public VideoDownloadTask(List<WifiDeviceAlbumBean> beans, String savePath, Handler handler) {
            this.beans = beans;
            this.savePath = savePath;
            this.handler = handler;
        }

        @Override
        public void run() {

            // One session serves every bean in the list, and all lookups use the single listing
            // taken below.
            WifiVideoSession session = new VideoAlbumLoader();

            if (session.connect()) {
                // The session's FTPClient is used directly for transfers, while the listing goes
                // through the session.
                FTPClient transaction = session.getClient();

                FTPFile[] files = session.listFiles();

                //开始下载
                for (WifiDeviceAlbumBean bean : beans) {
                    // A null or empty listing, no exact name match, or a name that fails
                    // isPlainFileName all give the same per-bean message 9020, and the loop moves
                    // on to the next bean.
                    if (null != files && files.length > 0) {
                        FTPFile targetFile = null;

                        for (FTPFile file : files) {
                            if (bean.getSourceFileName().equals(file.getName())) {
                                targetFile = file;
                                break;
                            }
                        }

                        // Built before the name check, but nothing is written to it unless the
                        // check passes.
                        File saveFile = new File(savePath, bean.getSourceFileName());

                        if (null != targetFile && isPlainFileName(bean.getSourceFileName())) {
                            FileOutputStream fileOutputStream = null;
                            InputStream inputStream = null;

                            try {
                                // Set before every transfer: passive mode has the client open the
                                // data connection, and turning off remote verification lets that
                                // connection come from a host other than the control connection's.
                                transaction.enterLocalPassiveMode();

                                transaction.setRemoteVerificationEnabled(false);

                                long startTime = System.currentTimeMillis();

                                fileOutputStream = new FileOutputStream(saveFile);
                                inputStream = retrieveStream(transaction, targetFile.getName());
                                byte[] buffer = new byte[1024];
                                int size = 0;

                                long readStream = 0;
                                long fileTotalSize = targetFile.getSize();

                                // Progress goes out after every chunk of up to 1024 bytes, as a
                                // percent of the listed size: 512 bytes read of 2048 gives
                                // (int)(0.25 * 100) = 25.
                                while ((size = inputStream.read(buffer)) != -1) {

                                    // The teardown flag is checked once per chunk; on a stop the
                                    // partial file is deleted, 9045 is sent, and the method
                                    // returns without the closing 9015 for the batch.
                                    if (WifiDeviceAlbumUtils.isNeedTeardown) {
                                        saveFile.delete();
                                        fileOutputStream.close();
                                        inputStream.close();
                                        session.disconnect();
                                        handler.sendEmptyMessage(9045);
                                        return;
                                    }

                                    fileOutputStream.write(buffer, 0, size);
                                    readStream += size;

                                    Message message = new Message();
                                    message.what = 9005;
                                    message.obj = (int) (((double) readStream / fileTotalSize) * 100);
                                    handler.sendMessage(message);
                                }

                                fileOutputStream.flush();

                                fileOutputStream.close();
                                inputStream.close();

                                // Completes the transfer with the server after the stream is
                                // closed; only then does the bean get its local path and the
                                // success message 9010.
                                transaction.completePendingCommand();

                                long newTime = System.currentTimeMillis();
                                LogUtils.print("下载完成：", newTime - startTime, saveFile.length());
                                bean.setLocalSourceFilePath(saveFile.getAbsolutePath());
                                Message message = new Message();
                                message.what = 9010;
                                message.obj = bean;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // 不完整的文件删掉，否则相册会把它当成已下载
                                abort(transaction, fileOutputStream, inputStream);
                                saveFile.delete();
                                Message message = new Message();
                                message.what = 9020;
                                message.obj = bean;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 9020;
                            message.obj = bean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 9020;
                        message.obj = bean;
                        handler.sendMessage(message);
                    }
                }
                // Sent once after every bean has had a result message, unless a teardown returned
                // early.
                handler.sendEmptyMessage(9015);
            } else {
                handler.sendEmptyMessage(9000);
            }

            session.disconnect();
        }
    }


    /**
     * 获取预览图，同时更新文件大小，创建时间
     */
    public static class FileListLoadTask implements Runnable {

        private String savePath;
        private Handler handler;
        /**
         * Inclusive index range into the filtered, reversed video list; -1 in either field means
         * load every video.
         */
        private int headIndex;
        private int endIndex;

        public FileListLoadTask(String savePath, int headIndex, int endIndex, Handler handler) {
            this.savePath = savePath;
            this.handler = handler;
            this.headIndex = headIndex;
            this.endIndex = endIndex;
        }

        @Override
        public void run() {

            WifiVideoSession session = new VideoAlbumLoader();

            if (session.connect()) {
                FTPClient transaction = session.getClient();

                FTPFile[] files = session.listFiles();

                if (null != files && files.length > 0) {

                    // Cached in savePath: once a copy exists it is reused, and the server is not
                    // asked for it again.
                    File iniFile = new File(savePath, "video_file_information.ini");
                    if (!iniFile.exists()) {
                        //读取分辨率信息
                        for (FTPFile file : files) {
                            if ("video_file_information.ini".equals(file.getName())) {
                                // try-with-resources closes the local file whether retrieveFile
                                // returns or throws.
                                try (FileOutputStream fileOutputStream = new FileOutputStream(iniFile)) {
                                    transaction.retrieveFile(file.getName(), fileOutputStream);
                                    fileOutputStream.flush();
                                } catch (IOException e) {
                                    // A failed fetch is only logged and its partial copy removed,
                                    // so the next load fetches it again; the per-bean details
                                    // below may then be missing.
                                    e.printStackTrace();
                                    iniFile.delete();
                                }
                            }
                        }
                    }

                    List<WifiDeviceAlbumBean> tempFiles = new ArrayList<>();
                    // Walks the listing from last to first, so the beans and the index range
                    // follow reverse listing order.
                    for (int i = files.length - 1; i >= 0; i--) {
                        FTPFile file = files[i];
                        String fileName = file.getName();

                        if (fileName.endsWith(".mp4")) {
                            WifiDeviceAlbumBean bean = new WifiDeviceAlbumBean();
                            bean.setSourceFileName(fileName);
                            bean.setSourceFileSize(file.getSize());

                            tempFiles.add(bean);

                            String subTitleFileName = fileName + ".idx";

                            for (FTPFile subTitleFile : files) {
                                if (subTitleFileName.equals(subTitleFile.getName())) {
                                    // The bean added just above is removed when its .idx sibling
                                    // exists, so such videos never reach the batch.
                                    tempFiles.remove(bean);
                                    break;
                                }
                            }
                        }
                    }

                    List<WifiDeviceAlbumBean> newTempFiles = new ArrayList<>();

                    // Example: headIndex 2 and endIndex 5 with four videos copies indices 2 and 3,
                    // then stops at 4. A headIndex past the end yields an empty batch that still
                    // ends with 9015.
                    if (headIndex != -1 && endIndex != -1) {
                        for (int i = headIndex; i <= endIndex; i++) {
                            if (i < tempFiles.size()) {
                                newTempFiles.add(tempFiles.get(i));
                            } else {
                                break;
                            }
                        }
                    } else {
                        newTempFiles.addAll(tempFiles);
                    }

                    //下载缩略图，读取视频信息
                    for (WifiDeviceAlbumBean bean : newTempFiles) {
                        // Checked once per bean, before its thumbnail transfer; beans already sent
                        // keep their results.
                        if (WifiDeviceAlbumUtils.isNeedTeardown) {
                            session.disconnect();
                            handler.sendEmptyMessage(9045);
                            return;
                        }

                        String targetFileName = bean.getSourceFileName();
                        // replace() changes every ".mp4" in the name: clip.mp4 maps to clip.thm on
                        // the server and img_thm_clip.jpg locally.
                        String targetThmFileName = targetFileName.replace(".mp4", ".thm");
                        String thumbFileName = "img_thm_" + targetFileName.replace(".mp4", ".jpg");
                        FTPFile targetThmFile = null;
                        File imgFile = new File(savePath, thumbFileName);

                            for (FTPFile file : files) {
                                //查找对应的 .thm 文件
                                if (targetThmFileName.equals(file.getName())) {
                                    targetThmFile = file;
                                    break;
                                }
                            }

                            // Without a matching .thm file the bean is sent with no thumbnail
                            // path; thumbnail progress uses code 9005, like the download task.
                            if (null != targetThmFile && isPlainFileName(thumbFileName)) {
                                FileOutputStream fileOutputStream = null;
                                InputStream inputStream = null;
                                try {
                                    transaction.enterLocalPassiveMode();

                                    transaction.setRemoteVerificationEnabled(false);

                                    fileOutputStream = new FileOutputStream(imgFile);
                                    inputStream = retrieveStream(transaction, targetThmFile.getName());
                                    byte[] buffer = new byte[1024];
                                    int size = 0;

                                    long readStream = 0;
                                    long fileTotalSize = targetThmFile.getSize();

                                    while ((size = inputStream.read(buffer)) != -1) {

                                        fileOutputStream.write(buffer, 0, size);
                                        readStream += size;

                                        Message message = new Message();
                                        message.what = 9005;
                                        message.obj = (int) (((double) readStream / fileTotalSize) * 100);
                                        handler.sendMessage(message);
                                    }

                                    fileOutputStream.flush();

                                    fileOutputStream.close();
                                    inputStream.close();

                                    transaction.completePendingCommand();

                                    bean.setLocalThumPath(imgFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception here, not only I/O, is caught, so the bean
                                    // still goes on to the ini details and its message.
                                    abort(transaction, fileOutputStream, inputStream);
                                }
                            }

                        //读取ini文件信息
                        // A missing ini file throws here and is only logged, so the bean is sent
                        // without these details.
                        try (BufferedReader iniReader = new BufferedReader(new FileReader(iniFile))) {
                            String line;
                            while ((line = iniReader.readLine()) != null) {
                                // 行首是这个视频的完整文件名时解析数据："1.mp4" 不取 "11.mp4" 那一行
                                if (line.startsWith(targetFileName + " ")) {
                                    // These startIndex and endIndex are locals that hide the
                                    // task's range fields only inside this block.
                                    int startIndex = line.indexOf("resolving_power=") + "resolving_power=".length();
                                    int endIndex = line.indexOf(";", startIndex);
                                    String resolvingPower = line.substring(startIndex, endIndex);

                                    startIndex = line.indexOf("date=") + "date=".length();
                                    endIndex = line.indexOf(";", startIndex);
                                    String date = line.substring(startIndex, endIndex);

                                    startIndex = line.indexOf("duration=") + "duration=".length();
                                    endIndex = line.indexOf(";", startIndex);
                                    String duration = line.substring(startIndex, endIndex);

                                    startIndex = line.indexOf("format=") + "format=".length();
                                    endIndex = line.indexOf(";", startIndex);
                                    String format = line.substring(startIndex, endIndex);

                                    bean.setResolvingPower(resolvingPower);
                                    bean.setDate(date);
                                    bean.setFormat(format);

                                    // Resolution, date and format are set before this parse, so
                                    // they survive a non-numeric duration; its
                                    // NumberFormatException ends the read in the catch below, and
                                    // the bean is still sent.
                                    if (!TextUtils.isEmpty(duration))
                                        bean.setDuration(Integer.parseInt(duration));

                                    // Only the first matching line is used.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Every bean in the batch reaches this point, with or without a thumbnail
                        // and details.
                        Message message = new Message();
                        message.what = 9010;
                        message.obj = bean;
                        handler.sendMessage(message);
                    }
                }

                handler.sendEmptyMessage(9015);
            } else {
                handler.sendEmptyMessage(9000);
            }

            session.disconnect();
        }

    }


    /**
     * 逐个删除列表中的视频及其 .thm 文件，并通过 handler 回报结果
     */
    public static class VideoDeleteTask implements Runnable {

        private List<WifiDeviceAlbumBean>  beans;
        private Handler handler;

        public VideoDeleteTask(List<WifiDeviceAlbumBean> beans, Handler handler) {
            this.beans = beans;
            this.handler = handler;
        }

        @Override
        public void run() {

            WifiVideoSession session = new VideoAlbumLoader();

            if (session.connect()) {
                FTPClient transaction = session.getClient();

                FTPFile[] files = session.listFiles();

                for (WifiDeviceAlbumBean bean : beans) {
                    // The listing is only checked for being non-empty; names are not looked up in
                    // it. With an empty listing no bean gets a message, only the closing 9035.
                    if (null != files && files.length > 0) {
                        String targetFileName = bean.getSourceFileName();
                        String targetThmFileName = targetFileName.replace(".mp4", ".thm");

                        try {
                            // The .thm file is deleted only after the video delete succeeds, and
                            // its own result is ignored, so success 9025 reflects the video alone.
                            if (transaction.deleteFile(targetFileName)) {
                                transaction.deleteFile(targetThmFileName);

                                Message message = new Message();
                                message.what = 9025;
                                message.obj = bean;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 9030;
                                message.obj = bean;
                                handler.sendMessage(message);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 9030;
                            message.obj = bean;
                            handler.sendMessage(message);
                        }

                    }
                }

                // Sent once after the loop, whatever the per-bean results were.
                handler.sendEmptyMessage(9035);
            } else {
                handler.sendEmptyMessage(9000);
            }

            session.disconnect();
        }

    }

}
