package consolehost;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Bukkit server's player: what a person is sent or shown is printed by the console host. */
public class HostPlayer implements Player {

	private final ConsoleHost host;
	private final String name;
	private final boolean op;
	private final List<String> permissions;
	private Location location;
	boolean online = true;
	HostInventory open;

	HostPlayer(ConsoleHost host, String name, boolean op, String[] permissions, Location location) {
		this.host = host;
		this.name = name;
		this.op = op;
		this.permissions = Arrays.asList(permissions);
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The same for a name each time, as on a server in offline mode. */
	@Override
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return host;
	}

	@Override
	public boolean teleport(Location location) {
		this.location = location.clone();
		host.print(name + " teleported to " + location);
		return true;
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		host.print("[" + name + "] hears " + sound + " at " + location);
	}

	@Override
	public void sendMessage(String message) {
		host.print("[" + name + "] " + message);
	}

	/** An op holds every permission. */
	@Override
	public boolean hasPermission(String permission) {
		// Bukkit denies even ops a permission whose default is false.
		return op || permissions.contains(permission);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public InventoryView openInventory(Inventory inventory) {
		// Accepts only a HostInventory and returns it as its own view, where Bukkit takes any
		// Inventory and returns a separate view.
		open = (HostInventory) inventory;
		host.print(name + " opened " + open);
		return open;
	}

	@Override
	public void closeInventory() {
		if (open != null) {
			open = null;
			host.print(name + " closed the inventory");
		}
	}
}
