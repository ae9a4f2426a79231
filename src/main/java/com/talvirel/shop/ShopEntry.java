package com.talvirel.shop;

import com.google.gson.JsonObject;
import com.talvirel.currency.Currency;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An item sale in a shop.
 * <p>
 * {@code sellPrice} — currency refunded when sold (set to 0 = cannot be sold).
 * {@code requiredQuest} — quest that must be completed to buy this item (empty = no requirement).
 * {@code nbtTag} — full serialized ItemStack NBT; empty = use itemId with no enchantments.
 */
public record ShopEntry(
    ResourceLocation id,
    ResourceLocation itemId,
    int amount,
    int cost,
    Currency currency,
    ResourceLocation category,
    String displayName,
    int sellPrice,
    String nbtTag,
    String requiredQuest
) {

    /** Minimal constructor — no display name, not sellable, no NBT, no quest requirement. */
    public ShopEntry(ResourceLocation id, ResourceLocation itemId, int amount,
                     int cost, Currency currency, ResourceLocation category) {
        // Empty strings mark the optional fields as unset. Callers test them with isEmpty or
        // isBlank rather than for null.
        this(id, itemId, amount, cost, currency, category, "", 0, "", "");
    }

    /** Constructor with display name, not sellable, no NBT, no quest requirement. */
    public ShopEntry(ResourceLocation id, ResourceLocation itemId, int amount,
                     int cost, Currency currency, ResourceLocation category, String displayName) {
        this(id, itemId, amount, cost, currency, category, displayName, 0, "", "");
    }

    /** Constructor with display name and sell price, no NBT, no quest requirement. */
    public ShopEntry(ResourceLocation id, ResourceLocation itemId, int amount,
                     int cost, Currency currency, ResourceLocation category,
                     String displayName, int sellPrice) {
        this(id, itemId, amount, cost, currency, category, displayName, sellPrice, "", "");
    }

    /** Constructor with display name, sell price, and NBT tag, no quest requirement. */
    public ShopEntry(ResourceLocation id, ResourceLocation itemId, int amount,
                     int cost, Currency currency, ResourceLocation category,
                     String displayName, int sellPrice, String nbtTag) {
        this(id, itemId, amount, cost, currency, category, displayName, sellPrice, nbtTag, "");
    }

    /** Whether players can sell this item back to the shop. */
    public boolean isSellable() {
        // Any sellPrice of zero or below means the entry cannot be sold back.
        return sellPrice > 0;
    }

    /** Whether this entry requires a quest to be completed before purchase. */
    public boolean hasQuestRequirement() {
        // A null or whitespace-only value counts as no requirement, which covers the "" that the
        // shorter constructors pass.
        return requiredQuest != null && !requiredQuest.isBlank();
    }

    /**
     * Creates a plain ItemStack for display purposes (no NBT applied).
     */
    public ItemStack createStack() {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // If the registry lookup gives null, the result is an empty stack. resolvedName then falls
        // back to the item id.
        if (item == null) return ItemStack.EMPTY;
        return new ItemStack(item, amount);
    }

    /**
     * Creates a proper ItemStack respecting the stored NBT tag.
     * If nbtTag is non-empty, deserializes the full ItemStack and sets its count to {@code amount}.
     * Otherwise, or if parsing fails, falls back to a fresh stack of the item.
     *
     * @param reg registry lookup used to decode the stored stack
     */
    public ItemStack createStack(HolderLookup.Provider reg) {
        // A non-empty nbtTag is tried first. Any failure falls through to the plain stack below,
        // including a parse exception or a parsed stack that is empty.
        if (nbtTag != null && !nbtTag.isEmpty()) {
            try {
                CompoundTag tag = TagParser.parseTag(nbtTag);
                Optional<ItemStack> parsed = ItemStack.parse(reg, tag);
                if (parsed.isPresent() && !parsed.get().isEmpty()) {
                    // The stored stack's own count is replaced by amount, so the NBT decides only
                    // the item and its components.
                    ItemStack s = parsed.get().copy();
                    s.setCount(amount);
                    return s;
                }
            } catch (Exception ignored) {}
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null) return ItemStack.EMPTY;
        return new ItemStack(item, amount);
    }

    /**
     * Serializes an ItemStack to NBT string for storage in the shop entry.
     */
    public static String serializeStackNbt(ItemStack stack, HolderLookup.Provider reg) {
        // An empty stack serializes to "", which createStack reads as "no NBT". Storing it
        // therefore round-trips to the plain item.
        if (stack.isEmpty()) return "";
        return stack.save(reg).toString();
    }

    /**
     * Returns the display name: custom name if set, otherwise the item's hover name (no provider).
     */
    public String resolvedName() {
        if (displayName != null && !displayName.isBlank()) return displayName;
        ItemStack stack = createStack();
        // Falls back to the id path alone, so "minecraft:diamond" gives "diamond".
        return stack.isEmpty() ? itemId.getPath() : stack.getHoverName().getString();
    }

    /**
     * Returns the display name, building the stack with the given registry provider.
     */
    public String resolvedName(HolderLookup.Provider reg) {
        if (displayName != null && !displayName.isBlank()) return displayName;
        ItemStack stack = createStack(reg);
        return stack.isEmpty() ? itemId.getPath() : stack.getHoverName().getString();
    }

    /**
     * Deserializes a ShopEntry from a JSON object.
     * Optional fields: {@code amount}, {@code name}, {@code sell_price}, {@code nbt}, {@code required_quest}.
     */
    public static ShopEntry fromJson(ResourceLocation entryId, JsonObject json) {
        // item, cost, currency and category are required. If one is missing, Gson returns null and
        // the getAs call throws.
        ResourceLocation itemId = ResourceLocation.parse(json.get("item").getAsString());
        // amount defaults to 1 and sell_price to 0, which means not sellable.
        int amount = json.has("amount") ? json.get("amount").getAsInt() : 1;
        int cost = json.get("cost").getAsInt();

        String currencyId = json.get("currency").getAsString();
        Currency currency = Currency.byId(currencyId);
        // An unknown currency id rejects the whole entry instead of falling back to a default
        // tier.
        if (currency == null) {
            throw new IllegalArgumentException("Unknown currency: " + currencyId);
        }

        ResourceLocation category = ResourceLocation.parse(json.get("category").getAsString());
        String displayName = json.has("name")           ? json.get("name").getAsString()           : "";
        int sellPrice      = json.has("sell_price")     ? json.get("sell_price").getAsInt()        : 0;
        // nbt holds the same SNBT text that serializeStackNbt writes.
        String nbtTag      = json.has("nbt")            ? json.get("nbt").getAsString()            : "";
        String requiredQuest = json.has("required_quest") ? json.get("required_quest").getAsString() : "";

        return new ShopEntry(entryId, itemId, amount, cost, currency, category,
                             displayName, sellPrice, nbtTag, requiredQuest);
    }
}
