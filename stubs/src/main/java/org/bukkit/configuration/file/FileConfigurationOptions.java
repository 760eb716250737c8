package org.bukkit.configuration.file;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public class FileConfigurationOptions {

	/** Whether save writes the defaults too. */
	boolean copyDefaults;

	FileConfigurationOptions() {
	}

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
