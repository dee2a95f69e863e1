/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public final class DamageSource {
    private DamageSource() { }

    public static Builder builder(DamageType type) { return new Builder(type); }

    /** No listener here reads a damage source, so the stand-in keeps nothing of what it is built from. */
    public static final class Builder {
        private Builder(DamageType type) { }

        public Builder withCausingEntity(Entity entity) { return this; }
        public Builder withDirectEntity(Entity entity) { return this; }
        public DamageSource build() { return new DamageSource(); }
    }
}
