package consolehost;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.SkullMeta;

/** Stand-in for the Bukkit server's item meta: a head's display name, lore and owner. */
public class HostMeta implements SkullMeta {

	private String displayName;
	private List<String> lore;
	private String owner;

	@Override
	public void setDisplayName(String name) {
		displayName = name;
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore;
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		// Takes only a Player, where Bukkit accepts any OfflinePlayer.
		this.owner = ((Player) owner).getName();
		return true;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		return "owner " + owner + ", name " + displayName + ", lore " + lore;
	}
}
