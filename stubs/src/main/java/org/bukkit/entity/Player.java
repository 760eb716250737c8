package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

	String getName();

	UUID getUniqueId();

	boolean isOnline();

	/** A copy of where the player stands. */
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
