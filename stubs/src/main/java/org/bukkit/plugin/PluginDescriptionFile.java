package org.bukkit.plugin;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public class PluginDescriptionFile {

	private final String version;

	public PluginDescriptionFile(String version) {
		this.version = version;
	}

	/** As plugin.yml gives it. */
	public String getVersion() {
		return version;
	}
}
