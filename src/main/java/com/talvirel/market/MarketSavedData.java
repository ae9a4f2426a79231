/*
 * Keeps the whole server's market in one saved-data object: a list of listings plus two per-player
 * inboxes. One inbox holds packed item strings and the other holds coin totals per currency.
 * Callers reach it through get, which loads it from the overworld's data storage or creates it
 * empty. Every method that changes state calls setDirty, so the game writes the data back through
 * save, and load rebuilds it while skipping entries that fail to parse. Expired listings move into
 * their seller's item inbox whenever purgeExpired runs, and addListing runs it first.
 */
package com.talvirel.market;

import com.talvirel.currency.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Market state for the whole server, saved under "talvirel_market". It holds the active
 * listings, each player's unclaimed items as packed strings, and each player's unclaimed coins per
 * currency.
 */
public class MarketSavedData extends SavedData {

    private static final String DATA_NAME = "talvirel_market";

    /**
     * Kept in insertion order. Lookups by id scan the list and use the first match.
     */
    private final List<MarketListing> listings = new ArrayList<>();
    /**
     * Each string has the form itemId|amount|snbt, as built by addInboxItem. A player whose list
     * is empty counts as having no items.
     */
    private final Map<UUID, List<String>> inboxItems = new HashMap<>();
    /**
     * One EnumMap per player. Amounts add up across sales until the player takes them.
     */
    private final Map<UUID, Map<Currency, Integer>> inboxCoins = new HashMap<>();

    /**
     * Every caller shares one instance stored with the overworld, so market state is the same in
     * every dimension. With no saved data yet, MarketSavedData::new gives an empty market;
     * otherwise load reads the stored tag.
     */
    public static MarketSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MarketSavedData::new, MarketSavedData::load),
                DATA_NAME
        );
    }

    /**
     * A read-only view backed by the live list, so it shows later additions and removals.
     */
    public List<MarketListing> getListings() { return Collections.unmodifiableList(listings); }

    /**
     * The count includes expired listings unless purgeExpired has run first.
     */
    public int countBySeller(UUID seller) {
        return (int) listings.stream().filter(l -> l.sellerUUID().equals(seller)).count();
    }

    /**
     * Returns null on success, or a translation key for the error. Purging first keeps expired
     * listings out of the cap of ten per seller: a seller with ten listings, two of them expired,
     * drops to eight and can list again.
     */
    public String addListing(MarketListing listing) {
        purgeExpired();
        if (countBySeller(listing.sellerUUID()) >= 10) return "talvirel.market.error.limit";
        listings.add(listing);
        setDirty();
        return null;
    }

    /**
     * Returns the removed listing, or null when no listing has that id. Only the first match is
     * removed, and the data is marked dirty only when something was removed.
     */
    public MarketListing removeListing(UUID listingId) {
        Iterator<MarketListing> it = listings.iterator();
        while (it.hasNext()) {
            MarketListing l = it.next();
            if (l.id().equals(listingId)) {
                it.remove();
                setDirty();
                return l;
            }
        }
        return null;
    }

    /**
     * Does not purge, so it can return a listing that has expired but has not yet moved to the
     * inbox.
     */
    public MarketListing findListing(UUID listingId) {
        return listings.stream().filter(l -> l.id().equals(listingId)).findFirst().orElse(null);
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException during the scan. Each
     * removed listing's item goes back to its seller's inbox with its amount and SNBT.
     */
    public void purgeExpired() {
        boolean changed = false;
        Iterator<MarketListing> it = listings.iterator();
        while (it.hasNext()) {
            MarketListing l = it.next();
            if (l.isExpired()) {
                it.remove();
                addInboxItem(l.sellerUUID(), l.itemId(), l.amount(), l.nbtSnbt());
                changed = true;
            }
        }
        if (changed) setDirty();
    }

    /**
     * Joins the fields with pipes: 16 of minecraft:stone with snbt {} becomes
     * "minecraft:stone|16|{}".
     */
    public void addInboxItem(UUID player, ResourceLocation itemId, int amount, String snbt) {
        String packed = itemId.toString() + "|" + amount + "|" + snbt;
        inboxItems.computeIfAbsent(player, k -> new ArrayList<>()).add(packed);
        setDirty();
    }

    /**
     * Removes the player's whole list and hands it to the caller. A second call then returns an
     * empty immutable list until new items arrive.
     */
    public List<String> takeInboxItems(UUID player) {
        List<String> items = inboxItems.remove(player);
        if (items != null && !items.isEmpty()) setDirty();
        return items != null ? items : List.of();
    }

    /**
     * True when the player has at least one packed item, or any currency with a positive total.
     * Coin totals of zero or below do not count on their own.
     */
    public boolean hasInbox(UUID player) {
        return (inboxItems.containsKey(player) && !inboxItems.get(player).isEmpty())
                || (inboxCoins.containsKey(player) && inboxCoins.get(player).values().stream().anyMatch(v -> v > 0));
    }

    /**
     * merge adds to any existing total, so 30 and then 20 of the same currency leaves 50.
     */
    public void addInboxCoins(UUID player, Currency currency, int amount) {
        inboxCoins.computeIfAbsent(player, k -> new EnumMap<>(Currency.class))
                .merge(currency, amount, Integer::sum);
        setDirty();
    }

    /**
     * Like takeInboxItems, this removes and returns the player's entry. A player with no entry
     * gets an empty immutable map.
     */
    public Map<Currency, Integer> takeInboxCoins(UUID player) {
        Map<Currency, Integer> coins = inboxCoins.remove(player);
        if (coins != null) setDirty();
        return coins != null ? coins : Map.of();
    }

    /**
     * Writes three children. "listings" is a list of each listing's own tag, "inboxItems" maps
     * UUID strings to string lists, and "inboxCoins" maps UUID strings to one int per currency id.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag listingsTag = new ListTag();
        for (MarketListing l : listings) listingsTag.add(l.save());
        tag.put("listings", listingsTag);

        CompoundTag inboxItemsTag = new CompoundTag();
        inboxItems.forEach((uuid, packed) -> {
            ListTag sl = new ListTag();
            for (String s : packed) sl.add(StringTag.valueOf(s));
            inboxItemsTag.put(uuid.toString(), sl);
        });
        tag.put("inboxItems", inboxItemsTag);

        CompoundTag inboxCoinsTag = new CompoundTag();
        inboxCoins.forEach((uuid, coins) -> {
            CompoundTag ct = new CompoundTag();
            coins.forEach((c, amt) -> ct.putInt(c.getId(), amt));
            inboxCoinsTag.put(uuid.toString(), ct);
        });
        tag.put("inboxCoins", inboxCoinsTag);

        return tag;
    }

    /**
     * Each listing, item inbox and coin inbox is read inside its own try. A bad entry, such as a
     * key that is not a UUID, is dropped without losing the rest.
     */
    public static MarketSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MarketSavedData data = new MarketSavedData();

        ListTag listingsTag = tag.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < listingsTag.size(); i++) {
            try { data.listings.add(MarketListing.load(listingsTag.getCompound(i))); }
            catch (Exception ignored) {}
        }

        CompoundTag inboxItemsTag = tag.getCompound("inboxItems");
        for (String key : inboxItemsTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                ListTag sl = inboxItemsTag.getList(key, Tag.TAG_STRING);
                List<String> packed = new ArrayList<>();
                for (int i = 0; i < sl.size(); i++) packed.add(sl.getString(i));
                data.inboxItems.put(uuid, packed);
            } catch (Exception ignored) {}
        }

        CompoundTag inboxCoinsTag = tag.getCompound("inboxCoins");
        for (String key : inboxCoinsTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                CompoundTag ct = inboxCoinsTag.getCompound(key);
                Map<Currency, Integer> coins = new EnumMap<>(Currency.class);
                // Only currencies in the enum are read back. Tag keys that match no currency id
                // are ignored.
                for (Currency c : Currency.values()) {
                    if (ct.contains(c.getId())) coins.put(c, ct.getInt(c.getId()));
                }
                data.inboxCoins.put(uuid, coins);
            } catch (Exception ignored) {}
        }

        return data;
    }
}
