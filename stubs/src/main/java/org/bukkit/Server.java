package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface Server {

	Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

	PluginManager getPluginManager();

	/** An online player by name, else null. */
	Player getPlayer(String name);
}
