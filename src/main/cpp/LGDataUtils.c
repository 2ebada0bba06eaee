/*
 * libLGDataUtils: the no-GPS drone's frames, for the two natives of com.talnoria.LG_DATA.
 *
 * Control frame (phone -> drone), LG_SEND.Length bytes (20), one byte a field:
 *   0 Head (0x66)      1 Length         2 Roll         3 Pitch        4 Acc          5 Yaw
 *   6 switches: bit0 Land, bit1 FastStop, bit2 GyroCalibration, bit3 Rotate,
 *               bit4 LightCtrl, bit5 HandDetect, bit6 Lock, bit7 NoHead
 *   7 Speed            8 Resolution     9 LowSpeedMode 10 NewMode     11 Flag
 *  12 FollowPitch     13 FollowYaw     14 FollowAcc   15 FollowRoll  16-17 reserved (0)
 *  18 check (XOR of bytes 2..17)       19 End (0x99); both written by LG_DATA.getSendBytes
 *
 * Status frame (drone -> phone), LG_RECV.REV_LEN bytes (25):
 *   0 Head (0x66)      1 Voltage x10 (37 = 3.7 V)
 *   2 status: bit0 CtrlCapture, bit1 CtrlRecord, bit2 CtrlConnected, bit3 isCalibration,
 *             bit4 isCalibrationSuccess, bit5 isLowPower, bit6 isUnLock, bit7 isFlying
 *   3 Pitch            4 Roll           5 Yaw          6 speed
 *   7 errors: bit0 isNoHead, bit1 isFlip, bit2 isNewMode, bit3 isGyroErr, bit4 isPressErr,
 *             bit5 isOptFlowErr, bit6 isStuckErr
 *   8 VersionCode      9 ManufacturerCode              10-11 reserved
 *  12-22 SN1..SN11 (ASCII, NUL padded; LG_DATA reads the SN string itself)
 *  23 checkCode (XOR of bytes 1..22)   24 End (0x99)
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define SEND_MIN 20
#define REV_LEN 25

static jint get_int(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static void set_int(JNIEnv *env, jobject obj, jclass cls, const char *name, jint value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static void set_bool(JNIEnv *env, jobject obj, jclass cls, const char *name, int value) {
    (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, cls, name, "Z"), value ? JNI_TRUE : JNI_FALSE);
}

static const char *SEND_FIELDS[] = {"Head", "Length", "Roll", "Pitch", "Acc", "Yaw"};
static const char *SEND_SWITCHES[] = {"Land", "FastStop", "GyroCalibration", "Rotate",
                                      "LightCtrl", "HandDetect", "Lock", "NoHead"};
static const char *SEND_TAIL[] = {"Speed", "Resolution", "LowSpeedMode", "NewMode", "Flag",
                                  "FollowPitch", "FollowYaw", "FollowAcc", "FollowRoll"};
static const char *RECV_STATUS[] = {"CtrlCapture", "CtrlRecord", "CtrlConnected", "isCalibration",
                                    "isCalibrationSuccess", "isLowPower", "isUnLock", "isFlying"};
static const char *RECV_ERRORS[] = {"isNoHead", "isFlip", "isNewMode", "isGyroErr",
                                    "isPressErr", "isOptFlowErr", "isStuckErr"};
static const char *RECV_AXES[] = {"Pitch", "Roll", "Yaw", "speed"};

JNIEXPORT jbyteArray JNICALL Java_com_talnoria_LG_1DATA_getSendData(JNIEnv *env, jclass clazz, jobject send) {
    jclass cls = (*env)->GetObjectClass(env, send);
    jint length = get_int(env, send, cls, "Length");
    if (length < SEND_MIN) length = SEND_MIN;
    jbyte frame[256];
    if (length > (jint) sizeof(frame)) length = sizeof(frame);
    memset(frame, 0, sizeof(frame));
    int i;
    for (i = 0; i < 6; i++) frame[i] = (jbyte) get_int(env, send, cls, SEND_FIELDS[i]);
    frame[1] = (jbyte) length;
    for (i = 0; i < 8; i++) {
        if (get_int(env, send, cls, SEND_SWITCHES[i]) != 0) frame[6] |= (jbyte) (1 << i);
    }
    for (i = 0; i < 9; i++) frame[7 + i] = (jbyte) get_int(env, send, cls, SEND_TAIL[i]);
    jbyteArray out = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, out, 0, length, frame);
    return out;
}

JNIEXPORT jobject JNICALL Java_com_talnoria_LG_1DATA_setRevData(JNIEnv *env, jclass clazz, jbyteArray data, jint length) {
    unsigned char frame[REV_LEN];
    memset(frame, 0, sizeof(frame));
    jint size = (*env)->GetArrayLength(env, data);
    if (length > size) length = size;
    if (length > REV_LEN) length = REV_LEN;
    if (length > 0) (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) frame);

    jclass cls = (*env)->FindClass(env, "com/talnoria/LG_RECV");
    jobject recv = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetDoubleField(env, recv, (*env)->GetFieldID(env, cls, "Voltage", "D"), frame[1] / 10.0);
    int i;
    for (i = 0; i < 8; i++) set_bool(env, recv, cls, RECV_STATUS[i], frame[2] & (1 << i));
    for (i = 0; i < 4; i++) set_int(env, recv, cls, RECV_AXES[i], frame[3 + i]);
    for (i = 0; i < 7; i++) set_bool(env, recv, cls, RECV_ERRORS[i], frame[7] & (1 << i));
    set_int(env, recv, cls, "VersionCode", frame[8]);
    set_int(env, recv, cls, "ManufacturerCode", frame[9]);
    char name[8];
    for (i = 0; i < 11; i++) {
        snprintf(name, sizeof(name), "SN%d", i + 1);
        set_int(env, recv, cls, name, frame[12 + i]);
    }
    set_int(env, recv, cls, "checkCode", frame[23]);
    return recv;
}
