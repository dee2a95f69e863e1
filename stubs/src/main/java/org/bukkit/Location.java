/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Vector toVector() { return new Vector(x, y, z); }

    /** The unit vector the yaw and pitch look along, as Minecraft measures them. */
    public Vector getDirection() {
        double rotX = Math.toRadians(yaw);
        double rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    /** Turns yaw and pitch to look along the vector. */
    public Location setDirection(Vector vector) {
        // For a vector straight up or down this stub turns yaw to 0, where Bukkit keeps the old
        // yaw; a zero vector gives a NaN pitch here but 90 in Bukkit.
        double horizontal = Math.sqrt(vector.getX() * vector.getX() + vector.getZ() * vector.getZ());
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / horizontal));
        yaw = (float) Math.toDegrees((Math.atan2(-vector.getX(), vector.getZ()) + 2 * Math.PI) % (2 * Math.PI));
        return this;
    }

    public double distanceSquared(Location o) {
        if (o.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public String toString() {
        // The format is this stub's own; Bukkit prints the form Location{world=...,x=...}.
        return String.format(Locale.ROOT, "%s %.1f,%.1f,%.1f yaw %.0f pitch %.0f",
                world == null ? "-" : world.getName(), x, y, z, yaw, pitch);
    }
}
