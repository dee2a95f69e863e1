/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.util;

/**
 * Equality is identity here, unlike Bukkit, whose vectors compare their coordinates within a small
 * epsilon.
 */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector() { }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }

    public Vector add(Vector o) { x += o.x; y += o.y; z += o.z; return this; }
    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }

    public Vector normalize() {
        double length = length();
        return multiply(1 / length);
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z); }
}
