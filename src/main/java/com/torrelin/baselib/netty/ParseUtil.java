/*
 * Hex formatting helper.
 */
package com.torrelin.baselib.netty;

public class ParseUtil {

    /**
     * 整数转大写十六进制，至少两位，例如 10 得到 "0A"
     */
    public static String intToHexString(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        // Pads only up to two digits: 255 gives "FF", 4095 gives "FFF" and -1 gives "FFFFFFFF".
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
