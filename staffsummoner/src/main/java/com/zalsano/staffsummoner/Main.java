/*
 * Plugin entry point that owns the request state shared with the listener, through public maps and
 * the update flag. The command builds the staff menu, lets staffers accept or deny their pending
 * request, and lets admins reload the config. Accepting plays a sound and particle rings around
 * the requester, then teleports the staffer after 65 ticks if the same request still stands.
 * Startup runs a background version check, writes the default config and registers the listener.
 * With "use-permissions" off, operator status takes the place of the staffer and admin permissions
 * for accept, deny and reload.
 */
package com.zalsano.staffsummoner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin {

	public HashMap<Player, Player> StafferRequested = new HashMap<>(); //HashMap<Stafferwhoaccept,Player who requested him>
	/**
	 * Key is the requester's UUID and value is the time in milliseconds when the request was sent.
	 * The countdown task reads it every second.
	 */
	public HashMap<UUID, Long> StafferCountdown = new HashMap<>();
	/**
	 * Key is the requester and value is the repeating countdown task, so accept, deny and expiry
	 * can cancel it.
	 */
	public HashMap<Player, BukkitTask> StafferRequestTask = new HashMap<>();
	/**
	 * Holds a player's particle task while the ring effect runs. It is removed when the effect
	 * stops after 65 ticks.
	 */
	public HashMap<Player, BukkitTask> PlayerParticle = new HashMap<>();
	/**
	 * Written by the asynchronous update check and read by the join handler. It stays false unless
	 * the check completes and the versions match.
	 */
	boolean updated = false;

	/**
	 * Builds the staff menu as a default-size chest. It holds one head per online player with
	 * "ss.staffer", skipping the opener and any staffer who already has a pending request. Heads
	 * beyond the chest's capacity are left out by addItem.
	 */
	public Inventory ssGUI(Player player) {

		Inventory gui = getServer().createInventory(player, InventoryType.CHEST,
				ChatColor.translateAlternateColorCodes('&', getConfig().getString("title-gui")));
		for (Player p : Bukkit.getOnlinePlayers()) {

			if (p.hasPermission("ss.staffer")) {
				if (p != player) // Don't add yourself in the gui
					if (!StafferRequested.containsKey(p)) {

						List<String> lore = new ArrayList<>(); // Just to color the lore of the custom heads

						for (String l : getConfig().getStringList("lore-heads-gui")) {
							lore.add(ChatColor.translateAlternateColorCodes('&', l));

						}

						ItemStack testa = new ItemStack(Material.PLAYER_HEAD);
						SkullMeta testaMeta = (SkullMeta) testa.getItemMeta();
						// Setting the owning player is what lets the click handler find the
						// staffer again through the skull's owner.
						testaMeta.setOwningPlayer(p);

						testaMeta.setDisplayName(ChatColor
								.translateAlternateColorCodes('&', getConfig().getString("color-name-staff-gui"))
								+ p.getName());
						testaMeta.setLore(lore);
						testa.setItemMeta(testaMeta);

						gui.addItem(testa);

					}
			}
		}

		return gui;
	}

	/**
	 * Draws a five-point star of particles with radius 3.5 around the player every 5 ticks, and
	 * stops it 65 ticks later, which gives about 13 draws. The containsKey guard keeps a second
	 * call from starting another effect while one is running.
	 */
	private void createFlameRings(Player p) {

		int points = 5;

		if (!PlayerParticle.containsKey(p)) {

			PlayerParticle.put(p, new BukkitRunnable() {

				@Override
				public void run() {

					if (p.isOnline()) {
						Location origin = p.getLocation();
						for (int i = 0; i < points; i++) {
							// Get the two angles to plot between
							double angle = (360d / points) * i;
							// Joining point i to point i + 2 links points 144 degrees apart, so
							// the five segments form a star rather than a pentagon. For i = 0 the
							// segment runs from 0 to 144 degrees.
							double nextAngle = (360d / points) * (i + 2);
							// Make these angle into radians (java uses radians)
							angle = Math.toRadians(angle);
							nextAngle = Math.toRadians(nextAngle);
							// Get start values
							double x = Math.cos(angle) * 3.5;
							double z = Math.sin(angle) * 3.5;
							// Get next values
							double x2 = Math.cos(nextAngle) * 3.5;
							double z2 = Math.sin(nextAngle) * 3.5;
							// Work out difference
							double deltaX = x2 - x;
							double deltaZ = z2 - z;
							// Work out how far along the line to plot, scaled by 0.11
							double distance = Math.sqrt(((deltaX - x) * (deltaX - x)) + ((deltaZ - z) * (deltaZ - z)))
									* 0.11;
							// Step along the line from the start point in increments of 0.02
							for (double c2 = 0; c2 < distance - 0.1; c2 += 0.02) {
								// Plot the particles
								origin.add(x + (deltaX * c2), 0, z + (deltaZ * c2));
								p.getWorld().spawnParticle(Particle.CRIT_MAGIC, origin, 6, 0D, 0D, 0D, 0);
								origin.subtract(x + (deltaX * c2), 0, z + (deltaZ * c2));
							}
						}
					}
				}
			}.runTaskTimer(this, 0, 5L));
			// Stops the particle task and frees the map entry, so the effect can be started again
			// for this player.
			new BukkitRunnable() {
				@Override
				public void run() { // Remove this repeating Task

					Bukkit.getScheduler().cancelTask(PlayerParticle.get(p).getTaskId());
					PlayerParticle.remove(p);

				}
			}.runTaskLater(this, 65L);
		}

	}

	/**
	 * Plays the effect at the requester and teleports the staffer after the same 65 ticks that the
	 * particle effect lasts.
	 */
	public void teleportEffect(Player staffer, Player player) {

		player.getWorld().playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 0.5F, 0.85F);
		createFlameRings(player);

		new BukkitRunnable() {
			@Override
			public void run() {

				// If either player has left by then, nothing happens here and the entries stay for
				// the countdown task to clear. Nothing happens either once the request was denied,
				// expired or already answered.
				if (staffer.isOnline() && player.isOnline() && StafferRequested.get(staffer) == player) { // Only if both are still on the server
					staffer.teleport(player.getLocation());
					StafferRequested.remove(staffer);
					StafferCountdown.remove(player.getUniqueId());
					// Because the identity check passed, the request is still live. Expiry, deny
					// and the countdown task's own cleanup remove the request and task entries
					// together, so the task entry can be read here.
					if (Bukkit.getScheduler().isQueued(StafferRequestTask.get(player).getTaskId())) {
						Bukkit.getScheduler().cancelTask(StafferRequestTask.get(player).getTaskId());
					}

					StafferRequestTask.remove(player);

				}
			}
		}.runTaskLater(this, 65L);
	}

	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "StaffSummoner ON");
		int pluginId = 8056;
		new MetricsLite(this, pluginId);

		// Runs off the main thread. It reads the first line of the response and compares it,
		// ignoring case, with the version in plugin.yml. Any failure is only logged, and the flag
		// stays false.
		Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
			try {
				// A system property can replace the address that is checked.
				URL url = new URL(System.getProperty("staffsummoner.update-url", "https://api.spigotmc.org/legacy/update.php?resource=80936"));
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				String version = reader.readLine();
				// make sure version is the same
				if (!getDescription().getVersion().equalsIgnoreCase(version)) {
					Bukkit.getConsoleSender().sendMessage(
							"§b§lStaffSummoner §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/staff-summoner.80936/updates");
					updated = false;
				} else {
					updated = true;
				}
			} catch (Exception e) {
				getLogger().info("Failed to check the update.");
			}
		});

		// Missing keys are filled from the bundled defaults, and config.yml is written only when
		// it does not yet exist.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();

		getServer().getPluginManager().registerEvents(new Events(this), this);
	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "StaffSummoner OFF");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]) {
		if (cmd.getName().equalsIgnoreCase("ss") || cmd.getName().equalsIgnoreCase("staffsummoner")) {

			// Picks between the permission-based branch and the operator-based branch below.
			if (getConfig().getBoolean("use-permissions")) {
				// With no arguments only a player gets the menu; the console gets no reply.
				if (args.length == 0) {

					if (sender instanceof Player) {
						Player p = (Player) sender; // Creating Player Object for cast

						if (p.hasPermission("ss.use")) {

							p.openInventory(ssGUI(p));

						} else {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("no-permission")));
						}

					}
				} else { //If Args > 0
					if (sender.hasPermission("ss.use")) {

						// Help does not return, but the other branches test different words, so
						// nothing else runs for "help".
						if (args[0].equalsIgnoreCase("help")) {

							sender.sendMessage("/staffsummoner : Open the GUI");
							if (sender.hasPermission("ss.admin")) {
								sender.sendMessage("/staffsummoner reload : Config reload");

							}
						}

						if (sender.hasPermission("ss.staffer")) {
							if (args[0].equalsIgnoreCase("accept")) {
								if (sender instanceof Player) {
									// The sender can be used as a key directly, because
									// StafferRequested is keyed by the staffer's Player object.
									if (StafferRequested.containsKey(sender)) {

										Player staffer = (Player) sender; //CASTING Sender to Player
										Player player = StafferRequested.get(staffer); //The player who requested this staffer

										if (staffer.isOnline() && player.isOnline()) {

											String teleporting = getConfig().getString("teleporting-message");

											if (teleporting.contains("%u%")) {
												teleporting = teleporting.replace("%u%", player.getName());

											}
											staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', teleporting));
											// Accepting leaves the request in place and the
											// countdown running. If it expires within the 65-tick
											// delay, the delayed teleport finds the request gone
											// and does nothing.
											teleportEffect(staffer, player);
										} else {
											String cannotaccept = getConfig().getString("cannot-accept-request");

											if (cannotaccept.contains("%u%")) {
												cannotaccept = cannotaccept.replace("%u%", player.getName());

											}
											staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', cannotaccept));
										}

									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
												getConfig().getString("no-request")));
									}
								}

							}
							if (args[0].equalsIgnoreCase("deny")) {
								if (sender instanceof Player) {
									if (StafferRequested.containsKey(sender)) {

										Player staffer = (Player) sender;
										Player player = StafferRequested.get(staffer);

										if (staffer.isOnline()) {

											String reason = "";

											// The reason is taken only when exactly one word
											// follows "deny"; with more words it stays empty.
											if (args.length == 2 && (args[1] != "" || args[1] != " ")) {

												reason = args[1];

											}

											// Cancelling the countdown task here means no expiry
											// message follows the denial.
											StafferRequested.remove(staffer);
											StafferCountdown.remove(player.getUniqueId());
											Bukkit.getScheduler().cancelTask(StafferRequestTask.get(player).getTaskId());
											StafferRequestTask.remove(player);

											// The same denial text goes to both the staffer and
											// the requester.
											String denied = getConfig().getString("message-request-denied");

											if (denied.contains("%u%")) {
												denied = denied.replace("%u%", player.getName());

											}

											if (denied.contains("%reason-deny%")) {
												denied = denied.replace("%reason-deny%", reason);

											}

											staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', denied));

											if (player.isOnline()) {
												player.sendMessage(ChatColor.translateAlternateColorCodes('&', denied));

											}

										}
									} else {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
												getConfig().getString("no-request")));
									}
								}

							}

						}
					}
					// Reload is checked apart from "ss.use", so an admin without "ss.use" can
					// still reload.
					if (sender.hasPermission("ss.admin")) {
						if (args[0].equalsIgnoreCase("reload")) {
							reloadConfig();
							sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
						}

					}
				}
			} else { // If use-permissions: false

				if (args.length == 0) {

					// Without permissions, any player can open the menu.
					if (sender instanceof Player) {
						Player p = (Player) sender; // Creating Player Object for cast

						// Without permissions everyone can use the gui
						p.openInventory(ssGUI(p)); // Open the proper GUI

					}
				} else {
					if (args[0].equalsIgnoreCase("help")) {

						sender.sendMessage("/staffsummoner : Open the GUI");
						if (sender.isOp()) {
							sender.sendMessage("/staffsummoner reload : Config reload");

						}
					}

					// In this mode accept, deny and reload all need operator status; help is open
					// to everyone.
					if (sender.isOp()) {
						if (args[0].equalsIgnoreCase("accept")) {
							if (sender instanceof Player) {
								if (StafferRequested.containsKey(sender)) {

									Player staffer = (Player) sender; //CASTING Sender to Player
									Player player = StafferRequested.get(staffer); //The player who requested this staffer

									if (staffer.isOnline() && player.isOnline()) {

										String teleporting = getConfig().getString("teleporting-message");

										if (teleporting.contains("%u%")) {
											teleporting = teleporting.replace("%u%", player.getName());

										}
										staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', teleporting));
										teleportEffect(staffer, player);
									} else {
										String cannotaccept = getConfig().getString("cannot-accept-request");

										if (cannotaccept.contains("%u%")) {
											cannotaccept = cannotaccept.replace("%u%", player.getName());

										}
										staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', cannotaccept));
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("no-request")));
								}
							}

						}
						if (args[0].equalsIgnoreCase("deny")) {
							if (sender instanceof Player) {
								if (StafferRequested.containsKey(sender)) {

									Player staffer = (Player) sender;
									Player player = StafferRequested.get(staffer);

									if (staffer.isOnline()) {

										String reason = "";

										if (args.length == 2 && (args[1] != "" || args[1] != " ")) {

											reason = args[1];

										}

										StafferRequested.remove(staffer);
										StafferCountdown.remove(player.getUniqueId());
										Bukkit.getScheduler().cancelTask(StafferRequestTask.get(player).getTaskId());
										StafferRequestTask.remove(player);

										String denied = getConfig().getString("message-request-denied");

										if (denied.contains("%u%")) {
											denied = denied.replace("%u%", player.getName());

										}

										if (denied.contains("%reason-deny%")) {
											denied = denied.replace("%reason-deny%", reason);

										}

										staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', denied));
										if (player.isOnline()) {

											player.sendMessage(ChatColor.translateAlternateColorCodes('&', denied));
										}

									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("no-request")));
								}
							}

						}
						if (args[0].equalsIgnoreCase("reload")) {
							reloadConfig();
							sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
						}
					}
				}
			}
			// Returning false for other command names lets Bukkit show their usage text.
			return true;
		}
		return false;
	}
}
