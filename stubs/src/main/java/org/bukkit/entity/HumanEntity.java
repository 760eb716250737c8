package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface HumanEntity extends InventoryHolder {

	InventoryView openInventory(Inventory inventory);

	void closeInventory();
}
