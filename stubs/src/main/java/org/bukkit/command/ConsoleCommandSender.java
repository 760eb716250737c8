package org.bukkit.command;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface ConsoleCommandSender extends CommandSender {
}
