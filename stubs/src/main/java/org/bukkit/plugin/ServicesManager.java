/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** The provider of the service with the highest priority, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> registered : providers) {
            if (registered.getService() == service
                    && (best == null || registered.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) registered;
            }
        }
        return best;
    }

    public void unregister(Object provider) { providers.removeIf(registered -> registered.getProvider() == provider); }

    public void unregisterAll(Plugin plugin) { providers.removeIf(registered -> registered.getPlugin() == plugin); }
}
