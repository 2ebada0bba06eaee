/*
 * Connection kinds; NONE is the value PhoneConfig.networkType starts with.
 */
package com.torrelin.baselib.enums;

public enum NetworkType {
    NONE, WIFI, MOBILE
}
