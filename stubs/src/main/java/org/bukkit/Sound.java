package org.bukkit;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public enum Sound {
	BLOCK_END_PORTAL_SPAWN, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
