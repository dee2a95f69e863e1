/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A flat, empty world: entities and nothing else to collide with. */
public class World {
    private final String name;
    private final Location spawn;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawn = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public List<Entity> getEntities() { return List.copyOf(entities); }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** The nearest entity box (grown by raySize) that the ray meets within reach and the filter lets stop it. */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluids,
            boolean ignorePassable, double raySize, Predicate<Entity> filter) {
        // Only entities are tested, and the fluid mode and ignorePassable go unused, so no block
        // ever stops the ray, unlike Bukkit, which traces blocks too.
        Vector from = start.toVector();
        Vector dir = direction.clone().normalize();
        Entity best = null;
        double bestDistance = maxDistance;
        for (Entity entity : entities) {
            if (filter != null && !filter.test(entity)) continue;
            Location at = entity.getLocation();
            double half = entity.getWidth() / 2 + raySize;
            double[] min = {at.getX() - half, at.getY() - raySize, at.getZ() - half};
            double[] max = {at.getX() + half, at.getY() + entity.getHeight() + raySize, at.getZ() + half};
            double[] origin = {from.getX(), from.getY(), from.getZ()};
            double[] step = {dir.getX(), dir.getY(), dir.getZ()};
            double near = 0;
            double far = bestDistance;
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (Math.abs(step[axis]) < 1e-9) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) near = far + 1;
                    continue;
                }
                double t1 = (min[axis] - origin[axis]) / step[axis];
                double t2 = (max[axis] - origin[axis]) / step[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far) {
                best = entity;
                bestDistance = near;
            }
        }
        return best == null ? null : new RayTraceResult(from.add(dir.multiply(bestDistance)), best);
    }

    /**
     * Only prints a line; nothing is shown to players, unlike Bukkit.
     */
    public void strikeLightningEffect(Location at) { Bukkit.getServer().print("Lightning strikes " + at); }

    public void playSound(Location at, String sound, float volume, float pitch) {
        Bukkit.getServer().print("Sound " + sound + " " + volume + " " + pitch + " at " + at);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
            double speed) {
        Bukkit.getServer().print("Particles " + particle + " x" + count + " at " + at);
    }

    public Item dropItemNaturally(Location at, ItemStack item) {
        Bukkit.getServer().print("Dropped " + item + " at " + at);
        return new Item(at);
    }
}
