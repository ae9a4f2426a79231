package com.talvirel.shop;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * A shop category: its id, the name shown in the list, the icon item and its sort order.
 */
public record ShopCategory(ResourceLocation id, String display, ResourceLocation icon, int order) {

    /**
     * Reads {@code display}, {@code icon} and an optional {@code order} (0 when absent), the keys
     * custom_shop.json uses for categories. A missing display or icon throws.
     */
    public static ShopCategory fromJson(ResourceLocation id, JsonObject json) {
        return new ShopCategory(id,
                json.get("display").getAsString(),
                ResourceLocation.parse(json.get("icon").getAsString()),
                json.has("order") ? json.get("order").getAsInt() : 0);
    }
}
