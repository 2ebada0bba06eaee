/*
 * Shows a device's photo album as a six-column grid, loads thumbnails only for the rows on screen,
 * and runs batch download and delete against the device. On view creation it asks the device for
 * the picture count and fills the list with that many empty placeholders. After that, scrolling
 * fetches thumbnails for the visible range and writes them into the placeholders in order. Two
 * main-thread handlers receive the device replies: thumbnailHandler handles the count and
 * thumbnails, and handler handles source downloads and deletes, so the same codes mean different
 * things in each. After downloads, deletes or a stop, it broadcasts the shared list as event 119.
 */
package com.torrelin.kernel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseActivity;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.CommonUtil;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.MyGridLayoutManager;
import com.torrelin.kernel.adapter.RemotePhotoAdapter;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.utils.DDLog;
import com.torrelin.kernel.utils.MediaStoreUtil;
import com.torrelin.kernel.view.DownloadFileDialog;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.torrelin.kernel.view.widget.EmptyRecyclerView;
import com.torrelin.kernel.view.widget.GridSpacingItemDecoration;
import com.logan.camera.AlbumBean;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemotePhotoFragment extends BaseFragment {

    /**
     * Set by the constructor and replaced in onAttach from the attaching context, so it is
     * non-null from onAttach on.
     */
    private BaseActivity activity;

    private RemotePhotoAdapter imageAdapter;
    /**
     * Holds one entry per picture on the device, in device order. An entry whose
     * getDeviceAlbumBean() is null is a placeholder whose thumbnail has not arrived yet. Both
     * handlers and all actions read and change it on the main thread.
     */
    private List<AlbumBean> list = new ArrayList<>();

    /**
     * Directory where full-size downloads are saved; checkDownloaded and markDownloaded match
     * files here by source file name.
     */
    private final String PHOTO_DIR = LocalFileManager.getInstance().getMediaDir();

    private DownloadFileDialog downloadDialog;

    /**
     * Set by the stop reply (9045) and checked while download() builds its batch; volatile so a
     * write from another thread is seen.
     */
    private volatile boolean isDownloadCanceled = false;
    /**
     * Sum of source sizes in the current batch, kept so each progress reply (9005) can be reported
     * against it.
     */
    private long downloadTotalSize = 0;

    private MyGridLayoutManager gridLayoutManager;

    //缓存缩略图当前位置
    private int currentIndex = 0;
    /**
     * RecyclerView also calls onScrolled after a layout changes the visible range, so this lets
     * the first screen of placeholders load once without waiting for a scroll to stop.
     */
    private boolean isFirstLoadFinish = false;

    public RemotePhotoFragment(RemoteMediaActivity activity) {
        this.activity = activity;
    }

    /**
     * 系统重建页面时用这个构造方法，activity 在 onAttach 里取得
     */
    public RemotePhotoFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The loading dialog stays up through the count and the first thumbnail batch. It is
        // dismissed on a zero count, on a failure, or when the requested thumbnails are all done.
        activity.showLoadingDialog();
        DDLog.e("获取图片数量");
        // The count reply (9040) is what builds the placeholder list; the grid stays empty until
        // it arrives.
        WifiDeviceAlbumUtils.getAllPictureCount(thumbnailHandler);
    }

    private void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        gridLayoutManager = new MyGridLayoutManager(activity, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Six columns, matching the six spans of the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 5, false));
        imageAdapter = new RemotePhotoAdapter(activity);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading only when scrolling settles avoids requesting thumbnails for rows the
                // user is flinging past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadFile();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isFirstLoadFinish) {
                    isFirstLoadFinish = true;
                    loadFile();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageAdapter != null) {
            // Redraws every cell so flags changed while the fragment was away, such as download
            // marks, show up.
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void loadFile() {
        int[] itemIndex = getVisibleItems();
        if (itemIndex == null) {
            return;
        }
        // The device is asked only when at least one visible slot is still a placeholder, so a
        // fully loaded range sends no request.
        if (isNeedDownloadThumbnail(list, itemIndex[0], itemIndex[1])) {
            // Replies fill slots one by one starting from here, so the first visible position is
            // where the 9010 case begins writing.
            currentIndex = itemIndex[0];
            activity.showLoadingDialog();
            WifiDeviceAlbumUtils.downloadPictureThmToDirectory(LocalFileManager.getInstance().getThumbnailDir(), itemIndex[0], itemIndex[1], thumbnailHandler);
        }
    }

    private int[] getVisibleItems() {
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return null;
        }
        // The end is made exclusive. If positions 0 to 17 are visible, this returns {0, 18}, which
        // is the range sent to the device and looped over in isNeedDownloadThumbnail.
        return new int[]{firstVisibleItemPosition, lastVisibleItemPosition + 1};
    }

    //需要去下载缩略图
    private boolean isNeedDownloadThumbnail(List<AlbumBean> list, int first, int last) {
        if (list == null || list.size() == 0) {
            return false;
        }
        // A range that runs past the list is rejected outright. With 10 entries, {6, 12} returns
        // false even if slots 6 to 9 are placeholders.
        if (first >= list.size() || last > list.size()) {
            return false;
        }
        for (int i = first; i < last; i++) {
            AlbumBean albumBean = list.get(i);

            if (albumBean.getDeviceAlbumBean() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks an entry downloaded if the media directory already holds a file with the same source
     * name, and points its local path at that file. A missing or empty directory leaves the entry
     * unchanged. The entry must already have a device bean.
     */
    private void checkDownloaded(AlbumBean albumBean) {
        File file = new File(PHOTO_DIR);
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            if (albumBean.getDeviceAlbumBean().getSourceFileName().equals(f.getName())) {
                albumBean.setDownload(true);
                albumBean.getDeviceAlbumBean().setLocalSourceFilePath(f.getAbsolutePath());
                break;
            }
        }
    }

    /**
     * Updates only the first entry whose source name matches. It builds the local path from
     * PHOTO_DIR and the name rather than taking it from the reply.
     */
    private void markDownloaded(WifiDeviceAlbumBean bean) {
        for (int i = 0; i < list.size(); i++) {
            WifiDeviceAlbumBean albumBean = list.get(i).getDeviceAlbumBean();
            if (albumBean != null && albumBean.getSourceFileName().equals(bean.getSourceFileName())) {
                albumBean.setLocalSourceFilePath(new File(PHOTO_DIR, albumBean.getSourceFileName()).getAbsolutePath());
                list.get(i).setDownload(true);
                break;
            }
        }
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        if (imageAdapter != null) {
            imageAdapter.setSelectMode(selectMode);
        }
    }

    @Override
    public void insertAlbum(WifiDeviceAlbumBean bean) {
        // Tells the media store about the new file, then rescans photos on a separate thread so
        // that work stays off the main thread.
        MediaStoreUtil.refreshAlbum(activity, bean.getLocalSourceFilePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalFileManager.getInstance().scanPhotos();
            }
        }).start();
    }

    @Override
    public void download() {
        if (list.size() == 0) {
            return;
        }
        int listSize = list.size();
        downloadTotalSize = 0;
        int selectNum = 0;
        int downloadedNum = 0;

        for (int i = 0; i < listSize; i++) {
            if (list.get(i).isSelect()) {
                selectNum += 1;
                if (list.get(i).isDownload()) {
                    downloadedNum += 1;
                }
            }
        }

        //全部下载完成了
        if (selectNum == downloadedNum && selectNum != 0) {
            // Reached only when at least one item is selected and every selected one is already
            // downloaded. One file picks the singular message; more pick the plural.
            ToastUtil.toast(activity, getString(downloadedNum == 1 ? R.string.dialog_file_is_downloaded : R.string.dialog_files_are_downloaded));
            return;
        }
        isDownloadCanceled = false;
        // Zero here means nothing is selected, so no dialog is shown.
        int needDownloadNum = selectNum - downloadedNum;
        if (needDownloadNum <= 0) {
            return;
        }
        downloadDialog = new DownloadFileDialog(activity, needDownloadNum, new DownloadFileDialog.CancelListener() {
            @Override
            public void onCancelClicked() {
                WifiDeviceAlbumUtils.teardown();
            }

            @Override
            public void onDownloadFinished() {
                imageAdapter.setSelectMode(false);
                // Leaves select mode and broadcasts the list so listeners can refresh with the new
                // download flags.
                EventDispatcher.get().sendEvent(getMessage());
            }

            @Override
            public void onDownloadError() {
                imageAdapter.setSelectMode(false);
                EventDispatcher.get().sendEvent(getMessage());
            }

            @Override
            public void onDownloadSingle() {

            }

            @Override
            public void noEnoughMemory() {
                EventDispatcher.get().sendEvent(getMessage());
            }
        });
        downloadDialog.show();
        downloadDialog.getDownloadListener().onDownloadStart();
        List<WifiDeviceAlbumBean> downloadList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (isDownloadCanceled) {
                break;
            }
            AlbumBean albumBean = list.get(i);
            WifiDeviceAlbumBean bean = albumBean.getDeviceAlbumBean();
            // Selected placeholders without a device bean are skipped, so the batch can be smaller
            // than needDownloadNum.
            if (albumBean.isSelect() && !albumBean.isDownload()) {
                if (bean != null) {
                    downloadTotalSize += bean.getSourceFileSize();
                    downloadList.add(bean);
                }
            }
        }
        isDownloadCanceled = false;
        DDLog.e("album", "需要下载的图片数量：" + downloadList.size());
        // The total is divided by 1024 twice before the comparison, so a total of 52,428,800
        // becomes 50. If free space is lower, the dialog reports it and nothing is requested from
        // the device.
        if (CommonUtil.getSDFreeSize() < downloadTotalSize / 1024 / 1024) {
            downloadDialog.getDownloadListener().notEnoughSpace();
        } else {
            // Replies go to handler, where 9010 marks each finished file, 9005 reports progress
            // and 9015 ends the batch.
            WifiDeviceAlbumUtils.downloadPictureSourceFiles(downloadList, PHOTO_DIR, handler);
        }
    }

    @Override
    public void delete() {
        if (list == null || list.size() == 0) {
            return;
        }
        int selectNum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                selectNum += 1;
            }
        }
        // With nothing selected, no confirmation dialog appears.
        if (selectNum <= 0) {
            return;
        }
        //删除弹窗
        new GeneralDialog(activity, activity.getString(R.string.dialog_delete_these_files), activity.getString(R.string.dialog_delete_file_describe), null, null, false, 2, new GeneralDialog.ClickConfirmListener() {
            @Override
            public void confirm() {
                activity.showLoadingDialog();
                List<WifiDeviceAlbumBean> deleteList = new ArrayList<>();
                for (AlbumBean albumBean : list) {
                    if (albumBean.isSelect()) {
                        // Selected placeholders are left out because they carry no device bean to
                        // name the file.
                        if (albumBean.getDeviceAlbumBean() != null) {
                            deleteList.add(albumBean.getDeviceAlbumBean());
                        }
                    }
                }
                WifiDeviceAlbumUtils.deletePictureSourceFiles(deleteList, handler);
            }
        }).show();
    }

    /**
     * Deletes the local thumbnail file and drops the first list entry with the same source name.
     * The adapter is refreshed later, by the 9035 reply.
     */
    private void deletePhoto(WifiDeviceAlbumBean bean) {
        if (!TextUtils.isEmpty(bean.getLocalThumPath())) {
            new File(bean.getLocalThumPath()).delete();
        }
        for (AlbumBean albumBean : list) {
            WifiDeviceAlbumBean deviceBean = albumBean.getDeviceAlbumBean();
            if (deviceBean != null && deviceBean.getSourceFileName().equals(bean.getSourceFileName())) {
                list.remove(albumBean);
                // Breaking right after remove is required. Continuing an enhanced for loop over an
                // ArrayList after removing from it throws ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Bound to the main looper, so the list and adapter changes made for device replies happen on
     * the UI thread.
     */
    private Handler thumbnailHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            WifiDeviceAlbumBean albumBean;
            switch (msg.what) {
                case 9010: //单张缩略图下载完成
                    albumBean = (WifiDeviceAlbumBean) msg.obj;
                    DDLog.e("图片下载完成:" + albumBean.toString());
                    // Ignores a thumbnail that would land past the end of the list, for example
                    // after entries were deleted.
                    if (currentIndex >= list.size()) {
                        return;
                    }
                    AlbumBean item = list.get(currentIndex);
                    // The slot is chosen by currentIndex, not by anything in the reply. This
                    // relies on thumbnails arriving in the order they were requested from the
                    // first visible position.
                    item.setDeviceAlbumBean(albumBean);
                    checkDownloaded(item);
                    currentIndex += 1;
                    break;
                case 9040: //获取图片数量完成
                    // The reply object is unboxed as the int count of pictures on the device.
                    int count = (int) msg.obj;
                    DDLog.e("获取所有图片数量：" + count);
                    if (count == 0) {
                        activity.dismissLoadingDialog();
                        return;
                    }
                    // Adds one empty placeholder per picture; their thumbnails load as they scroll
                    // into view.
                    for (int i = 0; i < count; i++) {
                        AlbumBean placeholder = new AlbumBean();
                        placeholder.setSelect(false);
                        placeholder.setDownload(false);
                        list.add(placeholder);
                    }
                    // The loading dialog stays up here; it closes on 9015 or 9020 after the first
                    // thumbnail batch.
                    imageAdapter.setNewData(list);
                    break;
                case 9020: //失败
                    activity.dismissLoadingDialog();
                    DDLog.e("下载图片失败：");
                    break;
                case 9015: //全部缩略图下载完成
                    DDLog.e("图片全部下载完成");
                    activity.dismissLoadingDialog();
                    // Re-sets the data so every slot filled since the last refresh is redrawn.
                    imageAdapter.setNewData(list);
                    break;
            }
        }
    };

    /**
     * Receives replies for the source downloads and deletes started by download() and delete().
     * downloadDialog must exist before any download code arrives here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9010: //单张下载成功
                    DDLog.e("album", "下载单张图片");
                    WifiDeviceAlbumBean bean = (WifiDeviceAlbumBean) msg.obj;
                    // Marks the matching entry, registers the file with the media store, then
                    // advances the dialog's count.
                    markDownloaded(bean);
                    insertAlbum(bean);
                    downloadDialog.getDownloadListener().onDownloadSingle();
                    break;
                case 9015: //全部下载完成了
                    DDLog.e("album", "所有图片下载完成");
                    imageAdapter.setNewData(list);
                    downloadDialog.getDownloadListener().onDownloadEnd(null);
                    break;
                case 9005://进度
                    // Pairs the progress value from the reply with the downloadTotalSize computed
                    // in download().
                    downloadDialog.getDownloadListener().onDownloadProgress((int) msg.obj, downloadTotalSize);
                    break;
                case 9020: //失败
                    DDLog.e("album", "下载图片失败: " + msg.obj);
                    downloadDialog.getDownloadListener().onDownloadError(null);
                    break;
                case 9025: // 删除单张图片
                    DDLog.e("album", "成功删除一张图片");
                    WifiDeviceAlbumBean albumBean = (WifiDeviceAlbumBean) msg.obj;
                    deletePhoto(albumBean);
                    break;
                case 9030: // 删除图片失败
                    DDLog.e("album", "删除照片失败");
                    activity.dismissLoadingDialog();
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9035: // 删除所有图片
                    DDLog.e("album", "删除所有照片");
                    activity.dismissLoadingDialog();
                    // Resets the thumbnail cursor and reloads the visible range, because removing
                    // entries shifts every later position.
                    currentIndex = 0;
                    loadFile();
                    imageAdapter.setNewData(list);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9045: // 停止下载
                    // Also stops download() from adding further beans to its batch.
                    isDownloadCanceled = true;
                    imageAdapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
            }
        }
    };

    /**
     * Builds event 119 whose obj is the fragment's own list, not a copy, so receivers see any
     * later changes to it.
     */
    private Message getMessage() {
        Message message = new Message();
        message.obj = list;
        message.what = 119;
        return message;
    }
}
