/*
 * Plain record of what the aircraft reports, with public fields filled by whoever creates it;
 * LG_DATA.setRevData gets one from the native parser and then sets SN itself. getVersionCode turns
 * the integer VersionCode into dotted text by splitting its decimal digits.
 */
package com.talnoria;

public class LG_RECV {
    public double Voltage;
    public boolean CtrlCapture, CtrlRecord, CtrlConnected;
    public boolean isCalibration, isCalibrationSuccess;
    public boolean isLowPower, isUnLock, isFlying;
    public int Pitch, Roll, Yaw, speed;
    public boolean isNoHead, isFlip, isNewMode;
    public boolean isGyroErr, isPressErr, isOptFlowErr, isStuckErr;
    public int VersionCode;
    public int ManufacturerCode;
    public String SN;
    /**
     * Eleven int slots next to the SN string, matching the eleven bytes setRevData copies;
     * setRevData sets only the SN string, not these.
     */
    public int SN1, SN2, SN3, SN4, SN5, SN6, SN7, SN8, SN9, SN10, SN11;
    public int checkCode;

    /**
     * A 25-byte length; the SN bytes that setRevData reads at offsets 12 to 22 lie within it.
     */
    public static final int REV_LEN = 25;

    /**
     * 获取新版本对应的字符串，见{@link LG_RECV#VersionCode}
     * 例如：VersionCode：03 获取到：0.0.3
     *       VersionCode：22 获取到：0.2.2
     *       VersionCode：101获取到：1.0.1
     */
    public String getVersionCode() {
        // The last digit becomes the third part, the tens digit the middle part, and all higher
        // digits the first part. So 101 gives 1.0.1, and 1234 gives 12.3.4 because top keeps every
        // digit above the tens.
        if (VersionCode >= 100) {
            int bottom = VersionCode % 10;
            int middle = (VersionCode / 10) % 10;
            int top = (VersionCode / 10) / 10;
            return top + "." + middle + "." + bottom;
        } else if (VersionCode >= 10) {
            int bottom = VersionCode % 10;
            int top = (VersionCode / 10) % 10;
            return 0 + "." + top + "." + bottom;
        } else {
            // Values below 10, negatives included, are appended as they are after 0.0., so 5 gives
            // 0.0.5 and -3 gives 0.0.-3.
            return 0 + "." + 0 + "." + VersionCode;
        }
    }

    @Override
    public String toString() {
        return "LG_RECV{" +
                "Voltage=" + Voltage +
                ", CtrlCapture=" + CtrlCapture +
                ", CtrlRecord=" + CtrlRecord +
                ", CtrlConnected=" + CtrlConnected +
                ", isCalibration=" + isCalibration +
                ", isCalibrationSuccess=" + isCalibrationSuccess +
                ", isLowPower=" + isLowPower +
                ", isUnLock=" + isUnLock +
                ", isFlying=" + isFlying +
                ", Pitch=" + Pitch +
                ", Roll=" + Roll +
                ", Yaw=" + Yaw +
                ", speed=" + speed +
                ", isNoHead=" + isNoHead +
                ", isFlip=" + isFlip +
                ", isNewMode=" + isNewMode +
                ", isGyroErr=" + isGyroErr +
                ", isPressErr=" + isPressErr +
                ", isOptFlowErr=" + isOptFlowErr +
                ", isStuckErr=" + isStuckErr +
                ", VersionCode=" + VersionCode +
                ", ManufacturerCode=" + ManufacturerCode +
                ", SN='" + SN + '\'' +
                ", SN1=" + SN1 +
                ", SN2=" + SN2 +
                ", SN3=" + SN3 +
                ", SN4=" + SN4 +
                ", SN5=" + SN5 +
                ", SN6=" + SN6 +
                ", SN7=" + SN7 +
                ", SN8=" + SN8 +
                ", SN9=" + SN9 +
                ", SN10=" + SN10 +
                ", SN11=" + SN11 +
                ", checkCode=" + checkCode +
                '}';
    }
}
