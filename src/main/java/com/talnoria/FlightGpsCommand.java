/*
 * Builds what the flight link sends each cycle. setStick and pulse change the GPS control frame
 * and the non-GPS LG_DATA.sendData in place. Setting updates, setting requests and follow
 * positions become LGBase frames queued in pending. FlightMaster's link thread reads control and
 * drains pending about every 100 ms, so changes take effect on the next send. setting is both the
 * edit buffer and the plane's last reported settings, because FlightMaster decodes incoming
 * settings straight into it; the setters change it only locally until sendSettingData is called.
 */
package com.talnoria;

import android.os.Handler;
import android.os.Looper;

import com.talnoria.gps.LGBase;
import com.talnoria.gps.LGControlBean;
import com.talnoria.gps.LGGetSettingBean;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 发给飞机的命令：GPS 飞机的控制帧和其它 LGBase 帧，无 GPS 飞机的 LG_DATA.sendData
 */
public class FlightGpsCommand {
    /** 飞机航向角 */
    public static volatile short angle;
    /** 飞行模式：1-4 为动作模式，2 跟随，3 环绕，4 定点 */
    public static volatile int currentMode;
    public static volatile boolean isPointFlightStatus;
    public static volatile boolean isFlying;
    public static volatile int verticalHeight;
    public static volatile int heightSpeed;

    /** GPS 飞机的控制帧，每个周期发送 */
    public final LGControlBean control = new LGControlBean();
    /** 要发给飞机的设置，收到飞机的设置时更新 */
    public final LGGetSettingBean setting = new LGGetSettingBean();
    /** 下个周期发送的其它帧 */
    final Queue<byte[]> pending = new ConcurrentLinkedQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    {
        // Defaults used until the plane's own settings arrive and overwrite them; they are also
        // what sendSettingData sends if no reply has come yet.
        setting.Maxhigh = 30;
        setting.Maxdistance = 30;
        setting.circlespeed = 3;
        setting.circleradius = 10;
    }

    /**
     * 摇杆（0-255，中间 128），两种飞机的控制帧都改变
     *
     * @param axis 0 横滚，1 俯仰，2 油门，3 航向
     */
    public void setStick(int axis, int value) {
        // Each case writes both frames in one chained assignment, so either aircraft type gets the
        // same value; any axis other than 0, 1 or 2 falls through to yaw.
        switch (axis) {
            case 0:
                control.rocker1 = LG_DATA.sendData.Roll = value;
                break;
            case 1:
                control.rocker2 = LG_DATA.sendData.Pitch = value;
                break;
            case 2:
                control.rocker3 = LG_DATA.sendData.Acc = value;
                break;
            default:
                control.rocker4 = LG_DATA.sendData.Yaw = value;
                break;
        }
    }

    /**
     * 一次性的命令：把控制帧（control 或 LG_DATA.sendData）的这个字段置 1，半秒后清零
     */
    public void pulse(final Object frame, final String field) {
        try {
            // Resolves a public field by name; an unknown name throws IllegalArgumentException in
            // the caller before anything is set.
            final Field target = frame.getClass().getField(field);
            target.setInt(frame, 1);
            // The reset runs on the main looper 500 ms later, so the flag stays set for about five
            // send rounds; a second pulse inside that window is cleared by the first pulse's
            // timer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        target.setInt(frame, 0);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, 500);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }

    private void send(final byte funCode, final byte[] payload) {
        pending.add(new LGBase() {
            @Override
            public byte getFunCode() {
                return funCode;
            }

            @Override
            public byte[] getPayload() {
                return payload;
            }
        }.getBytes());
    }

    /**
     * 向飞机请求它的设置（回传 126）
     */
    public void initSettingData() {
        // Uses the same function code as sendSettingData; only the empty payload marks this as a
        // request instead of an update.
        send(LGBase.SEND_EXCHANGE_SETTING, new byte[0]);
    }

    /**
     * 把编辑的设置发给飞机
     */
    public void sendSettingData() {
        send(LGBase.SEND_EXCHANGE_SETTING, LGDataUtils.encode(setting, LGDataUtils.SETTING));
    }

    /**
     * 跟随模式时把手机位置发给飞机
     */
    public void setFollowGps(double lng, double lat) {
        // Positions are dropped unless the mode is follow. Coordinates become little-endian int32
        // in 1e-7 degrees, latitude first: 22.5 degrees is sent as 225000000.
        if (currentMode == LGBase.SEND_FOLLOW) {
            send(LGBase.SEND_FOLLOW, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) (lat * 1e7)).putInt((int) (lng * 1e7)).array());
        }
    }

    public void setSurroundRadius(int radius) {
        setting.circleradius = radius;
    }

    public void setSurroundSpeed(int speed) {
        setting.circlespeed = speed;
    }

    /**
     * @param direction 1 左，0 右
     */
    public void setSurroundDirection(int direction) {
        setting.direction = direction;
    }

    public void setLimitHeight(short height) {
        setting.Maxhigh = height;
    }

    public void setLimitDistance(short distance) {
        setting.Maxdistance = distance;
    }

    /**
     * 新手模式：GPS 飞机在设置中，无 GPS 飞机在控制帧中
     */
    public void setNewOpenMode(boolean open) {
        setting.upro_mode = open ? 1 : 0;
        LG_DATA.sendData.NewMode = open ? 1 : 0;
    }
}
