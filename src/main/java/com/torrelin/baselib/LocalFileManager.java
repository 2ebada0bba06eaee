/*
 * Scans the media directory into a photo list and a video list, each sorted newest first by
 * modification time. A header entry is inserted whenever the calendar day changes, and then each
 * header's children are counted. A scan builds a new list and swaps the volatile reference, so
 * readers see either the old list or the new one. The getters return the live lists; callers that
 * remove entries must call sortChildNum to refresh the header counts.
 */
package com.torrelin.baselib;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.enums.FileTypeEnum;
import com.torrelin.baselib.utils.MediaFileUtils;
import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地媒体：应用媒体目录中的照片（.jpg）和视频（.mp4），新的在前，每一天前面一个日期头
 */
public class LocalFileManager {
    private static final LocalFileManager instance = new LocalFileManager();
    private volatile ArrayList<LocalFile> photoList = new ArrayList<>();
    private volatile ArrayList<LocalFile> videoList = new ArrayList<>();

    public static LocalFileManager getInstance() {
        return instance;
    }

    /**
     * 照片、视频（拍摄和下载的原文件）的目录
     */
    public String getMediaDir() {
        // The directory is created on every call, so it exists before listing or saving.
        new File(BaseApplication.SAVE_PATH).mkdirs();
        return BaseApplication.SAVE_PATH;
    }

    /**
     * 远程相册缩略图的目录
     */
    public String getThumbnailDir() {
        File dir = new File(PhoneConfig.applicationContext.getCacheDir(), "thumbnail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void init() {
        scanPhotos();
        scanVideos();
    }

    /**
     * 在后台线程扫描，完成后在该线程回调
     */
    public void scanAlbum(final AlbumScanCompleteListener listener) {
        // Each call starts a new thread; if scans overlap, the last one to finish sets each list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
                listener.scanComplete();
            }
        }).start();
    }

    public void scanPhotos() {
        photoList = scan(".jpg", FileTypeEnum.TYPE_PHOTO);
    }

    public void scanVideos() {
        videoList = scan(".mp4", FileTypeEnum.TYPE_VIDEO);
    }

    public ArrayList<LocalFile> getPhotoList() {
        return photoList;
    }

    public ArrayList<LocalFile> getVideoList() {
        return videoList;
    }

    private ArrayList<LocalFile> scan(String suffix, FileTypeEnum type) {
        File[] found = new File(getMediaDir()).listFiles();
        List<File> media = new ArrayList<>();
        // listFiles gives null when the directory can't be read, which results in empty lists.
        for (File file : found == null ? new File[0] : found) {
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                media.add(file);
            }
        }
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<LocalFile> list = new ArrayList<>();
        // Days use the default time zone, so files at 23:50 and at 00:10 the next day get separate
        // headers.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String lastDay = null;
        for (File file : media) {
            String fileDay = day.format(new Date(file.lastModified()));
            if (!fileDay.equals(lastDay)) {
                lastDay = fileDay;
                // The header takes the timestamp of its day's newest file, since the list is
                // sorted descending.
                list.add(new LocalFile(null, FileTypeEnum.TYPE_HEAD, file.lastModified(), 0));
            }
            // Duration is read only for videos, by opening each file with MediaMetadataRetriever.
            long duration = type == FileTypeEnum.TYPE_VIDEO ? duration(file) : 0;
            list.add(new LocalFile(file.getAbsolutePath(), type, file.lastModified(), duration));
        }
        countChildren(list);
        return list;
    }

    private static long duration(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing metadata or any runtime failure while reading gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 已释放
            }
        }
    }

    /**
     * 重新计算每个日期头下的文件数
     */
    public void sortChildNum() {
        countChildren(photoList);
        countChildren(videoList);
    }

    private static void countChildren(List<LocalFile> list) {
        // Files before the first header aren't counted; each header restarts at 0, so recounting
        // after removals gives correct totals.
        LocalFile head = null;
        for (LocalFile file : list) {
            if (file.getFileTypeEnum() == FileTypeEnum.TYPE_HEAD) {
                head = file;
                head.childNum = 0;
            } else if (head != null) {
                head.childNum++;
            }
        }
    }

    /**
     * 删除这些文件（不改变列表，由调用者移除），全部删除成功时结果为 true
     */
    public void deleteFiles(Context context, ArrayList<LocalFile> files, MediaFileUtils.OnDeleteResultListener listener) {
        boolean success = true;
        for (LocalFile file : files) {
            // &= keeps the loop going after a failure, so every file is attempted.
            success &= new File(file.getAbsPath()).delete();
        }
        listener.onResult(success);
    }

    public interface AlbumScanCompleteListener {
        void scanComplete();
    }
}
