/*
 * Callbacks for changes of connection type and of cellular availability.
 */
package com.torrelin.baselib.listener;

import com.torrelin.baselib.enums.NetworkType;

public interface OnNetworkChangeListener {
    void onNetworkChanged(NetworkType networkType);

    void onCellularStateChanged(boolean hasNetwork);
}
