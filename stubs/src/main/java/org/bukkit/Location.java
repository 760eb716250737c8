package org.bukkit;

/** Stand-in for the Bukkit API (../shared/bukkit-api.md): only what the plugin and bStats call. */
public class Location implements Cloneable {

	private final World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location subtract(double x, double y, double z) {
		return add(-x, -y, -z);
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z);
	}

	@Override
	public String toString() {
		// Coordinates only; Bukkit's form also names the world, yaw and pitch.
		return String.format("(%.1f, %.1f, %.1f)", x, y, z);
	}
}
