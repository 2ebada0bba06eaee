/*
 * Each public call wraps a loader task and queues it on one shared single-thread executor, so
 * tasks run one at a time, in the order they were submitted, and never overlap. Results reach the
 * caller only through its Handler, never as return values. teardown only raises a volatile flag,
 * and the running task has to notice it. The next queued task clears the flag before it starts, so
 * a teardown never cancels work queued after it.
 */
package com.valdelix.baselibrary.utils;

import android.os.Handler;

import com.valdelix.baselibrary.album.PictureAlbumLoader;
import com.valdelix.baselibrary.album.VideoAlbumLoader;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程相册入口：任务依次在一个后台线程里运行，结果通过调用者的 Handler 返回（9000-9045）
 */
public class WifiDeviceAlbumUtils {
    /**
     * 为 true 时正在运行的任务中止并发送 9045；每个任务开始时清除
     */
    public static volatile boolean isNeedTeardown;

    /**
     * Never shut down here, so once the worker thread exists it stays alive and takes every later
     * task.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static void run(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the task runs, not after it, so a teardown raised
                // while this task was still waiting in the queue is dropped.
                isNeedTeardown = false;
                task.run();
            }
        });
    }

    public static void getAllVideoCount(Handler handler) {
        run(new VideoAlbumLoader.VideoCountTask(handler));
    }

    /**
     * end 不包含在内（可见的最后一项 + 1），FileListLoadTask 读取的结束位置包含在内，所以传 end - 1
     */
    public static void downloadVideoThmToDirectory(String dir, int first, int end, Handler handler) {
        run(new VideoAlbumLoader.FileListLoadTask(dir, first, end - 1, handler));
    }

    public static void downloadVideoSourceFiles(List<WifiDeviceAlbumBean> beans, String dir, Handler handler) {
        run(new VideoAlbumLoader.VideoDownloadTask(beans, dir, handler));
    }

    public static void deleteVideoSourceFiles(List<WifiDeviceAlbumBean> beans, Handler handler) {
        run(new VideoAlbumLoader.VideoDeleteTask(beans, handler));
    }

    public static void getAllPictureCount(Handler handler) {
        // All four picture operations share one task class, selected by the mode constant, while
        // videos use a separate class for each operation.
        run(new PictureAlbumLoader.PictureTask(PictureAlbumLoader.COUNT, null, null, 0, 0, handler));
    }

    public static void downloadPictureThmToDirectory(String dir, int first, int end, Handler handler) {
        // The end is inclusive, as for videos: first 0 and end 20 read items 0 to 19.
        run(new PictureAlbumLoader.PictureTask(PictureAlbumLoader.THUMBNAIL, null, dir, first, end - 1, handler));
    }

    public static void downloadPictureSourceFiles(List<WifiDeviceAlbumBean> beans, String dir, Handler handler) {
        run(new PictureAlbumLoader.PictureTask(PictureAlbumLoader.DOWNLOAD, beans, dir, 0, 0, handler));
    }

    public static void deletePictureSourceFiles(List<WifiDeviceAlbumBean> beans, Handler handler) {
        run(new PictureAlbumLoader.PictureTask(PictureAlbumLoader.DELETE, beans, null, 0, 0, handler));
    }

    public static void teardown() {
        // Returns at once; the abort happens only when the running task next checks the flag, and
        // 9045 then arrives through that task's Handler.
        isNeedTeardown = true;
    }
}
