package org.bukkit.plugin;

import java.util.logging.Logger;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface Plugin {

	PluginDescriptionFile getDescription();

	Logger getLogger();
}
