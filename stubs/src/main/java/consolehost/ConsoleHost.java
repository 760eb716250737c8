package consolehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server: a console host that loads one plugin and runs it at 20 ticks a
 * second, reading players' actions from lines of text and printing what a person would see or hear.
 * Also the server's console, its one world and its plugin manager. Tests drive it in-process with
 * {@link #start}, {@link #handle} and {@link #out}.
 */
public class ConsoleHost implements Server, World, PluginManager, ConsoleCommandSender {

	/** Every line printed, in order. */
	public final List<String> out = Collections.synchronizedList(new ArrayList<>());
	private final File folder;
	private final HostScheduler scheduler = new HostScheduler();
	private final Map<String, HostPlayer> online = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	/** Run from the console: ticks take real time and lines go to standard output too. */
	private boolean console;
	private String pluginName;
	private PluginDescriptionFile description;
	private JavaPlugin plugin;
	private boolean enabled;
	private int joined;
	private int particles;
	private String particleLine;

	/** folder is the server's working folder, where plugins/NAME/ is the data folder. */
	public ConsoleHost(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readYaml(InputStream in) {
		Map<String, Object> map = in == null ? null : (Map<String, Object>) new Yaml().load(in);
		return map == null ? new LinkedHashMap<>() : map;
	}

	/** Reads plugin.yml from the loader, creates the main class and enables it. */
	@SuppressWarnings("unchecked")
	public void start(ClassLoader loader) throws Exception {
		Map<String, Object> yml = readYaml(loader.getResourceAsStream("plugin.yml"));
		pluginName = (String) yml.get("name");
		description = new PluginDescriptionFile(String.valueOf(yml.get("version")));
		getDataFolder().mkdirs();
		((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, properties) -> {
			Command command = new Command(name) {
			};
			commands.put(name, command);
			if (properties != null && properties.get("aliases") instanceof List) {
				((List<String>) properties.get("aliases")).forEach(alias -> commands.put(alias, command));
			}
		});
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		enabled = true;
	}

	/** One line of input: join, quit, click, wait, stop, or a command typed by a player or the console. */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].startsWith("/")) {
				dispatch(this, words, 0);
			} else if (words[0].equals("join")) {
				join(words);
			} else if (words[0].equals("quit")) {
				quit(online.get(words[1]));
			} else if (words[0].equals("click")) {
				click(online.get(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("wait")) {
				tick(Integer.parseInt(words[1]));
			} else if (words[0].equals("stop")) {
				stop();
			} else if (online.containsKey(words[0]) && words.length > 1 && words[1].startsWith("/")) {
				dispatch(online.get(words[0]), words, 1);
			} else if (!words[0].isEmpty()) {
				print("Unknown line: " + line);
			}
		} catch (Exception e) {
			error(e);
		}
	}

	private void dispatch(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else {
			// Goes straight to the plugin's onCommand and ignores its result, where Bukkit uses
			// any executor set on the command, checks the command's permission and prints the
			// usage on false.
			plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	/** join NAME [op] [PERMISSION...] */
	private void join(String[] words) {
		boolean op = words.length > 2 && words[2].equals("op");
		String[] permissions = Arrays.copyOfRange(words, op ? 3 : 2, words.length);
		// Players appear in a row rather than at the world spawn: the nth to join stands at (10n,
		// 64, 0).
		HostPlayer player = new HostPlayer(this, words[1], op, permissions, new Location(this, 10 * ++joined, 64, 0));
		online.put(words[1], player);
		print(words[1] + " joined the game");
		fire(new PlayerJoinEvent(player));
	}

	private void quit(HostPlayer player) {
		fire(new PlayerQuitEvent(player));
		player.online = false;
		online.remove(player.getName());
		print(player.getName() + " left the game");
	}

	/** A click that no listener cancels takes the item out of the slot. */
	private void click(HostPlayer player, int slot) {
		HostInventory inventory = player.open;
		if (inventory == null) {
			print(player.getName() + " has no inventory open");
			return;
		}
		ItemStack item = inventory.slots[slot];
		InventoryClickEvent event = new InventoryClickEvent(inventory, player, item);
		fire(event);
		if (!event.isCancelled() && item != null) {
			inventory.slots[slot] = null;
			print(player.getName() + " took " + item.getType() + " from slot " + slot);
		}
	}

	private void fire(Object event) {
		for (Listener listener : new ArrayList<>(listeners)) {
			// Every public EventHandler method whose parameter accepts the event runs, in
			// reflection order; Bukkit orders handlers by priority and honours ignoreCancelled.
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException e) {
						error(e.getCause());
					} catch (IllegalAccessException e) {
						error(e);
					}
				}
			}
		}
	}

	/** Runs ticks: the tasks due in each, then one line for the particles spawned in it. */
	public void tick(int ticks) throws InterruptedException {
		for (int i = 0; i < ticks; i++) {
			if (console) {
				Thread.sleep(50);
			}
			scheduler.tick(this);
			if (particles > 0) {
				print("particles: " + particles + " " + particleLine);
				particles = 0;
			}
		}
	}

	public void stop() {
		if (enabled) {
			enabled = false;
			// Unlike Bukkit's disable, listeners stay registered and scheduled tasks stay queued.
			plugin.onDisable();
		}
	}

	public void print(String line) {
		out.add(line);
		if (console) {
			System.out.println(line);
		}
	}

	void error(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		print(trace.toString().trim());
	}

	public String getPluginName() {
		return pluginName;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return new File(folder, "plugins/" + pluginName);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Collection<HostPlayer> getOnlinePlayers() {
		return online.values();
	}

	public HostScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
		// Owner and type are ignored and every inventory has 27 slots, where Bukkit sizes it by
		// type.
		return new HostInventory(title, 27);
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Player getPlayer(String name) {
		return online.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		print("sound " + sound + " at " + location);
	}

	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
			double offsetZ, double extra) {
		if (particles == 0) {
			// Offsets and extra are ignored; a tick's particles print as one line naming the first
			// kind and place, with the summed count.
			particleLine = particle + " near " + location;
		}
		particles += count;
	}

	@Override
	public void sendMessage(String message) {
		print(message);
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}

	/** Loads the plugin jar given, then reads a line from standard input each tick until stop or its end. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		ConsoleHost host = new ConsoleHost(new File("."));
		host.console = true;
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				host.error(e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		try {
			host.start(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ConsoleHost.class.getClassLoader()));
			reader.start();
			while (host.enabled) {
				String line = lines.poll();
				if (line != null) {
					host.print("> " + line);
					host.handle(line);
				}
				host.tick(1);
			}
		} catch (Exception e) {
			host.error(e);
		}
		System.exit(0);
	}
}
