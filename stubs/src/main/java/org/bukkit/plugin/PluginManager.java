/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** The loaded plug-ins and their event handlers, called in priority order. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) { }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, whereas Bukkit also takes the listener class's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.spec().priority()));
    }

    /** As in Bukkit each event class has its own handlers, but a damage-by-entity event is a damage event too. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            Class<?> type = handler.method().getParameterTypes()[0];
            if (type != event.getClass() && !(type == EntityDamageEvent.class && event instanceof EntityDamageEvent)
                    || !handler.plugin().isEnabled()) {
                continue;
            }
            if (handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException failed) {
                Bukkit.getLogger().severe("Could not pass " + event.getEventName() + " to "
                        + handler.plugin().getName() + ": " + failed.getCause());
                failed.getCause().printStackTrace();
            } catch (IllegalAccessException unreachable) {
                throw new IllegalStateException(unreachable);
            }
        }
    }

    /**
     * No plug-in enable event is fired here, unlike Bukkit, whose loader calls one after onEnable.
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * No plug-in disable event is fired here, unlike Bukkit, whose loader calls one as the plug-in
     * is disabled.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }
}
