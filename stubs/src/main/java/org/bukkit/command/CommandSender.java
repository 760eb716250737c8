package org.bukkit.command;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);

	boolean isOp();
}
