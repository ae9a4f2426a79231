// Stand-in for Minecraft's item components, which can't be had here.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

/** The components a stack holds beyond its item: enchantments, stored enchantments, a custom name. */
public final class DataComponentPatch {

    /**
     * These maps are live and editable, unlike Minecraft's DataComponentPatch, which is immutable
     * and holds any component type.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
    private final Map<Holder<Enchantment>, Integer> storedEnchantments = new LinkedHashMap<>();
    private String customName;

    public Map<Holder<Enchantment>, Integer> enchantments() { return enchantments; }
    public Map<Holder<Enchantment>, Integer> storedEnchantments() { return storedEnchantments; }
    public String customName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }

    public DataComponentPatch copy() {
        DataComponentPatch copy = new DataComponentPatch();
        copy.enchantments.putAll(enchantments);
        copy.storedEnchantments.putAll(storedEnchantments);
        copy.customName = customName;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.enchantments.equals(enchantments)
                && p.storedEnchantments.equals(storedEnchantments) && Objects.equals(p.customName, customName);
    }

    @Override
    public int hashCode() { return Objects.hash(enchantments, storedEnchantments, customName); }
}
