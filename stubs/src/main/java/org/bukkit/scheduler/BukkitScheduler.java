// Stand-in for Bukkit's scheduler: tasks wait a number of ticks; whoever drives the server (the
// console's loop, 20 ticks a second, or a test) calls tick() on the server's own thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long due, Runnable run) {}

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /**
     * Returns no BukkitTask, so tasks cannot be cancelled.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(now + Math.max(1, delay), task));
    }

    /** One tick passes; the tasks then due run. */
    public void tick() {
        now++;
        List<Task> due = tasks.stream().filter(t -> t.due() <= now).toList();
        tasks.removeAll(due);
        due.forEach(t -> t.run().run());
    }
}
