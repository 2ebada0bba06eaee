/*
 * Shows the videos of a device album in a six-column grid, fills in thumbnail data only for the
 * rows on screen, and downloads or deletes the videos the user selects. onViewCreated asks
 * WifiDeviceAlbumUtils for the video count, and thumbnailHandler answers by filling list with
 * empty placeholder beans. Scrolling then calls loadFile, which requests thumbnails for the
 * visible range, and each result fills the bean at currentIndex. download and delete hand the work
 * to WifiDeviceAlbumUtils with handler, whose messages update the download dialog and list and
 * then send list out through EventDispatcher. list, currentIndex and downloadTotalSize are shared
 * between these calls and the two handlers.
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
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.utils.DDLog;
import com.torrelin.kernel.utils.MediaStoreUtil;
import com.torrelin.kernel.view.DownloadFileDialog;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.torrelin.kernel.view.widget.EmptyRecyclerView;
import com.torrelin.kernel.view.widget.GridSpacingItemDecoration;
import com.logan.camera.AlbumBean;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteVideoFragment extends BaseFragment {

    /**
     * Set in initView; getVisibleItems reads the first and last visible positions from it.
     */
    private MyGridLayoutManager gridLayoutManager;
    private RemoteVideoAdapter adapter;
    /**
     * One AlbumBean per video on the device, in device order, starting as placeholders with no
     * WifiDeviceAlbumBean until thumbnail results arrive; the adapter gets this same list through
     * setNewData.
     */
    private List<AlbumBean> list = new ArrayList<>();
    /**
     * Set true by the 9045 message on handler and read in download's collection loop, which stops
     * queuing items once it is true.
     */
    private volatile boolean isDownloadCanceled = false;

    private DownloadFileDialog downloadDialog;//下载对话框
    private final String VIDEO_DIR = LocalFileManager.getInstance().getMediaDir();
    /**
     * Sum of getSourceFileSize over the items queued in download, passed with every progress
     * message so the dialog can relate progress to the whole batch.
     */
    private long downloadTotalSize = 0;//本次下载的总文件大小

    public RemoteVideoFragment(RemoteMediaActivity activity) {
        // onAttach later replaces this with the attached context, so both constructors end up with
        // the same activity.
        this.activity = activity;
    }

    /**
     * 系统重建页面时用这个构造方法，activity 在 onAttach 里取得
     */
    public RemoteVideoFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    private BaseActivity activity;
    /**
     * Index in list that the next 9010 thumbnail result fills; loadFile sets it to the first
     * visible position and each result moves it up by one, so results must arrive in request
     * order.
     */
    private int currentIndex = 0;  //用户当前可见的第一个item位置
    /**
     * Lets the first onScrolled call run loadFile once, which covers the first layout before any
     * idle scroll state is reported.
     */
    private boolean isFirstLoadFinish = false;

    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs the fragment;
     * it receives the video count and the thumbnail results.
     */
    private Handler thumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9040: {
                    // 9040 carries the device video count; with zero there is nothing to load, so
                    // the loading dialog is closed here; otherwise it stays up for the thumbnail
                    // requests.
                    int size = (int) msg.obj;
                    if (size == 0) {
                        activity.dismissLoadingDialog();
                    } else {
                        // For example, a count of 3 adds three beans with no device data, so
                        // isNeedDownloadThumbnail returns true for any range that covers them.
                        for (int i = 0; i < size; i++) {
                            AlbumBean bean = new AlbumBean();
                            bean.setDownload(false);
                            bean.setSelect(false);
                            list.add(bean);
                        }
                        adapter.setNewData(list);
                    }
                }
                break;
                case 9010:
                    WifiDeviceAlbumBean wifiDeviceAlbumBean = (WifiDeviceAlbumBean) msg.obj;
                    // A result past the end of list is dropped; this returns from handleMessage
                    // instead of breaking out of the switch.
                    if (currentIndex >= list.size()) {
                        return;
                    }
                    AlbumBean bean = list.get(currentIndex);
                    bean.setDeviceAlbumBean(wifiDeviceAlbumBean);
                    // Marks the bean as downloaded if a file with the same name already exists in
                    // the media folder.
                    checkDownloaded(bean);
                    currentIndex++;
                    break;
                case 9020:
                    activity.dismissLoadingDialog();
                    LogUtils.e("下载失败");
                    break;
                case 9015:
                    LogUtils.i("全部下载完成");
                    activity.dismissLoadingDialog();
                    // 9015 ends a thumbnail batch, so the adapter is given the filled list in one
                    // refresh.
                    adapter.setNewData(list);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the main looper; it receives download progress, download results, delete results
     * and cancel confirmations.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 9005: {
                    // msg.obj holds the progress as an int and is reported together with the batch
                    // total from download.
                    downloadDialog.getDownloadListener().onDownloadProgress((int) msg.obj, downloadTotalSize);
                }
                break;

                case 9020:
                    DDLog.e("album", "下载视频失败: " + msg.obj);
                    downloadDialog.getDownloadListener().onDownloadError(null);
                    break;
                case 9015: {
                    DDLog.e("album", "所有视频下载完成");
                    adapter.setNewData(list);
                    downloadDialog.getDownloadListener().onDownloadEnd(null);
                }
                break;
                case 9010: {
                    WifiDeviceAlbumBean deviceAlbumBean = (WifiDeviceAlbumBean) msg.obj;
                    DDLog.e("album", "下载单个视频: " + deviceAlbumBean.toString());
                    // The bean is marked first so that insertAlbum reads the local path that
                    // markDownloaded has just set.
                    markDownloaded(deviceAlbumBean);
                    insertAlbum(deviceAlbumBean);
                    downloadDialog.getDownloadListener().onDownloadSingle();
                }
                break;
                case 9030: {
                    DDLog.e("album", "删除视频失败");
                    activity.dismissLoadingDialog();
                    // The list goes out unchanged, so listeners see the state as it was before the
                    // failed delete.
                    EventDispatcher.get().sendEvent(getMessage());
                }
                break;
                case 9035: {
                    DDLog.e("album", "删除所有视频");
                    activity.dismissLoadingDialog();
                    // The deleted beans have already been removed, so positions have shifted;
                    // loadFile sets currentIndex again and requests thumbnails for any visible
                    // placeholders.
                    currentIndex = 0;
                    loadFile();
                    adapter.setNewData(list);
                    activity.dismissLoadingDialog();
                    EventDispatcher.get().sendEvent(getMessage());
                }
                break;
                case 9025: {
                    DDLog.e("album", "成功删除一个视频");
                    WifiDeviceAlbumBean deviceAlbumBean = (WifiDeviceAlbumBean) msg.obj;
                    // Each successful delete arrives on its own, and the adapter is refreshed only
                    // when 9035 ends the batch.
                    deleteVideo(deviceAlbumBean);
                }
                break;
                case 9045: {
                    DDLog.e("album", "视频中断下载 成功");
                    // Cancellation is confirmed here, after teardown in onCancelClicked; select
                    // mode is turned off and listeners get the current list.
                    isDownloadCanceled = true;
                    adapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                }
                break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        activity.showLoadingDialog();
        // Cleared so that a recreated view does not add a second set of placeholders to the old
        // ones.
        list.clear();
        WifiDeviceAlbumUtils.getAllVideoCount(thumbnailHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        // Six columns, and the spacing decoration below uses the same span count with a spacing of
        // 5 and no edge spacing.
        gridLayoutManager = new MyGridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 5, false));
        adapter = new RemoteVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading only when the list is idle means a fling does not start a thumbnail
                // request for every frame.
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

    private void loadFile() {
        int[] visibleItems = getVisibleItems();
        if (visibleItems == null) {
            return;
        }
        // Results from the request below fill beans starting at this position.
        currentIndex = visibleItems[0];
        if (isNeedDownloadThumbnail(list, visibleItems[0], visibleItems[1])) {
            activity.showLoadingDialog();
            WifiDeviceAlbumUtils.downloadVideoThmToDirectory(LocalFileManager.getInstance().getThumbnailDir(), visibleItems[0], visibleItems[1], thumbnailHandler);
        }
    }

    /**
     * Returns {first, last + 1}, an end-exclusive range; for example, visible positions 12 to 29
     * give {12, 30}. Returns null when the layout reports no position (-1), such as when the list
     * is empty.
     */
    private int[] getVisibleItems() {
        int[] visibleItems = new int[2];
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return null;
        }
        visibleItems[0] = firstVisibleItemPosition;
        visibleItems[1] = lastVisibleItemPosition + 1;
        return visibleItems;
    }

    private boolean isNeedDownloadThumbnail(List<AlbumBean> list, int first, int last) {
        if (list == null || list.size() == 0) return false;
        // The range must fit inside the list, with last allowed to equal size because it is
        // exclusive: with 30 items, {12, 30} passes and {12, 31} is rejected.
        if (first >= list.size() || last > list.size()) {
            return false;
        }
        // One bean without device data is enough to request the whole range again; a range that is
        // already filled makes no request.
        for (int i = first; i < last; i++) {
            AlbumBean bean = list.get(i);
            WifiDeviceAlbumBean deviceAlbumBean = bean.getDeviceAlbumBean();
            if (deviceAlbumBean == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the bean's source file name with each file in the media folder and, on the first
     * match, sets the download flag and the absolute local path. A missing or empty folder
     * (listFiles returns null or nothing) leaves the bean unchanged. The folder is listed again
     * for every thumbnail result.
     */
    private void checkDownloaded(AlbumBean bean) {
        LocalFileManager localFileManager = LocalFileManager.getInstance();
        File videoDir = new File(localFileManager.getMediaDir());
        File[] files = videoDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (bean.getDeviceAlbumBean().getSourceFileName().equals(file.getName())) {
                bean.setDownload(true);
                bean.getDeviceAlbumBean().setLocalSourceFilePath(file.getAbsolutePath());
                break;
            }
        }
    }

    @Override
    public void setSelectMode(boolean isSelectMode) {
        if (adapter != null) {
            adapter.setSelectMode(isSelectMode);
        }
    }

    @Override
    public void insertAlbum(WifiDeviceAlbumBean albumBean) {
        MediaStoreUtil.refreshAlbum(activity, albumBean.getLocalSourceFilePath());
        // The video rescan runs on a new thread so it stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalFileManager.getInstance().scanVideos();
            }
        }).start();
    }


    @Override
    public void download() {
        // First counts the selected items and how many of those are already stored locally.
        if (list.size() == 0) return;
        int selectCount = 0;
        int downloadCount = 0;
        int count = list.size();
        downloadTotalSize = 0;
        for (int i = 0; i < count; i++) {
            if (list.get(i).isSelect()) {
                selectCount++;
                if (list.get(i).isDownload()) downloadCount++;
            }
        }
        // If every selected item is already downloaded, only a toast is shown, singular for one
        // item and plural for more; with nothing selected, the count below is 0 and nothing
        // happens.
        if (selectCount == downloadCount && selectCount != 0) {
            ToastUtil.toast(activity, selectCount == 1 ? getString(R.string.dialog_file_is_downloaded) : getString(R.string.dialog_files_are_downloaded));
            return;
        }
        isDownloadCanceled = false;
        // Only items not yet downloaded go to the dialog; for example, 5 selected with 2
        // downloaded gives 3.
        int prepareDownloadCount = selectCount - downloadCount;
        if (prepareDownloadCount > 0) {
            downloadDialog = new DownloadFileDialog(activity, prepareDownloadCount, new DownloadFileDialog.CancelListener() {
                @Override
                public void onCancelClicked() {
                    // Stops the device transfer; the confirmation comes back as 9045 on handler.
                    WifiDeviceAlbumUtils.teardown();
                }

                @Override
                public void onDownloadFinished() {
                    adapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                }

                @Override
                public void noEnoughMemory() {
                    EventDispatcher.get().sendEvent(getMessage());
                }

                @Override
                public void onDownloadError() {
                    adapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                }

                @Override
                public void onDownloadSingle() {
                }
            });
            downloadDialog.show();
            downloadDialog.getDownloadListener().onDownloadStart();
            List<WifiDeviceAlbumBean> deviceAlbumBeans = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (isDownloadCanceled) {
                    break;
                }
                AlbumBean bean = list.get(i);
                WifiDeviceAlbumBean deviceAlbumBean = bean.getDeviceAlbumBean();
                // Beans whose thumbnail data has not loaded yet have no device bean and are left
                // out of the queue.
                if (bean.isSelect() && !bean.isDownload() && deviceAlbumBean != null) {
                    downloadTotalSize += deviceAlbumBean.getSourceFileSize();
                    deviceAlbumBeans.add(deviceAlbumBean);
                }
            }
            // Cleared after collection so that a cancel seen in this batch does not stop the next
            // download.
            isDownloadCanceled = false;
            DDLog.e("album", "需要下载的视频数量：" + deviceAlbumBeans.size());
            //如果剩余空间不足
            // The byte total is cut to whole megabytes before comparing with the free size, so
            // both sides are meant to be in the same unit. For example, 524,288,000 bytes gives
            // 500, and a selection under 1 MB counts as 0.
            if (CommonUtil.getSDFreeSize() < downloadTotalSize / 1024 / 1024) {
                // The dialog reports that there is not enough space, and no transfer is started.
                downloadDialog.getDownloadListener().notEnoughSpace();
            } else {
                // Files are saved to VIDEO_DIR, the same folder markDownloaded uses for the local
                // path, and results come back to handler as 9005, 9010, 9015 or 9020.
                WifiDeviceAlbumUtils.downloadVideoSourceFiles(deviceAlbumBeans, VIDEO_DIR, handler);
            }
        }
    }

    @Override
    public void delete() {
        if (list == null || list.size() == 0) return;
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            AlbumBean bean = list.get(i);
            if (bean.isSelect()) {
                count++;
            }
        }
        // The confirmation dialog appears only when at least one item is selected.
        if (count > 0) {
            new GeneralDialog(activity, activity.getString(R.string.dialog_delete_these_files), activity.getString(R.string.dialog_delete_file_describe), null, null, false, 2, new GeneralDialog.ClickConfirmListener() {
                @Override
                public void confirm() {
                    activity.showLoadingDialog();
                    List<WifiDeviceAlbumBean> deviceAlbumBeans = new ArrayList<>();
                    // Selected beans without device data cannot be named to the device and are
                    // skipped; results come back as 9025 per file, then 9035, or 9030 on failure.
                    for (AlbumBean bean : list) {
                        WifiDeviceAlbumBean deviceAlbumBean = bean.getDeviceAlbumBean();
                        if (bean.isSelect() && null != deviceAlbumBean) {
                            deviceAlbumBeans.add(deviceAlbumBean);
                        }
                    }
                    WifiDeviceAlbumUtils.deleteVideoSourceFiles(deviceAlbumBeans, handler);
                }
            }).show();
        }
    }

    /**
     * Finds the first bean with the same source file name, points its local path at that name
     * inside VIDEO_DIR and marks it downloaded; a name not in the list changes nothing.
     */
    private void markDownloaded(WifiDeviceAlbumBean wifiDeviceAlbumBean) {
        for (int i = 0; i < list.size(); i++) {
            WifiDeviceAlbumBean deviceAlbumBean = list.get(i).getDeviceAlbumBean();
            if (deviceAlbumBean != null
                    && deviceAlbumBean.getSourceFileName().equals(wifiDeviceAlbumBean.getSourceFileName())) {
                deviceAlbumBean.setLocalSourceFilePath(new File(VIDEO_DIR, deviceAlbumBean.getSourceFileName()).getAbsolutePath());
                list.get(i).setDownload(true);
                break;
            }
        }
    }

    private void deleteVideo(WifiDeviceAlbumBean wifiDeviceAlbumBean) {
        // The local thumbnail is removed only when a path was recorded for it.
        if (!TextUtils.isEmpty(wifiDeviceAlbumBean.getLocalThumPath())) {
            File file = new File(wifiDeviceAlbumBean.getLocalThumPath());
            file.delete();
        }
        // Only the first bean with a matching source file name is removed, so two entries with the
        // same name would need two calls.
        Iterator<AlbumBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AlbumBean next = iterator.next();
            WifiDeviceAlbumBean deviceAlbumBean = next.getDeviceAlbumBean();
            if (deviceAlbumBean != null
                    && deviceAlbumBean.getSourceFileName().equals(wifiDeviceAlbumBean.getSourceFileName())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Builds a new message with what 119 whose obj is the list field itself, so receivers see
     * later changes made to list.
     */
    private Message getMessage() {
        Message message = new Message();
        message.obj = list;
        message.what = 119;
        return message;
    }
}
