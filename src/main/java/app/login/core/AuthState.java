/*
 * Process-wide one-tap login state kept in static atomics and volatile fields, so any thread reads
 * the latest written value without locking, and the atomics also allow compare-and-set updates.
 */
package app.login.core;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一键登录流程的进程内状态（运营商取号与授权页共用）
 */
public class AuthState {
    /** 授权页是否可以打开，打开后置 false，结果回调后恢复 */
    public static final AtomicBoolean canOpen = new AtomicBoolean(true);
    public static final AtomicBoolean opened = new AtomicBoolean(false);
    public static volatile boolean allowOpen = true;
    public static volatile long runStartTime;
    public static volatile long startTime;
    public static volatile long startWallTime;
    public static volatile long startUptime;
    /** 0 未配置，1 取号就绪，2 需重新取号 */
    public static final AtomicInteger authStep = new AtomicInteger(0);
    public static final AtomicBoolean loginReady = new AtomicBoolean(false);
}
