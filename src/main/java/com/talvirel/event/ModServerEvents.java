/*
 * Server-side event handlers that register the shop data as a reload listener. On login they push
 * shop, wallet and market state to the player, and on respawn they push wallet state again.
 */
package com.talvirel.event;

import com.talvirel.market.MarketManager;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.wallet.WalletManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ModServerEvents {

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Registering it here lets a datapack reload refresh the shop data.
        event.addListener(ShopDataManager.getInstance());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ShopDataManager.getInstance().syncToPlayer(player);
            WalletManager.syncToPlayer(player);
            MarketManager.syncToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the wallet is resent on respawn; shop and market data are sent at login alone.
            WalletManager.syncToPlayer(player);
        }
    }
}
