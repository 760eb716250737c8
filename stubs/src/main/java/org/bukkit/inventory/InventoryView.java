package org.bukkit.inventory;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public abstract class InventoryView {

	public abstract String getTitle();
}
