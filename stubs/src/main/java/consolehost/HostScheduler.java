package consolehost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Stand-in for the Bukkit server's scheduler: every task, asynchronous ones too, runs on the main thread. */
public class HostScheduler implements BukkitScheduler {

	private final List<Task> tasks = new ArrayList<>();
	private int lastId;
	private int running = -1;
	private long tick;

	private class Task implements BukkitTask {

		final int id = ++lastId;
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long delay, long period) {
			this.runnable = runnable;
			this.period = period;
			due = tick + Math.max(delay, 1);
		}

		@Override
		public int getTaskId() {
			return id;
		}
	}

	/** A period of 0 runs the task once. */
	public synchronized BukkitTask schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, delay, period);
		tasks.add(task);
		return task;
	}

	@Override
	public synchronized void cancelTask(int taskId) {
		tasks.removeIf(task -> task.id == taskId);
	}

	@Override
	public boolean isCurrentlyRunning(int taskId) {
		return running == taskId;
	}

	@Override
	public synchronized boolean isQueued(int taskId) {
		return tasks.stream().anyMatch(task -> task.id == taskId);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(task, 0, 0);
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(task, 0, 0);
	}

	/** Runs the tasks due in the next tick; one that throws is printed and the rest go on. */
	synchronized void tick(ConsoleHost host) {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due <= tick && tasks.contains(task)) {
				running = task.id;
				try {
					task.runnable.run();
				} catch (Throwable e) {
					host.error(e);
				}
				running = -1;
				if (task.period > 0) {
					task.due += task.period;
				} else {
					tasks.remove(task);
				}
			}
		}
	}
}
