package com.zalsano.staffsummoner;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for the plugin, handed on to bStats' own client.
 */
public class MetricsLite extends Metrics {

	public MetricsLite(JavaPlugin plugin, int pluginId) {
		super(plugin, pluginId);
	}
}
