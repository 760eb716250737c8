package org.bukkit.scheduler;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface BukkitTask {

	int getTaskId();
}
