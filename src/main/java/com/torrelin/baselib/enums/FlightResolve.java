/*
 * Two resolution choices, with VGA at ordinal 0 and 720 at ordinal 1.
 */
package com.torrelin.baselib.enums;

/**
 * 视频分辨率
 */
public enum FlightResolve {
    RESOLVE_VGA, RESOLVE_720
}
