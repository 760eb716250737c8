package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

import consolehost.ConsoleHost;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public final class Bukkit {

	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		// Replaces any server already set, where Bukkit throws once a server is set.
		Bukkit.server = server;
	}

	private static ConsoleHost host() {
		return (ConsoleHost) server;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return host().getOnlinePlayers();
	}

	public static BukkitScheduler getScheduler() {
		return host().getScheduler();
	}

	public static ConsoleCommandSender getConsoleSender() {
		return host();
	}

	public static boolean getOnlineMode() {
		return false;
	}

	public static String getVersion() {
		return "console host (MC: 1.16.5)";
	}

	public static String getName() {
		return "ConsoleHost";
	}
}
