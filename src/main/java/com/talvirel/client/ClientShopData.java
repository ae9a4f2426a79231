/*
 * Static client-side store for the shop catalogue, the player's wallet and the edit-mode flag. The
 * packet handlers write it and the GUI reads it. Until the first sync it holds empty lists, a new
 * WalletData and edit mode off.
 */
package com.talvirel.client;

import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ClientShopData {

    private static List<ShopCategory> categories = List.of();
    private static List<ShopEntry> entries = List.of();
    private static WalletData wallet = new WalletData();
    private static boolean editMode = false;

    /**
     * Replaces both lists at once with unmodifiable copies, so a caller changing its own lists
     * later does not affect the store.
     */
    public static void setShopData(List<ShopCategory> cats, List<ShopEntry> ents) {
        categories = List.copyOf(cats);
        entries = List.copyOf(ents);
    }

    /**
     * Keeps the given object itself, not a copy.
     */
    public static void setWallet(WalletData data) { wallet = data; }

    public static void setEditMode(boolean value) { editMode = value; }

    public static boolean isEditMode() { return editMode; }

    public static List<ShopCategory> getCategories() { return categories; }

    public static List<ShopEntry> getEntries() { return entries; }

    public static WalletData getWallet() { return wallet; }

    /**
     * Filters all entries on every call and returns an unmodifiable list of those whose category
     * equals the given id; an unknown id gives an empty list.
     */
    public static List<ShopEntry> getEntriesForCategory(ResourceLocation categoryId) {
        return entries.stream()
                .filter(e -> e.category().equals(categoryId))
                .toList();
    }
}
