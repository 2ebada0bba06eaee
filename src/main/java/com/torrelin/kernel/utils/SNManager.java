/*
 * Maps the two-character prefix of the SN to a product name and stores it through SPHelper. An SN
 * that is null, shorter than two characters or matches no prefix leaves the stored class
 * unchanged.
 */
package com.torrelin.kernel.utils;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.utils.SPHelper;

/**
 * 由飞机的 SN 得到产品类型：SN 的前两个字符为产品代码
 */
public class SNManager {
    private static final String[][] PRODUCTS = {
            {"10", "SiMaD10Go720P"}, {"11", "SiMaP4Go"}, {"12", "SiMaP4Go1080P"},
            {"13", "NuoWeiP4GPSGo1080P"}, {"14", "NuoWeiP4GPSGo2.7K"}, {"15", "P5GPSGo1080P"},
            {"16", "P5GPSGo2.7K"}, {"17", "P5GO"}, {"18", "P5Go1080P"}};

    public void onSNReceived() {
        String sn = FlightMaster.getInstance().getSN();
        if (sn == null || sn.length() < 2) {
            return;
        }
        // All prefixes are distinct, so at most one entry matches.
        for (String[] product : PRODUCTS) {
            if (sn.startsWith(product[0])) {
                SPHelper.getInstance().setProductClass(product[1]);
            }
        }
    }
}
