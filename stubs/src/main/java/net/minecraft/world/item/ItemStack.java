// Stand-in for Minecraft's ItemStack, which can't be had here.
package net.minecraft.world.item;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;

/** An item, a count and components. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private DataComponentPatch components = new DataComponentPatch();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    /**
     * Read from the item here; the game reads the stack's max stack size component, which a stack
     * can change.
     */
    public int getMaxStackSize() { return item.getMaxStackSize(); }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void shrink(int amount) { setCount(count - amount); }
    public void grow(int amount) { setCount(count + amount); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components = components.copy();
        return copy;
    }

    public DataComponentPatch getComponentsPatch() { return components; }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    /** The custom name, else the item's name. */
    public Component getHoverName() {
        return components.customName() != null ? Component.literal(components.customName()) : item.getName(this);
    }

    /** The name, then one line per enchantment and stored enchantment, such as "Sharpness V". */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Gives only the name and enchantment lines, and ignores the context, player and flag; the
        // game adds more, such as attribute modifier lines.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        for (Map<Holder<Enchantment>, Integer> map : List.of(components.enchantments(), components.storedEnchantments())) {
            map.forEach((ench, level) -> {
                var line = Component.translatable("enchantment." + ench.id().getNamespace() + "." + ench.id().getPath());
                if (level != 1 || ench.value().getMaxLevel() != 1) {
                    line.append(" ").append(Component.translatable("enchantment.level." + level));
                }
                lines.add(line);
            });
        }
        return lines;
    }

    /** {@code {id:"minecraft:diamond",count:3,components:{...}}}; the components are left out when none. */
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written as its item and count here, where the game throws on saving an
        // empty stack; the registries go unused.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        putLevels(comps, "minecraft:enchantments", components.enchantments());
        putLevels(comps, "minecraft:stored_enchantments", components.storedEnchantments());
        if (components.customName() != null) {
            com.google.gson.JsonObject text = new com.google.gson.JsonObject();
            text.addProperty("text", components.customName());
            comps.putString("minecraft:custom_name", text.toString());
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    private static void putLevels(CompoundTag comps, String key, Map<Holder<Enchantment>, Integer> map) {
        if (map.isEmpty()) return;
        CompoundTag levels = new CompoundTag();
        map.forEach((ench, level) -> levels.put(ench.id().toString(), IntTag.valueOf(level)));
        CompoundTag holder = new CompoundTag();
        holder.put("levels", levels);
        comps.put(key, holder);
    }

    /** Reads what save wrote; empty for an unknown item id. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        ResourceLocation id = ResourceLocation.parse(c.getString("id"));
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR && !id.getPath().equals("air")) return Optional.empty();
        // Any count is kept here, where the game refuses counts outside 1 to 99.
        ItemStack stack = new ItemStack(item, c.contains("count") ? c.getInt("count") : 1);
        CompoundTag comps = c.getCompound("components");
        Registry<Enchantment> enchantments = ((RegistryAccess) registries).registryOrThrow(Registries.ENCHANTMENT);
        readLevels(comps, "minecraft:enchantments", stack.components.enchantments(), enchantments);
        readLevels(comps, "minecraft:stored_enchantments", stack.components.storedEnchantments(), enchantments);
        if (comps.get("minecraft:custom_name") instanceof StringTag name) {
            String text = name.getAsString();
            stack.components.setCustomName(text.startsWith("{")
                    ? JsonParser.parseString(text).getAsJsonObject().get("text").getAsString() : text);
        }
        return Optional.of(stack);
    }

    private static void readLevels(CompoundTag comps, String key, Map<Holder<Enchantment>, Integer> into,
                                   Registry<Enchantment> registry) {
        CompoundTag levels = comps.getCompound(key).getCompound("levels");
        for (String id : levels.getAllKeys()) {
            ResourceLocation loc = ResourceLocation.parse(id);
            Enchantment ench = registry.get(loc);
            if (ench != null) into.put(registry.wrapAsHolder(ench), levels.getInt(id));
        }
    }

    @Override
    public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
