/*
 * Shows the locally stored photos or videos as a grid of date headers and thumbnails, switching
 * between the two lists kept by LocalFileManager. onCreate builds the views and starts an album
 * scan, and only when the scan completes does refreshData create the adapter, whose refresh loads
 * the current tab's list into the shared files field. Taps either toggle selection in select mode
 * or open a viewer activity for result, and a RESULT_OK from that viewer rereads the matching
 * list. Deletion goes through a confirm dialog and LocalFileManager, then prunes the selected rows
 * and any header left with no files under it.
 */
package com.torrelin.kernel.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrelin.baselib.ActivityKeeper;
import com.torrelin.baselib.LocalFile;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseForResultActivity;
import com.torrelin.baselib.enums.FileTypeEnum;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.DateUtils;
import com.torrelin.baselib.utils.MediaFileUtils;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.MyGridLayoutManager;
import com.torrelin.kernel.utils.AnimationUtil;
import com.torrelin.kernel.utils.DDLog;
import com.torrelin.kernel.view.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalGalleryActivity extends BaseForResultActivity implements View.OnClickListener, EventDispatcher.OnEventListener {

    /**
     * Chooses which of the two manager lists the grid shows.
     */
    private enum MediaType {
        TYPE_VIDEOS, TYPE_PHOTOS
    }

    private ImageView btnReturn;
    private ImageButton btnSelect, btnDownload, btnDelete;
    private ImageView imgNone;
    private ConstraintLayout layoutGalleryMain;
    private RecyclerView recyclerView;
    private MyGridLayoutManager layoutManager;
    /**
     * Holds the rows currently shown: header rows (TYPE_HEAD) and file rows, where the deletion
     * code treats a header as owning the file rows that follow it up to the next header. refresh
     * and updateAdapterList replace this reference, and the adapter always reads the field, never
     * a copy of its own.
     */
    private ArrayList<LocalFile> files = new ArrayList<>();
    private TextView tvVideos, tvPhotos;

    /**
     * Request codes passed to the viewer activities; onActivityResult uses them to decide whether
     * to reload the photo list or the video list.
     */
    public final int REQUEST_CODE_REFRESH_VIDEO = 115;
    public final int REQUEST_CODE_REFRESH_PHOTO = 116;

    private MediaType curType = MediaType.TYPE_PHOTOS;
    private LocalFileAdapter adapter;
    /**
     * While true, taps on thumbnails toggle selection instead of opening a viewer; it is reset on
     * tab switch and when the list becomes empty.
     */
    private boolean isSelectMode = false;

    /**
     * Message code 99 from the shared EventDispatcher closes the gallery the same way the return
     * button does, with a RESULT_OK result; any other code is ignored.
     */
    @Override
    public void onEvent(Message msg) {
        switch (msg.what) {
            case 99:
                finishActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarShow(false);
        setContentView(R.layout.view_layout_gallery_local);
        initView();
        // Registered here and unregistered in onDestroy, so dispatched events stop reaching this
        // activity once it is destroyed.
        EventDispatcher.get().registerEvent(this);
    }

    private void initView() {
        imgNone = findViewById(R.id.img_none);

        layoutGalleryMain = findViewById(R.id.layout_gallery_main);
        layoutGalleryMain.setOnClickListener(this);

        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(this);

        btnSelect = findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);

        btnDownload = findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(this);

        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        tvVideos = findViewById(R.id.tv_videos);
        tvVideos.setOnClickListener(this);
        tvPhotos = findViewById(R.id.tv_photos);
        tvPhotos.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        // Six columns; header rows are stretched across all six by the span lookup set in
        // refreshData.
        layoutManager = new MyGridLayoutManager(this, 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The loading dialog stays up until the scan callback, and the adapter only exists after
        // that, which is why setIndicatorUI, setSelectUI and onActivityResult check adapter for
        // null.
        showLoadingDialog();
        LocalFileManager.getInstance().scanAlbum(new LocalFileManager.AlbumScanCompleteListener() {
            @Override
            public void scanComplete() {
                // Dialog and adapter work is posted with runOnUiThread, so it runs on the main
                // thread whatever thread the scan reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        refreshData();
                    }
                });
            }
        });
    }

    /**
     * Creates a fresh adapter each call; refresh fills files for the current tab before the
     * adapter is attached to the RecyclerView.
     */
    private void refreshData() {
        adapter = new LocalFileAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        adapter.refresh();
        // Example: with a span count of 6, a header at position 0 gets span 6 and takes a whole
        // row, while each file row gets 1, so six thumbnails share a row. If getItemViewType
        // throws, the row falls back to span 1 and the message is logged.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (adapter.getItemViewType(position) == 0) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    DDLog.e("刷新出错:" + e.getMessage());
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_videos) {
            setIndicatorUI(MediaType.TYPE_VIDEOS);
        } else if (id == R.id.tv_photos) {
            setIndicatorUI(MediaType.TYPE_PHOTOS);
        } else if (id == R.id.btn_select) {
            // Leaving select mode goes through setSelectUI(false), which also clears every
            // selection.
            isSelectMode = !isSelectMode;
            setSelectUI(isSelectMode);
        } else if (id == R.id.btn_return) {
            finishActivity();
        } else if (id == R.id.btn_delete) {
            // Nothing happens unless select mode is on and at least one row is selected.
            if (isSelectMode && hasFileSelected()) {
                delete();
            }
        }
    }

    /**
     * Only asks for confirmation; the deletion itself runs from the dialog's confirm callback.
     */
    private synchronized void delete() {
        //提示框提示用户是否要删除这些文件
        new GeneralDialog(this, getString(R.string.dialog_delete_these_files), new GeneralDialog.ClickConfirmListener() {
            @Override
            public void confirm() {
                deleteSelected();
            }
        }).show();
    }

    /**
     * Header rows are never placed in the delete list, so only file rows are handed to
     * LocalFileManager.
     */
    public synchronized void deleteSelected() {
        ArrayList<LocalFile> deleteList = new ArrayList<>();
        for (LocalFile file:files){
            if(file.isSelect()&&file.getFileTypeEnum()!= FileTypeEnum.TYPE_HEAD){
                deleteList.add(file);
            }
        }
        LocalFileManager.getInstance().deleteFiles(this, deleteList, new MediaFileUtils.OnDeleteResultListener() {
            @Override
            public void onResult(boolean success) {
                // On failure the list and the current selections are left untouched.
                if (success) {
                    //把刚刚删除的移除
                    Iterator<LocalFile> it = files.iterator();
                    // The iterator's own remove lets the list shrink during the loop; no per-row
                    // notification is sent here, the full refresh further down covers these rows.
                    while (it.hasNext()) {
                        LocalFile file = it.next();
                        if (file.isSelect()&& file.getFileTypeEnum()!=FileTypeEnum.TYPE_HEAD) {
                            it.remove();
                        }
                    }
                    //再删除没有子item的头部
                    Iterator<LocalFile> headIt = files.iterator();
                    // A header is dropped when it is the last row or the row right after it is
                    // another header, meaning no files remain under it. Example: [H1, H2, f]
                    // removes H1 because position 1 holds a header, and keeps H2 because a file
                    // follows it.
                    while (headIt.hasNext()) {
                        LocalFile headFile = headIt.next();
                        if (headFile.getFileTypeEnum() == FileTypeEnum.TYPE_HEAD) {
                            // indexOf runs against the list as already shrunk by earlier removals
                            // in this loop, so the position given to notifyItemRemoved matches the
                            // current list.
                            int headPosition = files.indexOf(headFile);
                            if (headPosition == files.size() - 1) {
                                headIt.remove();
                                adapter.notifyItemRemoved(headPosition);
                                // A trailing header has no row below it, so the next-row check is
                                // skipped.
                                continue;
                            }
                            int headBelowPosition = headPosition + 1;
                            if (headBelowPosition <= files.size() - 1) {
                                LocalFile headBelowFile = files.get(headBelowPosition);
                                if (headBelowFile.getFileTypeEnum() == FileTypeEnum.TYPE_HEAD) {
                                    headIt.remove();
                                    adapter.notifyItemRemoved(headPosition);
                                }
                            }
                        }
                    }

                    //刷新下子item的数量
                    try {
                        // Recomputes the child counts shown in the headers; if this throws, the
                        // trace is printed and the old counts remain.
                        LocalFileManager.getInstance().sortChildNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A full refresh runs after the per-row removals because the child counts
                    // shown in the headers may have changed. An emptied tab shows its empty
                    // state and leaves select mode.
                    adapter.notifyDataSetChanged();
                    checkNone();
                    checkAllDelete();
                }
            }
        });
    }

    //是否有选中的文件
    private boolean hasFileSelected() {
        // Checks every row and stops at the first selected one.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isSelect()) return true;
        }
        return false;
    }

    /**
     * Shows the empty-state image for the current tab and hides the select button when there is
     * nothing to select; otherwise the reverse.
     */
    private void checkNone() {
        if (files == null || files.size() == 0) {
            imgNone.setVisibility(View.VISIBLE);
            if (curType == MediaType.TYPE_VIDEOS) {
                imgNone.setImageResource(R.mipmap.img_none_remote_video);
            } else
                imgNone.setImageResource(R.mipmap.img_none_remote_pic);
            btnSelect.setVisibility(View.GONE);
        } else {
            imgNone.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts on an empty list, so the delete button is hidden and select mode ends once the
     * last file is gone.
     */
    private void checkAllDelete() {
        if (files == null || files.size() == 0) {
            setSelectUI(false);
            isSelectMode = false;
        }
    }

    /**
     * Tapping the tab already shown returns early, so the list is not reloaded. Select mode is
     * left before refresh, so cancelSelected clears the selections on the old list before files is
     * swapped for the other one.
     */
    private void setIndicatorUI(MediaType type) {
        if (curType == type) return;
        tvVideos.setBackgroundResource(type == MediaType.TYPE_VIDEOS ? R.mipmap.icon_video_photo_selected_bg : R.mipmap.icon_video_photo_bg);
        tvPhotos.setBackgroundResource(type == MediaType.TYPE_PHOTOS ? R.mipmap.icon_video_photo_selected_bg : R.mipmap.icon_video_photo_bg);
        tvVideos.setTextColor(getResources().getColor(type == MediaType.TYPE_VIDEOS ? R.color.colorWhite : R.color.colorFortyPercent));
        tvPhotos.setTextColor(getResources().getColor(type == MediaType.TYPE_PHOTOS ? R.color.colorWhite : R.color.colorFortyPercent));

        curType = type;
        if (isSelectMode) {
            isSelectMode = false;
            setSelectUI(false);
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * The delete button's visibility is set first and then animated in or out; turning select mode
     * off also deselects every row through the adapter.
     */
    private void setSelectUI(boolean isSelect) {
        btnSelect.setImageResource(isSelect ? R.mipmap.icon_btn_select_pressed : R.mipmap.icon_btn_select_normal);
        btnDelete.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        if (isSelect) {
            AnimationUtil.transInBottom(btnDelete);
        } else {
            AnimationUtil.transOutBottom(btnDelete);
        }
        if (!isSelect && adapter != null) adapter.cancelSelected();
    }

    /**
     * Returns an empty RESULT_OK intent and slides the gallery out downward.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.trans_out_bottom_gallery);
    }

    /**
     * Only a RESULT_OK from a viewer reloads the list, picking the photo or video list by request
     * code; checkNone runs even when no adapter exists yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (adapter != null) {
                if (requestCode == REQUEST_CODE_REFRESH_PHOTO) {
                    DDLog.w("photo size:" + LocalFileManager.getInstance().getPhotoList().size());
                    updateAdapterList(LocalFileManager.getInstance().getPhotoList());
                } else if (requestCode == REQUEST_CODE_REFRESH_VIDEO) {
                    DDLog.w("video size:" + LocalFileManager.getInstance().getVideoList().size());
                    updateAdapterList(LocalFileManager.getInstance().getVideoList());
                }
            }
            checkNone();
        }
    }

    /**
     * A null list is ignored. Needs adapter to be non-null; the only shown caller checks this
     * first.
     */
    public void updateAdapterList(ArrayList<LocalFile> files) {
        if (files != null) {
            this.files = files;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.get().unRegisterEvent(this);
    }

    private interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * A position past the end of files is ignored. The video tab opens PlayerLandActivity with
     * type 1 and the photo tab opens PhotoViewerLandActivity, each passing the file and its
     * position; the ActivityKeeper check keeps a second viewer from starting while one is already
     * running.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(final int position) {
            if (position >= files.size()) return;
            final LocalFile file = files.get(position);
            if (file != null) {
                //播放本地视频
                if (curType == MediaType.TYPE_VIDEOS) {
                    if (!ActivityKeeper.getInstance().isActivityRunning(PlayerLandActivity.class)) {
                        Intent intent = new Intent(LocalGalleryActivity.this, PlayerLandActivity.class);
                        intent.putExtra("data", file);
                        intent.putExtra("type", 1);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, REQUEST_CODE_REFRESH_VIDEO);
                        overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                    }
                    return;
                }
                //查看本地图片
                if (!ActivityKeeper.getInstance().isActivityRunning(PhotoViewerLandActivity.class)) {
                    Intent intent = new Intent(LocalGalleryActivity.this, PhotoViewerLandActivity.class);
                    intent.putExtra("data", file);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_REFRESH_PHOTO);
                    overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                }
            }
        }
    };

    /**
     * Holds the title view of a date header row.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvTitle;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
        }

    }

    /**
     * Holds the thumbnail, selection mark, video mark and duration text of a file row.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail, selectIcon, videoIcon;
        TextView tvVideoTime;

        private FileViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            selectIcon = itemView.findViewById(R.id.iv_select_icon);
            videoIcon = itemView.findViewById(R.id.iv_video_icon);
            tvVideoTime = itemView.findViewById(R.id.tv_video_time);
        }
    }

    /**
     * Keeps no data of its own: it reads the outer files, curType and isSelectMode fields
     * directly, so changes to them show on the next bind.
     */
    private class LocalFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private OnItemClickListener listener;
        private final int HEAD_TYPE = 0, BODY_TYPE = 1;

        private LocalFileAdapter() {
        }

        /**
         * Picks the manager list that matches curType, updates the empty state, leaves select mode
         * if the list is empty and redraws every row.
         */
        public void refresh() {
            if (curType == MediaType.TYPE_PHOTOS) {
                files = LocalFileManager.getInstance().getPhotoList();
            } else if (curType == MediaType.TYPE_VIDEOS) {
                files = LocalFileManager.getInstance().getVideoList();
            }
            checkNone();
            checkAllDelete();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // The type values come from getItemViewType; any other value yields null.
            if (type == HEAD_TYPE) {
                return new HeadViewHolder(LayoutInflater.from(LocalGalleryActivity.this).inflate(R.layout.view_local_file_item_head, null));
            } else if (type == BODY_TYPE) {
                return new FileViewHolder(LayoutInflater.from(LocalGalleryActivity.this).inflate(R.layout.view_local_file_item, null));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // A stale position beyond the current list, or a null entry, leaves the holder
            // unbound.
            if (position > files.size() - 1) return;
            LocalFile file = files.get(position);
            if (file == null) return;
            if (viewHolder instanceof FileViewHolder) {
                FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
                Glide.with(LocalGalleryActivity.this).load(file.getAbsPath()).into(fileViewHolder.imgThumbnail);
                // A selected file is drawn at half opacity with the selection mark shown.
                fileViewHolder.imgThumbnail.setAlpha(file.isSelect() ? 0.5f : 1.0f);
                fileViewHolder.selectIcon.setVisibility(file.isSelect() ? View.VISIBLE : View.GONE);
                fileViewHolder.videoIcon.setVisibility(curType == MediaType.TYPE_VIDEOS ? View.VISIBLE : View.GONE);
                fileViewHolder.tvVideoTime.setVisibility(curType == MediaType.TYPE_VIDEOS ? View.VISIBLE : View.GONE);
                if (curType == MediaType.TYPE_VIDEOS) {
                    fileViewHolder.tvVideoTime.setText(file.getDurationFormatStr());
                }
                // The position is stored as the tag on every bind, so a recycled view always
                // carries the position it now shows; onClick reads it back.
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(this);
            } else if (viewHolder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
                // The header's title comes from the createTime of the header entry itself, with the
                // number of files under it.
                headViewHolder.mTvTitle.setText(getString(R.string.head_title, DateUtils.getEnglishDate(file.getCreateTime()), file.getChildNum()));
            }
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.size();
        }

        /**
         * Throws if position is outside files; the span lookup in refreshData catches this.
         */
        @Override
        public int getItemViewType(int position) {
            LocalFile file = files.get(position);
            if (file.getFileTypeEnum() == FileTypeEnum.TYPE_HEAD) {
                return HEAD_TYPE;
            } else {
                return BODY_TYPE;
            }
        }

        /**
         * Only rows that were selected are cleared and redrawn.
         */
        public void cancelSelected() {
            int size = files.size();
            for (int i = 0; i < size; i++) {
                LocalFile file = files.get(i);
                if (file.isSelect()) {
                    file.setSelect(false);
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Header rows never get this listener, so only file rows arrive here; in select mode
            // the tap flips the row's selection, otherwise it goes to the item listener.
            int position = (int) v.getTag();
            if (position > files.size() - 1) return;
            if (isSelectMode) {
                LocalFile file = files.get(position);
                file.setSelect(!file.isSelect());
                notifyItemChanged(position);
            } else {
                if (listener != null) listener.onItemClicked(position);
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

}
