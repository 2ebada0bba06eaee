/*
 * Declares what every album tab must implement, so the host can drive any tab the same way: select
 * mode, adding one album entry, download and delete.
 */
package com.torrelin.kernel.fragment;

import androidx.fragment.app.Fragment;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/**
 * 远程相册的一个分页：RemoteMediaActivity 的按钮调用这些方法
 */
public abstract class BaseFragment extends Fragment {

    public abstract void setSelectMode(boolean selectMode);

    public abstract void insertAlbum(WifiDeviceAlbumBean bean);

    public abstract void download();

    public abstract void delete();
}
