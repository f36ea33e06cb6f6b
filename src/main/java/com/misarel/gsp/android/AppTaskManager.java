package com.misarel.gsp.android;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps at most one repeating task of a factory on a timer: schdule starts one unless it runs,
 * cancel stops it so that a later schdule starts a fresh one.
 */
public class AppTaskManager {

    public interface TaskFactory {
        TimerTask createTask();
    }

    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean fixedRate;
    private TimerTask task;

    /**
     * @param fixedRate true: Timer.scheduleAtFixedRate, false: Timer.schedule.
     */
    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean fixedRate) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.fixedRate = fixedRate;
    }

    public synchronized void schdule() {
        if (task != null) {
            return;
        }
        task = factory.createTask();
        if (fixedRate) {
            timer.scheduleAtFixedRate(task, delay, period);
        } else {
            timer.schedule(task, delay, period);
        }
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
