/*
 * Binds remote album photos to RecyclerView rows from a static list that every instance and the
 * static getData() share; the constructor resets that list to empty and setNewData replaces it.
 * Each bound row keeps its position as a view tag. onClick reads that tag to toggle the item's
 * selection in select mode, or otherwise to open RemoteShowPhotoActivity at that position.
 */
package com.torrelin.kernel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrelin.kernel.R;
import com.torrelin.kernel.album.RemoteShowPhotoActivity;
import com.logan.camera.AlbumBean;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.ArrayList;
import java.util.List;

public class RemotePhotoAdapter extends RecyclerView.Adapter<RemotePhotoAdapter.MyViewHolder>
        implements View.OnClickListener {

    private Context context;
    /**
     * Static, so building another adapter or calling setNewData changes what getData() returns
     * everywhere.
     */
    private static List<AlbumBean> data;

    private boolean isSelectMode = false;

    public RemotePhotoAdapter(Context context) {
        this.context = context;
        RemotePhotoAdapter.data = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_remote_file_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if(position >= data.size()){
            return;
        }

        AlbumBean albumBean = data.get(position);

        // 复用的行先清掉上一个项目的缩略图，缩略图还没取到的项目什么也不显示
        Glide.with(context).clear(holder.imgThumbnail);
        WifiDeviceAlbumBean deviceAlbumBean = albumBean.getDeviceAlbumBean();
        if (deviceAlbumBean != null){
            // Only a local thumbnail path is loaded, with memory and disk caching both off, a
            // 0.2-scale preview shown first and a placeholder image if loading fails.
            if (deviceAlbumBean.getLocalThumPath() != null) {
                Glide.with(context)
                        .load(deviceAlbumBean.getLocalThumPath())
                        .error(R.mipmap.img_none_remote_pic)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .thumbnail(0.2f)
                        .into(holder.imgThumbnail);
            }
        }

        // Photo rows hide the video marker, which also clears it on a recycled view.
        holder.videoIcon.setVisibility(View.GONE);
        holder.selectIcon.setVisibility(albumBean.isSelect() ? View.VISIBLE : View.INVISIBLE);
        holder.imgThumbnail.setAlpha(albumBean.isSelect() ? 0.5f : 1f);//alpha:0.5f 代表透明度 50%
        // Set again on each bind, so a reused row reports its current position to onClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.imgDownloaded.setVisibility(albumBean.isDownload() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setNewData(List<AlbumBean> data) {
        // The caller's list is stored, not copied.
        RemotePhotoAdapter.data = data;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Runs whether the mode is turned on or off: each selected item is deselected and only its
        // row is redrawn.
        for(int i = 0; i < data.size(); i++){
            AlbumBean albumBean = data.get(i);
            if (albumBean.isSelect()) {
                albumBean.setSelect(false);
                notifyItemChanged(i);
            }
        }
    }

    public static List<AlbumBean> getData() {
        return data;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        ImageView selectIcon;
        ImageView videoIcon;
        ImageView imgDownloaded;

        MyViewHolder(View itemView) {
            super(itemView);

            imgThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            selectIcon = itemView.findViewById(R.id.iv_select_icon);
            videoIcon = itemView.findViewById(R.id.iv_video_icon);
            imgDownloaded = itemView.findViewById(R.id.img_already_downloaded);
        }

    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // A tag set before the list shrank can point past its end, and such clicks are dropped.
        if (position >= data.size()) {
            return;
        }

        AlbumBean albumBean = data.get(position);
        // Items with no device album entry ignore clicks.
        if (albumBean.getDeviceAlbumBean() != null) {

            if (isSelectMode) {
                albumBean.setSelect(!albumBean.isSelect());
                notifyItemChanged(position);
            } else {
                // The adapter's context must be an Activity, or this cast fails.
                RemoteShowPhotoActivity.show((Activity) context, position);
            }
        }
    }

}
