package org.bukkit.inventory;

import java.util.HashMap;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface Inventory {

	/** Returns what did not fit, by its index in items. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
