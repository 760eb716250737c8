package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface BukkitScheduler {

	void cancelTask(int taskId);

	boolean isCurrentlyRunning(int taskId);

	boolean isQueued(int taskId);

	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

	BukkitTask runTask(Plugin plugin, Runnable task);
}
