package com.talvirel.wallet;

import com.talvirel.compat.FTBTeamsCompat;
import com.talvirel.currency.Currency;
import com.talvirel.network.WalletSyncPacket;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * High-level facade for wallet operations.
 * <p>
 * All server-side wallet logic flows through this class:
 * <ul>
 *   <li>Resolves FTB Teams vs player-UUID wallets</li>
 *   <li>Applies changes to {@link WalletSavedData}</li>
 *   <li>Pushes synced wallet data to the client after every change</li>
 * </ul>
 */
public class WalletManager {

    /**
     * Returns the wallet UUID for the given player.
     * Uses FTB Teams team UUID if FTB Teams is loaded and the player is in a team,
     * otherwise returns the player's own UUID for a solo wallet.
     */
    public static UUID getWalletId(ServerPlayer player) {
        // A team wallet takes precedence, so every member of a team shares one balance.
        if (FTBTeamsCompat.isLoaded()) {
            UUID teamId = FTBTeamsCompat.getTeamId(player);
            if (teamId != null) return teamId;
        }
        return player.getUUID();
    }

    /**
     * Gets the wallet data for a player.
     */
    public static WalletData getWallet(ServerPlayer player) {
        // This returns the live stored wallet. Changing it directly skips setDirty and the client
        // sync.
        WalletSavedData savedData = WalletSavedData.get(player.serverLevel());
        return savedData.getOrCreate(getWalletId(player));
    }

    /**
     * Adds coins to a player's wallet (or team wallet) and syncs to client.
     *
     * @param player   the player receiving coins
     * @param currency the coin type
     * @param amount   the amount to add (positive)
     */
    public static void addCoins(ServerPlayer player, Currency currency, int amount) {
        WalletSavedData savedData = WalletSavedData.get(player.serverLevel());
        savedData.addCoins(getWalletId(player), currency, amount);
        // Sync follows every change so the client display matches the server.
        syncToPlayer(player);
    }

    /**
     * Sets coins in a player's wallet and syncs to client.
     */
    public static void setCoins(ServerPlayer player, Currency currency, int amount) {
        WalletSavedData savedData = WalletSavedData.get(player.serverLevel());
        savedData.setCoins(getWalletId(player), currency, amount);
        syncToPlayer(player);
    }

    /**
     * Attempts to spend coins from a player's wallet (or team wallet) and syncs to client.
     *
     * @param player   the player spending coins
     * @param currency the coin type
     * @param amount   the amount to spend
     * @return true if spending succeeded, false if insufficient funds
     */
    public static boolean spendCoins(ServerPlayer player, Currency currency, int amount) {
        WalletSavedData savedData = WalletSavedData.get(player.serverLevel());
        boolean ok = savedData.spendCoins(getWalletId(player), currency, amount);
        // Sent on failure too, as makeChange may already have moved coins between tiers.
        syncToPlayer(player);
        return ok;
    }

    /**
     * Sends the player's current wallet state to their client, and to every other online player
     * who shares that wallet (the members of a team).
     */
    public static void syncToPlayer(ServerPlayer player) {
        WalletData wallet = getWallet(player);
        UUID walletId = getWalletId(player);
        for (ServerPlayer member : player.server.getPlayerList().getPlayers()) {
            if (!walletId.equals(getWalletId(member))) continue;
            // A copy is sent so the packet does not share the array with the saved wallet.
            PacketDistributor.sendToPlayer(
                    member,
                    new WalletSyncPacket(wallet.copy())
            );
        }
    }
}
