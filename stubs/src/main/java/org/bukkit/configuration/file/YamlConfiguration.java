package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import consolehost.ConsoleHost;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public class YamlConfiguration extends FileConfiguration {

	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				config.values.putAll(ConsoleHost.readYaml(in));
			} catch (IOException e) {
				// A failed read throws here, unlike Bukkit, which logs the error and returns an
				// empty configuration.
				throw new IllegalArgumentException("Cannot read " + file, e);
			}
		}
		return config;
	}

	public boolean isSet(String path) {
		return values.containsKey(path);
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = values.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	@Override
	public YamlConfigurationOptions options() {
		return options;
	}

	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<>();
		if (options.copyDefaults) {
			all.putAll(defaults);
		}
		all.putAll(values);
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (header + new Yaml(dump).dump(all)).getBytes(StandardCharsets.UTF_8));
	}
}
