package org.bukkit.inventory.meta;

import java.util.List;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface ItemMeta {

	void setDisplayName(String name);

	void setLore(List<String> lore);
}
