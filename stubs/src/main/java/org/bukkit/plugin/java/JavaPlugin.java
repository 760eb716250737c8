package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import consolehost.ConsoleHost;

/**
 * Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. The
 * console host that is loading the plugin hands it its description, data folder and name.
 */
public abstract class JavaPlugin implements Plugin {

	private final ConsoleHost host = (ConsoleHost) Bukkit.getServer();
	private final Logger logger = new Logger(host.getPluginName(), null) {
		@Override
		public void log(LogRecord record) {
			host.print("[" + getName() + "] " + record.getMessage());
		}
	};
	private FileConfiguration config;

	public Server getServer() {
		return host;
	}

	public PluginDescriptionFile getDescription() {
		return host.getDescription();
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return host.getDataFolder();
	}

	public boolean isEnabled() {
		return host.isEnabled();
	}

	/** Keys missing from the data folder's config.yml fall back to the bundled one. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		YamlConfiguration loaded = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		ConsoleHost.readYaml(getClass().getResourceAsStream("/config.yml")).forEach(loaded::addDefault);
		config = loaded;
	}

	/** Writes the bundled config.yml to the data folder unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
