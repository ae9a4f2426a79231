/*
 * Holds one immutable player-market offer: the seller, the item stack, its price in a given coin
 * and when it lapses. create snapshots a held stack with a fresh id and a 24-hour expiry, and save
 * and load round-trip it through an NBT compound. createStack rebuilds the stack for delivery and
 * restores the saved components when registry access is given.
 */
package com.talvirel.market;

import com.talvirel.currency.Currency;
import com.talvirel.shop.ShopEntry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MarketListing {

    public static final long DURATION_MS = 86_400_000L; // 24 hours

    private final UUID id;
    private final UUID sellerUUID;
    private final String sellerName;
    private final ResourceLocation itemId;
    private final int amount;
    /**
     * Item data as SNBT text; an empty string means a plain stack of itemId.
     */
    private final String nbtSnbt;
    private final int price;
    private final Currency currency;
    /**
     * Absolute wall-clock time in epoch milliseconds, compared against System.currentTimeMillis.
     */
    private final long expiresAt;

    public MarketListing(UUID id, UUID sellerUUID, String sellerName,
                         ResourceLocation itemId, int amount, String nbtSnbt,
                         int price, Currency currency, long expiresAt) {
        this.id = id;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.itemId = itemId;
        this.amount = amount;
        // Null is turned into an empty string, so createStack and save never see null here.
        this.nbtSnbt = nbtSnbt != null ? nbtSnbt : "";
        this.price = price;
        this.currency = currency;
        this.expiresAt = expiresAt;
    }

    public static MarketListing create(UUID sellerUUID, String sellerName,
                                       ItemStack stack, int price, Currency currency,
                                       HolderLookup.Provider registries) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Components are captured as SNBT by ShopEntry.serializeStackNbt, and the listed amount is
        // the stack's count at this moment.
        String snbt = ShopEntry.serializeStackNbt(stack, registries);
        return new MarketListing(
                UUID.randomUUID(), sellerUUID, sellerName,
                itemId, stack.getCount(), snbt, price, currency,
                System.currentTimeMillis() + DURATION_MS
        );
    }

    public UUID id() { return id; }
    public UUID sellerUUID() { return sellerUUID; }
    public String sellerName() { return sellerName; }
    public ResourceLocation itemId() { return itemId; }
    public int amount() { return amount; }
    public String nbtSnbt() { return nbtSnbt; }
    public int price() { return price; }
    public Currency currency() { return currency; }
    public long expiresAt() { return expiresAt; }

    public boolean isExpired() {
        // The comparison is strictly greater, so a listing is still live at exactly its expiry
        // millisecond.
        return System.currentTimeMillis() > expiresAt;
    }

    public long secondsLeft() {
        // Integer division truncates: 1,999 ms left gives 1 second, and any time past expiry
        // clamps to 0.
        return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
    }

    public ItemStack createStack(HolderLookup.Provider registries) {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null) return ItemStack.EMPTY;
        if (!nbtSnbt.isEmpty()) {
            try {
                CompoundTag tag = TagParser.parseTag(nbtSnbt);
                // The parsed stack's count is overwritten with amount, so the count stored in the
                // SNBT has no effect. Any parse failure drops through to a plain stack without
                // components.
                Optional<ItemStack> parsed = ItemStack.parse(registries, tag);
                if (parsed.isPresent()) {
                    ItemStack s = parsed.get().copy();
                    s.setCount(amount);
                    return s;
                }
            } catch (Exception ignored) {}
        }
        return new ItemStack(item, amount);
    }

    /** Creates a plain stack without the stored NBT (no registry access needed) */
    public ItemStack createStack() {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        return item != null ? new ItemStack(item, amount) : ItemStack.EMPTY;
    }

    /**
     * These keys must match the ones read in load; the currency is stored by its string id.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putString("sellerUUID", sellerUUID.toString());
        tag.putString("sellerName", sellerName);
        tag.putString("itemId", itemId.toString());
        tag.putInt("amount", amount);
        tag.putString("nbtSnbt", nbtSnbt);
        tag.putInt("price", price);
        tag.putString("currency", currency.getId());
        tag.putLong("expiresAt", expiresAt);
        return tag;
    }

    public static MarketListing load(CompoundTag tag) {
        // UUID.fromString throws IllegalArgumentException on a missing or malformed id, so a
        // damaged tag aborts the load instead of producing a listing.
        UUID id = UUID.fromString(tag.getString("id"));
        UUID seller = UUID.fromString(tag.getString("sellerUUID"));
        String name = tag.getString("sellerName");
        ResourceLocation itemId = ResourceLocation.parse(tag.getString("itemId"));
        int amount = tag.getInt("amount");
        String snbt = tag.getString("nbtSnbt");
        int price = tag.getInt("price");
        Currency currency = Currency.byId(tag.getString("currency"));
        long expiresAt = tag.getLong("expiresAt");
        // An unknown currency id becomes COPPER_COIN; the price number is kept but now counts in
        // the lowest tier.
        if (currency == null) currency = Currency.COPPER_COIN;
        return new MarketListing(id, seller, name, itemId, amount, snbt, price, currency, expiresAt);
    }
}
