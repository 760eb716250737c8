package org.bukkit.configuration.file;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public class YamlConfigurationOptions extends FileConfigurationOptions {

	String header;

	YamlConfigurationOptions() {
	}

	public YamlConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	@Override
	public YamlConfigurationOptions copyDefaults(boolean value) {
		super.copyDefaults(value);
		return this;
	}
}
