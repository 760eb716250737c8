/*
 * Listens for player quits and for clicks in the staff menu, and turns a click on a staffer's head
 * into a pending teleport request. A click stores the staffer-to-requester pair in
 * StafferRequested and the requester's start time in StafferCountdown. It then starts a
 * once-per-second task, kept in StafferRequestTask, that ends the request when the staffer goes
 * offline, the time runs out or the countdown entry disappears. All three maps live on the Main
 * instance, and Main's accept and deny commands edit them too, so the task's next run picks up any
 * removal made elsewhere.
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
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Events implements Listener {

    /**
     * Shared plugin instance whose maps hold every pending request; Main's commands read and write
     * the same maps.
     */
    private Main plugin;

    public Events(Main pl) {
        plugin = pl;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the quitter's own countdown and any request where they are the staffer; the
        // countdown task then sees the missing entry or the offline staffer and clears the rest of
        // the pair.
        Player player = event.getPlayer();

        if(plugin.StafferCountdown.containsKey(player.getUniqueId())) {
            plugin.StafferCountdown.remove(player.getUniqueId());
        }
        if(plugin.StafferRequested.containsKey(player)) {
            plugin.StafferRequested.remove(player);
        }
    }

    @EventHandler
    public void clickGUI(InventoryClickEvent event) {
        // The menu is recognised only by its title, which is built from the same title-gui setting
        // that Main.ssGUI uses, so changing that setting and reloading while a menu is open stops
        // clicks in it from matching.
        if(event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("title-gui")))) {
            Player player = (Player) event.getWhoClicked();
            // Cancelled first so no item can be taken or moved, whatever slot is clicked.
            event.setCancelled(true);

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
                event.setCancelled(true);
                return;
            }
            if(event.getCurrentItem().getType() != Material.PLAYER_HEAD) {
                return;
            }
            if (event.getCurrentItem().getType() == Material.PLAYER_HEAD) {
                if(event.getCurrentItem().hasItemMeta()) {
                    // The owner name that Main.ssGUI set through setOwningPlayer identifies the
                    // staffer; a head without meta ends the handler at the else below.
                    SkullMeta skull = (SkullMeta) event.getCurrentItem().getItemMeta();
                    // The skull owner's name is looked up among online players. A null result
                    // sends the offline message below.
                    if (skull.getOwner() != null) {
                        if (Bukkit.getServer().getPlayer(skull.getOwner()) != null
                                && Bukkit.getServer().getPlayer(skull.getOwner()).isOnline()) {

                            Player staffer = Bukkit.getServer().getPlayer(skull.getOwner());

                            // SOUND EFFECT
                            Sound clickSound;
                            // A missing setting makes valueOf throw NullPointerException and an
                            // unknown name throws IllegalArgumentException; either way the bell
                            // sound plays instead.
                            try {
                                clickSound = Sound.valueOf(plugin.getConfig().getString("sound-click-head-gui"));
                            } catch (IllegalArgumentException | NullPointerException e) {
                                clickSound = null;
                            }
                            if (clickSound != null) {
                                player.playSound(player.getLocation(), clickSound, 1, 1);
                            } else {
                                player.playSound(player.getLocation(), Sound.BLOCK_BELL_USE, 1, 1);
                            }

                            // A request starts only if the staffer has none pending and the
                            // clicker has no countdown, so each staffer serves one requester and
                            // each requester waits on one staffer; otherwise only the sound plays
                            // and the menu stays open.
                            if (!plugin.StafferRequested.containsKey(staffer)
                                    && !plugin.StafferCountdown.containsKey(player.getUniqueId())) {
                                String message = plugin.getConfig().getString("message-teleport-request");
                                if (message.contains("%u%")) {
                                    message = message.replace("%u%", player.getName());
                                }
                                if (message.contains("%seconds%")) {
                                    message = message.replace("%seconds%", String.valueOf(plugin.getConfig().getInt("seconds-countdown-to-accept-teleport")));
                                }
                                staffer.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                                // Keyed by the staffer so that accept and deny can find the
                                // requester from the command sender.
                                plugin.StafferRequested.put(staffer, player);

                                if (!plugin.StafferCountdown.containsKey(player.getUniqueId())) {
                                    // Start time in milliseconds; the task below first runs on the
                                    // next tick and then every 20 ticks, and it is stored per
                                    // requester so that accept and deny can cancel it.
                                    plugin.StafferCountdown.put(player.getUniqueId(), System.currentTimeMillis());
                                    /*
                                     * Countdown that removes the request from the HashMaps in Main Class
                                     * when it expires or the staffer leaves
                                     */
                                    plugin.StafferRequestTask.put(player, new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            // The staffer left, so the requester gets the denied
                                            // message and all three entries for the pair are
                                            // dropped.
                                            if (!staffer.isOnline()) {
                                                if (player.isOnline()) {
                                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                            plugin.getConfig().getString("message-request-denied")));
                                                }
                                                plugin.StafferRequested.remove(staffer);
                                                plugin.StafferCountdown.remove(player.getUniqueId());
                                                plugin.StafferRequestTask.remove(player);
                                                this.cancel();
                                            }
                                            if (plugin.StafferCountdown.get(player.getUniqueId()) != null) {
                                                // Whole seconds left, with both times cut down to
                                                // seconds: a click at 100500 ms with a 30-second
                                                // setting gives 100 + 30 - now/1000, which reaches 0
                                                // at 130000 ms, 29.5 s later.
                                                long secondsleft = (plugin.StafferCountdown.get(player.getUniqueId()) / 1000)
                                                        + plugin.getConfig().getInt("seconds-countdown-to-accept-teleport")
                                                        - (System.currentTimeMillis() / 1000);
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
                                                    this.cancel();
                                                }
                                            } else {
                                                // The countdown entry is gone because the requester
                                                // quit or because accept or deny removed it, so the
                                                // staffer's entry and the task handle are cleared
                                                // and the task stops.
                                                plugin.StafferRequested.remove(staffer);
                                                plugin.StafferRequestTask.remove(player);
                                                this.cancel();
                                            }
                                        }
                                    }.runTaskTimer(plugin, 0, 20));
                                }

                                // SEND MESSAGE TO PLAYER
                                /*
                                 * After player clicked the skull, have sent message
                                 * to player and closed the menu.
                                 */
                                String messagePlayer = plugin.getConfig().getString("message-teleport-request-player");
                                // Here %u% becomes the staffer's name; if the menu is reopened,
                                // ssGUI leaves this staffer out while the request is pending.
                                if (messagePlayer.contains("%u%")) {
                                    messagePlayer = messagePlayer.replace("%u%", staffer.getName());
                                }
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagePlayer));
                                player.closeInventory();
                            }
                        } else {
                            // Reached when the lookup finds no player, or one whose isOnline is false.
                            String offline = plugin.getConfig().getString("staffer-offline-message");
                            // Here %u% comes from the name stored on the head, because no online
                            // player was found.
                            if (offline.contains("%u%")) {
                                offline = offline.replace("%u%", skull.getOwner());
                            }
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', offline));
                        }

                    }
                } else {
                    return;
                }
            }
        }
    }

}
