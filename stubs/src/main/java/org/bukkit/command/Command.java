package org.bukkit.command;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public abstract class Command {

	private final String name;

	protected Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
