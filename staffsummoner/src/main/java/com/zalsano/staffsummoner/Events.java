/*
 * Lets a player summon a staff member by clicking that staffer's head in the plugin's chest menu,
 * and keeps the plugin's shared request maps in step as players come and go. A click records the
 * request in StafferRequested (staffer to requester) and StafferCountdown (requester UUID to start
 * time in milliseconds). It then starts a once-per-second task stored in StafferRequestTask that
 * ends the request when the staffer leaves or the configured seconds run out. Joining admins are
 * warned while the plugin's update flag is false, which is also the case before the background
 * version check finishes or when it fails.
 */
package com.zalsano.staffsummoner;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Events implements Listener {

	private Main plugin;

	public Events(Main pl) {

		this.plugin = pl;
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {

		Player player = e.getPlayer();

		// Only the quitter's own countdown and the request where the quitter is the staffer are
		// removed here. A running countdown task sees the missing countdown or the offline staffer
		// on its next run and clears its remaining entries itself.
		if (plugin.StafferCountdown.containsKey(player.getUniqueId())) {
			plugin.StafferCountdown.remove(player.getUniqueId());
		}
		if (plugin.StafferRequested.containsKey(player)) {
			plugin.StafferRequested.remove(player);
		}

	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (event.getPlayer().hasPermission("ss.admin") || event.getPlayer().isOp()) {
			if (!plugin.updated) {
				event.getPlayer().sendMessage(
						"§b§lStaffSummoner §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/staff-summoner.80936/updates");
			}
		}
	}

	@EventHandler
	public void clickGUI(InventoryClickEvent event) {
		// The menu is recognized only by its title, so this must match the title ssGUI builds from
		// the same "title-gui" setting after color translation.
		if (event.getView().getTitle().equals(
				ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("title-gui")))) {

			Player player = (Player) event.getWhoClicked();
			// Every click in the menu is cancelled, so items can never be taken out of it,
			// whatever happens below.
			event.setCancelled(true);

			if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
				event.setCancelled(true);
				return;
			}
			if (!(event.getCurrentItem().getType() == Material.PLAYER_HEAD))
				return;
			if (event.getCurrentItem().hasItemMeta()) {
				if (event.getCurrentItem().getType() == Material.PLAYER_HEAD) {
					SkullMeta skull = (SkullMeta) event.getCurrentItem().getItemMeta();
					if (skull.getOwner() != null) {
						// The staffer is looked up by the head's owner name, so a staffer who has
						// left since the menu opened gets the offline message instead of a
						// request.
						if (Bukkit.getServer().getPlayer(skull.getOwner()) != null
								&& Bukkit.getServer().getPlayer(skull.getOwner()).isOnline()) {
							Player staffer = Bukkit.getServer().getPlayer(skull.getOwner());

							// The sound name comes from config and goes through Sound.valueOf,
							// which throws for an unknown name. The fallback plays the villager
							// "no" sound, and only admins see the warning.
							try {
								player.playSound(player.getLocation(),
										Sound.valueOf(plugin.getConfig().getString("sound-click-head-gui")), 1, 1);
							} catch (Exception e) {
								if (player.hasPermission("ss.admin") || player.isOp()) {
									player.sendMessage(
											"§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
								}
								player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
							}
							// A second request is refused silently, leaving the menu open, when
							// the staffer already has a pending request or the clicker still has a
							// countdown running. This keeps at most one request per staffer and
							// per requester.
							if (!plugin.StafferRequested.containsKey(staffer)
									&& !plugin.StafferCountdown.containsKey(player.getUniqueId())) {
								String message = plugin.getConfig().getString("message-teleport-request");

								if (message.contains("%u%")) {
									message = message.replace("%u%", player.getName());

								}
								if (message.contains("%seconds%")) {
									message = message.replace("%seconds%",
											String.valueOf(plugin.getConfig().getInt("seconds-countdown-to-accept-teleport")));

								}

								staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
								plugin.StafferRequested.put(staffer, player);
								if (!plugin.StafferCountdown.containsKey(player.getUniqueId())) {
									plugin.StafferCountdown.put(player.getUniqueId(), System.currentTimeMillis());
									// Runs every 20 ticks on the main thread until the staffer
									// leaves, the time runs out, or accept, deny or quit removes
									// the countdown.
									plugin.StafferRequestTask.put(player, new BukkitRunnable() { // Repeat Task
										@Override
										public void run() {
											// cancel() only stops later runs, so this run goes on
											// to the check below. That check finds the countdown
											// already removed and takes the else branch.
											if (!staffer.isOnline()) {
												if (player.isOnline()) {
													player.sendMessage(
															ChatColor.translateAlternateColorCodes(
																	'&',
																	plugin.getConfig().getString("message-request-denied")));
												}
												plugin.StafferRequested.remove(staffer);
												plugin.StafferCountdown.remove(player.getUniqueId());
												plugin.StafferRequestTask.remove(player);
												cancel(); // Remove this Task
											}
											if (plugin.StafferCountdown.get(player.getUniqueId()) != null) {
												// Seconds left are worked out from whole seconds.
												// For example, a start of 100500 ms and a 30 second
												// setting give 100 + 30 = 130, and at 125900 ms that
												// is 130 - 125 = 5 seconds left.
												long secondsleft = plugin.StafferCountdown.get(player.getUniqueId())
														/ 1000 + plugin.getConfig().getInt("seconds-countdown-to-accept-teleport")
														- System.currentTimeMillis() / 1000;
												if (secondsleft <= 0) {

													plugin.StafferRequested.remove(staffer);
													plugin.StafferCountdown.remove(player.getUniqueId());
													plugin.StafferRequestTask.remove(player);
													if (staffer.isOnline()) {
														staffer.sendMessage(ChatColor.translateAlternateColorCodes('&',
																plugin.getConfig().getString("message-teleport-expired")));
													}
													if (player.isOnline()) {
														player.sendMessage(ChatColor.translateAlternateColorCodes('&',
																plugin.getConfig().getString("message-teleport-expired")));
													}

													cancel(); // Remove this Task
												}
											} else {
												// The countdown was removed elsewhere, by accept,
												// deny or the requester quitting, so only the
												// request and task entries are left to clear.
												plugin.StafferRequested.remove(staffer);
												plugin.StafferRequestTask.remove(player);
												cancel(); // Remove this Task
											}
										}
									}.runTaskTimer(plugin, 0, 20));
								}

								// The requester's confirmation and the menu closing happen only
								// when a request was actually sent.
								String messagePlayer = plugin.getConfig().getString("message-teleport-request-player");

								if (messagePlayer.contains("%u%")) {
									messagePlayer = messagePlayer.replace("%u%", staffer.getName());

								}

								player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagePlayer));
								player.closeInventory();
							}

						} else {
							// The offline message names the head's owner, because no online player
							// exists to take the name from.
							String offline = plugin.getConfig().getString("staffer-offline-message");

							if (offline.contains("%u%")) {
								offline = offline.replace("%u%", skull.getOwner());

							}

							player.sendMessage(ChatColor.translateAlternateColorCodes('&', offline));

						}
					}
				}
			} else {
				event.setCancelled(true);
			}

		}
	}

}
