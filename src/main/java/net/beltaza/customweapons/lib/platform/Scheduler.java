/*
 * Runs tasks on the right thread on both kinds of server. Off Folia everything goes through the
 * Bukkit scheduler on the main thread. On Folia, repeats and global work go to the global-region
 * scheduler and work on an entity to that entity's scheduler. Folia's types are never compiled
 * in: their methods are looked up by name on their public interfaces, once, the first time they
 * are needed, which only happens on Folia.
 */
package net.beltaza.customweapons.lib.platform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Scheduling that works on Bukkit, Paper and Folia alike.
 */
public final class Scheduler {

    /** A repeating task that can be stopped. */
    public interface Task {
        void cancel();
    }

    private static final String FOLIA = "io.papermc.paper.threadedregions.";
    private static final boolean ON_FOLIA = present(FOLIA + "RegionizedServer");

    private Scheduler() {
    }

    /** Whether this is a Folia server (its region classes are present). */
    public static boolean folia() {
        return ON_FOLIA;
    }

    /** Runs the action every {@code period} ticks, first after {@code delay} ticks. */
    public static Task timer(Plugin plugin, Runnable action, long delay, long period) {
        if (!ON_FOLIA) {
            return Bukkit.getScheduler().runTaskTimer(plugin, action, delay, period)::cancel;
        }
        Object task = invoke(Methods.FIXED_RATE, invoke(Methods.GLOBAL, Bukkit.getServer()),
                plugin, (Consumer<Object>) running -> action.run(), delay, period);
        return () -> invoke(Methods.CANCEL, task);
    }

    /** Runs the action on the global region (Folia) or the main thread, on the next tick. */
    public static void global(Plugin plugin, Runnable action) {
        if (!ON_FOLIA) {
            Bukkit.getScheduler().runTask(plugin, action);
            return;
        }
        invoke(Methods.EXECUTE, invoke(Methods.GLOBAL, Bukkit.getServer()), plugin, action);
    }

    /**
     * Runs the action on the entity's thread (Folia) or the main thread, on the next tick. On
     * Folia nothing runs when the entity is gone by then.
     */
    public static void atEntity(Plugin plugin, Entity entity, Runnable action) {
        if (!ON_FOLIA) {
            Bukkit.getScheduler().runTask(plugin, action);
            return;
        }
        invoke(Methods.RUN, invoke(Methods.ENTITY, entity), plugin, (Consumer<Object>) running -> action.run(), null);
    }

    /** Folia's scheduler methods; this class is only loaded on Folia. */
    private static final class Methods {
        static final Method GLOBAL = method("org.bukkit.Server", "getGlobalRegionScheduler");
        static final Method FIXED_RATE = method(FOLIA + "scheduler.GlobalRegionScheduler", "runAtFixedRate",
                Plugin.class, Consumer.class, long.class, long.class);
        static final Method EXECUTE = method(FOLIA + "scheduler.GlobalRegionScheduler", "execute",
                Plugin.class, Runnable.class);
        static final Method ENTITY = method("org.bukkit.entity.Entity", "getScheduler");
        static final Method RUN = method(FOLIA + "scheduler.EntityScheduler", "run",
                Plugin.class, Consumer.class, Runnable.class);
        static final Method CANCEL = method(FOLIA + "scheduler.ScheduledTask", "cancel");
    }

    /** Looked up on the public interface, since Folia's implementing classes may not be public. */
    private static Method method(String type, String name, Class<?>... parameters) {
        try {
            return Class.forName(type).getMethod(name, parameters);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia scheduler not found: " + e, e);
        }
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean present(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
