/*
 * Lists the five coin tiers in ascending value and offers lookups by tier index, by string id and
 * by registered item id.
 */
package com.talvirel.currency;

import net.minecraft.resources.ResourceLocation;

/**
 * index gives the tier order used by TalviRelConfig.rate, and id doubles as the item path in the
 * talvirel namespace.
 */
public enum Currency {
    COPPER_COIN(0, "copper_coin", "Copper Coin"),
    IRON_COIN(1, "iron_coin", "Iron Coin"),
    GOLD_COIN(2, "gold_coin", "Gold Coin"),
    DIAMOND_COIN(3, "diamond_coin", "Diamond Coin"),
    NETHERITE_COIN(4, "netherite_coin", "Netherite Coin");

    /**
     * Kept equal to the number of constants; indices 0 to COUNT-1 are all in use.
     */
    public static final int COUNT = 5;

    private final int index;
    private final String id;
    private final String displayName;

    Currency(int index, String id, String displayName) {
        this.index = index;
        this.id = id;
        this.displayName = displayName;
    }

    public int getIndex()           { return index; }
    public String getId()           { return id; }
    public String getDisplayName()  { return displayName; }

    public ResourceLocation getItemId() {
        return ResourceLocation.fromNamespaceAndPath("talvirel", id);
    }

    /**
     * Unknown indices fall back to COPPER_COIN instead of null, unlike byId and byItemId.
     */
    public static Currency byIndex(int index) {
        for (Currency c : values()) {
            if (c.index == index) return c;
        }
        return COPPER_COIN;
    }

    public static Currency byId(String id) {
        for (Currency c : values()) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    /**
     * Compares against talvirel:<id>, so an item under any other namespace or path matches no tier
     * and yields null.
     */
    public static Currency byItemId(ResourceLocation loc) {
        for (Currency c : values()) {
            if (c.getItemId().equals(loc)) return c;
        }
        return null;
    }
}
