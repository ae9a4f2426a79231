// Stand-in for Minecraft's vanilla items, which can't be had here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The few vanilla items the host registers, in this order. */
public final class Items {
    /**
     * Only these eight items are defined here; the game defines every vanilla item.
     */
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item STONE = new Item(new Item.Properties());
    public static final Item OAK_LOG = new Item(new Item.Properties());
    public static final Item DIAMOND = new Item(new Item.Properties());
    public static final Item IRON_INGOT = new Item(new Item.Properties());
    public static final Item BREAD = new Item(new Item.Properties());
    public static final Item DIAMOND_SWORD = new Item(new Item.Properties().stacksTo(1));
    public static final Item ENCHANTED_BOOK = new EnchantedBookItem(new Item.Properties().stacksTo(1));

    /** Called once by BuiltInRegistries when it is first used. */
    public static void bootstrap() {
        register("air", AIR);
        register("stone", STONE);
        // Tags the log at registration; the game binds item tags from data packs.
        BuiltInRegistries.ITEM.register(id("oak_log"), OAK_LOG,
                new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "logs")));
        register("diamond", DIAMOND);
        register("iron_ingot", IRON_INGOT);
        register("bread", BREAD);
        register("diamond_sword", DIAMOND_SWORD);
        register("enchanted_book", ENCHANTED_BOOK);
    }

    private static void register(String path, Item item) { BuiltInRegistries.ITEM.register(id(path), item); }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("minecraft", path); }

    private Items() {}
}
