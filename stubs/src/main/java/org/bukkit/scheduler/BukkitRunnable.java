package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import consolehost.HostScheduler;

/**
 * Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call.
 * Asynchronous tasks run on the console host's main thread too.
 */
public abstract class BukkitRunnable implements Runnable {

	private BukkitTask task;

	private BukkitTask schedule(long delay, long period) {
		task = ((HostScheduler) Bukkit.getScheduler()).schedule(this, delay, period);
		return task;
	}

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return schedule(delay, period);
	}

	public BukkitTask runTaskLater(Plugin plugin, long delay) {
		return schedule(delay, 0);
	}

	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
		return schedule(delay, 0);
	}

	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		return schedule(delay, period);
	}

	/** A second cancel is harmless. */
	public void cancel() {
		Bukkit.getScheduler().cancelTask(task.getTaskId());
	}
}
