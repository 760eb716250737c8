package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface SkullMeta extends ItemMeta {

	boolean setOwningPlayer(OfflinePlayer owner);

	/** The owner's name. */
	String getOwner();
}
