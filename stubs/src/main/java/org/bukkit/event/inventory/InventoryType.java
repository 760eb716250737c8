package org.bukkit.event.inventory;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public enum InventoryType {
	/** 27 slots. */
	CHEST
}
