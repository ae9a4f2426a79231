package com.talvirel.wallet;

import com.talvirel.currency.Currency;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side persistent storage for all wallet data.
 * <p>
 * Keyed by wallet UUID:
 * <ul>
 *   <li>Player UUID for solo wallets (FTB Teams not present or player not in a team)</li>
 *   <li>Team UUID from FTB Teams API (when FTB Teams present)</li>
 * </ul>
 */
public class WalletSavedData extends SavedData {

    private static final String DATA_NAME = "talvirel_wallets";

    private final Map<UUID, WalletData> wallets = new HashMap<>();

    public WalletSavedData() {}

    /**
     * Gets the SavedData instance for the given server level (always overworld storage).
     */
    public static WalletSavedData get(ServerLevel level) {
        // Always stored on the overworld, so every dimension sees the same wallets.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WalletSavedData::new, WalletSavedData::load),
                DATA_NAME
        );
    }

    /**
     * Gets the wallet data for the given wallet UUID, creating a new empty wallet if needed.
     *
     * @param walletId player UUID (solo) or team UUID (FTB Teams)
     */
    public WalletData getOrCreate(UUID walletId) {
        // Creating a wallet does not mark the data dirty. An empty wallet is written only when
        // some other change triggers a save.
        return wallets.computeIfAbsent(walletId, id -> new WalletData());
    }

    /**
     * Adds coins to a wallet.
     *
     * @param amount positive amount to add
     */
    public void addCoins(UUID walletId, Currency currency, int amount) {
        WalletData wallet = getOrCreate(walletId);
        wallet.add(currency, amount);
        setDirty();
    }

    /**
     * Sets the exact coin amount for a wallet tier.
     *
     * @param amount new amount (clamped to ≥ 0)
     */
    public void setCoins(UUID walletId, Currency currency, int amount) {
        WalletData wallet = getOrCreate(walletId);
        wallet.set(currency, amount);
        setDirty();
    }

    /**
     * Attempts to spend coins. Returns false if insufficient funds.
     */
    public boolean spendCoins(UUID walletId, Currency currency, int amount) {
        WalletData wallet = getOrCreate(walletId);
        boolean result = wallet.spend(currency, amount);
        // A failed spend does not mark the data dirty, although makeChange may have changed tier
        // balances.
        if (result) setDirty();
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag walletsTag = new CompoundTag();
        wallets.forEach((uuid, data) -> {
            CompoundTag walletTag = new CompoundTag();
            for (Currency c : Currency.values()) {
                // Each tier is stored under its currency id, one int per tier.
                walletTag.putInt(c.getId(), data.get(c));
            }
            walletsTag.put(uuid.toString(), walletTag);
        });
        tag.put("wallets", walletsTag);
        return tag;
    }

    /**
     * Creates a WalletSavedData from saved NBT.
     */
    public static WalletSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WalletSavedData data = new WalletSavedData();
        CompoundTag walletsTag = tag.getCompound("wallets");
        // Keys that are not valid UUID strings are skipped. They are absent from the next save.
        for (String key : walletsTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                CompoundTag walletTag = walletsTag.getCompound(key);
                WalletData wallet = new WalletData();
                for (Currency c : Currency.values()) {
                    // A tier missing from the tag stays at 0.
                    if (walletTag.contains(c.getId())) {
                        // set is used rather than add, so values load exactly as stored without
                        // carrying up. Negative values are clamped to 0.
                        wallet.set(c, walletTag.getInt(c.getId()));
                    }
                }
                data.wallets.put(uuid, wallet);
            } catch (IllegalArgumentException ignored) {
                // Skip malformed UUIDs
            }
        }
        return data;
    }
}
