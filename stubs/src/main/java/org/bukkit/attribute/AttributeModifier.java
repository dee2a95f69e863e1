/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slot;

    /**
     * No null checks here, unlike Bukkit, which rejects a null key, operation or slot group.
     */
    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public NamespacedKey getKey() { return key; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier other && other.key.equals(key) && other.amount == amount
                && other.operation == operation && other.slot == slot;
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return key + " " + amount + " " + operation + " " + slot; }
}
