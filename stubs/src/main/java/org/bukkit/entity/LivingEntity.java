/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private double absorption;
    private boolean dead;
    private Player killer;

    protected LivingEntity(String name, UUID uuid, Location location, double height, double maxHealth) {
        super(name, uuid, location, height);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(maxHealth));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(1));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and the maximum, was " + health);
        }
        this.health = health;
    }

    public double getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(double amount) { absorption = Math.max(0, amount); }

    /**
     * The eye height is taken here as nine tenths of the height, which gives a player's 1.62 but
     * not exactly every mob's, whereas Bukkit uses each entity type's own eye height.
     */
    public Location getEyeLocation() { return getLocation().add(0, getHeight() * 0.9, 0); }

    /** The player who last hurt it. */
    public Player getKiller() { return killer; }

    @Override
    public boolean isDead() { return dead || super.isDead(); }

    /** As in vanilla, a running effect of a higher level (or the same level and longer) is kept. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    public void damage(double amount) {
        hurt(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount), null);
    }

    /** Damage dealt by an entity, as a melee attack would, with the attacker credited. */
    public void damage(double amount, Entity source) {
        DamageSource damage = DamageSource.builder(source instanceof Player ? DamageType.PLAYER_ATTACK
                : DamageType.MOB_ATTACK).withCausingEntity(source).withDirectEntity(source).build();
        hurt(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage, amount),
                source);
    }

    /**
     * Calls the event and, unless cancelled, takes the damage from the absorption and then the health; a player
     * behind the damage (or behind the projectile) is remembered as the killer, and at 0 health the entity dies.
     */
    public boolean hurt(EntityDamageEvent event, Entity source) {
        // Each hit lands in full here, since there is no invulnerability window; in Bukkit, a hit
        // that comes soon after another deals only what it exceeds the earlier one by.
        if (isDead()) return false;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        double left = event.getFinalDamage();
        double absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        health = Math.max(0, health - (left - absorbed));
        Object culprit = source instanceof Projectile projectile ? projectile.getShooter() : source;
        if (culprit instanceof Player player) killer = player;
        Bukkit.getServer().print(getName() + " took " + left + " damage (" + event.getCause() + "), health "
                + health);
        if (health <= 0) {
            dead = true;
            Bukkit.getServer().print(getName() + " died" + (killer == null ? "" : ", killed by " + killer.getName()));
            // The death event here carries no damage source and an empty drop list, unlike
            // Bukkit's, whose list holds the items the entity drops.
            Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, null, new java.util.ArrayList<>()));
            if (!(this instanceof Player)) remove();
        }
        return true;
    }

    /** Brings a dead entity back with full health (a player's respawn). */
    public void revive() {
        dead = false;
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
        if (!hasPotionEffect(PotionEffectType.ABSORPTION)) absorption = 0;
    }
}
