package consolehost;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit server's chest inventory, which is also the view of whoever opens it. */
public class HostInventory extends InventoryView implements Inventory {

	private final String title;
	final ItemStack[] slots;

	HostInventory(String title, int size) {
		this.title = title;
		slots = new ItemStack[size];
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			// Each item takes the first empty slot; Bukkit would first merge it into matching
			// stacks.
			int free = Arrays.asList(slots).indexOf(null);
			if (free < 0) {
				left.put(i, items[i]);
			} else {
				slots[free] = items[i];
			}
		}
		return left;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(title);
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				text.append("\n  slot ").append(i).append(": ").append(slots[i]);
			}
		}
		return text.toString();
	}
}
