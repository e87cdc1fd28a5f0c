// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Time passes only through tick(); every task, async ones included, runs on the calling thread. */
final class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<StandinTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    private synchronized StandinTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null || task == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        StandinTask t = new StandinTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period <= 0 ? 0 : period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Bukkit hands asynchronous tasks to a separate worker thread; this stub queues them
        // exactly as runTask does, so they run on the next tick() on the thread that calls tick().
        return schedule(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (StandinTask t : tasks) {
            if (t.id == taskId) {
                t.cancel();
            }
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (StandinTask t : tasks) {
            if (plugin == null || t.owner == plugin) {
                t.cancel();
            }
        }
    }

    /** One server tick: runs, in scheduling order, the tasks due now; tasks added meanwhile wait. */
    void tick() {
        List<StandinTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled || t.done);
            for (StandinTask t : tasks) {
                if (t.nextRun <= currentTick) {
                    due.add(t);
                }
            }
        }
        for (StandinTask t : due) {
            if (t.cancelled || t.done) {
                continue;
            }
            if (t.period > 0) {
                t.nextRun = currentTick + t.period;
            } else {
                t.done = true;
            }
            try {
                t.runnable.run();
            } catch (Throwable e) {
                server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
            }
        }
    }
}
