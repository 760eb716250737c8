package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface PluginManager {

	void registerEvents(Listener listener, Plugin plugin);
}
