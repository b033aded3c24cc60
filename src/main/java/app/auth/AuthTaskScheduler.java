/*
 * Runs CarrierAuthManager.checkAndStart again 2000 ms later on one shared single-thread scheduler,
 * so retries leave the caller's thread and run one after another.
 */
package app.auth;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 配置未就绪时，稍后在自己的单线程上重新检查并开始取号
 */
public class AuthTaskScheduler {
    private static final long RETRY_DELAY_MS = 2000;
    private static final AuthTaskScheduler INSTANCE = new AuthTaskScheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static AuthTaskScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Each call queues another independent run, and the executor itself is passed to
     * checkAndStart.
     */
    public void schedule(int type, long uptime, long wallTime) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                CarrierAuthManager.getInstance().checkAndStart(executor);
            }
        }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
