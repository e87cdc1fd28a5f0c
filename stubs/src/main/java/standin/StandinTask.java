// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** A scheduled task: runs at tick nextRun, then every period ticks (period 0: once). */
final class StandinTask implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    volatile boolean cancelled;
    boolean done;

    StandinTask(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
