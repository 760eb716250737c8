/*
 * Runs the plugin: it loads the config, registers the Events listener, and handles /ss and
 * /staffsummoner. With no arguments the command opens a chest of heads, one for each available
 * staffer, and Events turns a click into a request held in the public maps declared here. When a
 * staffer accepts, a sound plays and a particle star appears around the requester, and after 65
 * ticks the staffer is teleported if that same request is still pending. Deny, and the countdown
 * in Events, remove the request instead.
 */
package com.zalsano.staffsummoner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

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

@SuppressWarnings("deprecation")
public class Main extends JavaPlugin {
	/*
	 * StafferRequested is the HashMap of pending requests:
	 * when you send a tp request to a staff, it get stored
	 * on HashMap, also used to check requests in /ss
	 */
	public HashMap<Player, Player> StafferRequested = new HashMap<Player, Player>();
	/*
	 * StafferCountdown is used to verify the countdown of teleport.
	 */
	public HashMap<UUID, Long> StafferCountdown = new HashMap<UUID, Long>();
	//StafferRequestTask is used to store Bukkit Runnable 
	public HashMap<Player, BukkitTask> StafferRequestTask = new HashMap<Player, BukkitTask>();
	//PlayerParticle used to store bukkit runnable for particles
	public HashMap<Player, BukkitTask> PlayerParticle = new HashMap<Player, BukkitTask>();
	
	/**
	 * Builds a new menu on each call; its title must equal the one Events compares against, so
	 * both read title-gui.
	 */
	public Inventory ssGUI(Player player) {
		Inventory gui = this.getServer().createInventory(player, InventoryType.CHEST, 
				ChatColor.translateAlternateColorCodes('&', getConfig().getString("title-gui")));
		// One head for each online staffer without a pending request.
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Includes online holders of ss.staffer who are not the viewer and have no pending
			// request; if none qualify, the chest is empty.
			if (p.hasPermission("ss.staffer") && p != player &&
					StafferRequested.containsKey(p) == false) {
				List<String> lore = new ArrayList<String>();
				for (String l : getConfig().getStringList("lore-heads-gui")) {
					lore.add(ChatColor.translateAlternateColorCodes('&', l));
				}
				ItemStack testa = new ItemStack(Material.PLAYER_HEAD);
				SkullMeta testaMeta = (SkullMeta) testa.getItemMeta();
				// Events reads the owner back by name to find the staffer, so the display name is
				// only shown to the player.
				testaMeta.setOwningPlayer(p);
				testaMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', 
						getConfig().getString("color-name-staff-gui"))+p.getName());
				testaMeta.setLore(lore);
				testa.setItemMeta(testaMeta);
				// A chest inventory has a fixed size, and addItem leaves out any heads that no
				// longer fit.
				gui.addItem(testa);
			}
		}
		return gui;
	}
	
	/**
	 * Draws a five-pointed star of particles around the player every 5 ticks for 65 ticks; a
	 * player who already has one is skipped, so tasks never stack for the same player.
	 */
	private void createFlameRings(Player p) {
		double points = 5;
		double radius = 3.5;
		if (!PlayerParticle.containsKey(p)) {
			PlayerParticle.put(p, new BukkitRunnable() {
				public void run() {
					if (p.isOnline()) {
						Location origin = p.getLocation();
						for (int i = 0; i < points; i++) {
							// Vertex i is joined to vertex i + 2 in 72-degree steps, which traces
							// a pentagram of radius 3.5 at foot level.
							double angle1 = 360 / points * i;
							double angle2 = 360 / points * (i + 2);
							angle1 = Math.toRadians(angle1);
							angle2 = Math.toRadians(angle2);
							double x1 = Math.cos(angle1) * radius;
							double z1 = Math.sin(angle1) * radius;
							double x2 = Math.cos(angle2) * radius;
							double z2 = Math.sin(angle2) * radius;
							double deltaX = x2 - x1;
							double deltaZ = z2 - z1;
							// For i = 0 the ends are (3.5, 0) and about (-2.83, 2.06), giving
							// sqrt(96.7 + 4.2) × 0.11 ≈ 1.10, so d runs from 0 to about 1.0 in
							// steps of 0.02 and the last point x1 + deltaX lands on vertex 2.
							double distance = Math.sqrt((deltaX - x1) * (deltaX - x1) + ((deltaZ - z1) * (deltaZ - z1))) * 0.11;
							for (double d = 0; d < distance - 0.1; d += 0.02) {
								// Location is mutable, so the same offset is subtracted again to
								// return origin to the player for the next point.
								origin.add(x1 + (deltaX * d), 0, z1 + (deltaZ * d));
								p.getWorld().spawnParticle(Particle.CRIT_MAGIC, origin, 6, 0, 0, 0, 0);
								origin.subtract(x1 + (deltaX * (d)), 0, z1 + (deltaZ * d));
							}
						}
					} else {
						return;
					}
				}
			}.runTaskTimer(this, 0, 5));
			// After 65 ticks, the same wait that teleportEffect uses, this cancels the ring task
			// and frees its map entry.
			new BukkitRunnable() {
				public void run() {
					Bukkit.getScheduler().cancelTask(PlayerParticle.get(p).getTaskId());
					PlayerParticle.remove(p);
				}
			}.runTaskLater(this, 65);
		}
	}
	
	public void teleportEffect(Player staffer, Player player) {
			player.getWorld().playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, (float) 0.5, (float) 0.85);
			createFlameRings(player);
			new BukkitRunnable() {
				@Override
				public void run() {
						// The identity check lets the teleport happen only if this exact request
						// survived the wait; if it expired, was denied, or an earlier accept
						// already used it, the entry is gone and nothing happens.
						if(staffer.isOnline() && player.isOnline() && StafferRequested.get(staffer) == player) {
							staffer.teleport(player.getLocation());
							StafferRequested.remove(staffer);
							StafferCountdown.remove(player.getUniqueId());
							// Stops the Events countdown task so that it cannot later report
							// expiry for a finished teleport.
							if(Bukkit.getScheduler().isQueued(StafferRequestTask.get(player).getTaskId())) {
								Bukkit.getScheduler().cancelTask(StafferRequestTask.get(player).getTaskId());
							}
							StafferRequestTask.remove(player);
						}
				}
			}.runTaskLater(this, 65);
	}
	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "StaffSummoner ON");
		// Merges defaults from the bundled config and writes config.yml only if none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		// The listener receives this instance, so both sides share the same request maps.
		getServer().getPluginManager().registerEvents(new Events(this), this);
	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "StaffSummoner OFF");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("ss") || cmd.getName().equalsIgnoreCase("staffsummoner")) {
			if (args.length == 0) {
				// Start method of StaffSummoner
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.hasPermission("ss.use")) {
						p.openInventory(ssGUI(p));
					} else {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("no-permission")));
						
					}
				}
					
			} else {
				// Begin command SubMethods or Items
				if (sender.hasPermission("ss.use")) {
					// Command Help
					if (args[0].equalsIgnoreCase("help")) {
						// Each subcommand is tested with its own if, so an unrecognised argument
						// produces no output.
						sender.sendMessage("/staffsummoner : Open the GUI");
						if (sender.hasPermission("ss.admin")) {
							sender.sendMessage("/staffsummoner reload : Config reload");
						}
					}
					// Command accept
					if (sender.hasPermission("ss.staffer")) {
						// Accept and deny need both ss.use and ss.staffer and only work from a
						// player, because the request map is keyed by Player.
						if (args[0].equalsIgnoreCase("accept") && sender instanceof Player) {
							if (StafferRequested.containsKey(sender)) {
								Player staffer = (Player) sender;
								Player player = StafferRequested.get(staffer);
								// The sender is always online here, so in effect this checks
								// whether the requester is still connected.
								if (staffer.isOnline() && player.isOnline()) {
									String teleporting = getConfig().getString("teleporting-message");
									if(teleporting.contains("%u%")) {
										teleporting = teleporting.replace("%u%", player.getName());
									}
									staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', 
											teleporting));
									// The request stays pending until teleportEffect's delayed
									// task runs; a second accept in that window replays the sound,
									// but its teleport task finds the entry already gone.
									teleportEffect(staffer, player);
								} else {
									String cannotaccept = getConfig().getString("cannot-accept-request");
									if(cannotaccept.contains("%u%")) {
										cannotaccept = cannotaccept.replace("%u%", player.getName());
									}
									staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', 
											cannotaccept));
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
										getConfig().getString("no-request")));
							}
						}

						// Command deny
						if (args[0].equalsIgnoreCase("deny") && sender instanceof Player) {
							if (StafferRequested.containsKey(sender)) {
								Player staffer = (Player) sender;
								Player player = StafferRequested.get(staffer);
								if (staffer.isOnline()) {
									StafferRequested.remove(staffer);
									StafferCountdown.remove(player.getUniqueId());
									// Removes all three entries for the pair and stops their
									// countdown task, then sends the same denied text to both
									// sides.
									Bukkit.getScheduler().cancelTask(StafferRequestTask.get(player).getTaskId());
									StafferRequestTask.remove(player);
									String denied = getConfig().getString("message-request-denied");
									if(denied.contains("%u%")) {
										denied = denied.replace("%u%", player.getName());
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
				// Reload Config
				if (sender.hasPermission("ss.admin")) {
					// Checked outside the ss.use block, so ss.admin alone is enough to reload.
					if (args[0].equalsIgnoreCase("reload")) {
						this.reloadConfig();
						sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
					}
				}
				
			}
			// Returning true for every form of this command keeps Bukkit from printing the usage
			// text.
			return true;
		}
		return false;
	}
}
