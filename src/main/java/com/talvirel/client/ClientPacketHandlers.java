/*
 * Client-side handlers for the mod's server-to-client packets. Sync packets only replace data in
 * ClientShopData or ClientMarketData, and screens read that data later. Open-shop packets show a
 * new ShopScreen, and buy results go to the shop screen if one is open.
 */
package com.talvirel.client;

import com.talvirel.client.gui.ShopScreen;
import com.talvirel.network.BuyResultPacket;
import com.talvirel.network.EditModeSyncPacket;
import com.talvirel.network.MarketSyncPacket;
import com.talvirel.network.OpenShopPacket;
import com.talvirel.network.ShopDataSyncPacket;
import com.talvirel.network.WalletSyncPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientPacketHandlers {

    public static void handleOpenShop(OpenShopPacket pkt) {
        // A fresh screen is built on each open, so what it shows comes from whatever
        // ClientShopData holds at that time.
        Minecraft.getInstance().setScreen(new ShopScreen());
    }

    public static void handleBuyResult(BuyResultPacket pkt) {
        // If the player has already left the shop screen, the result is dropped without any
        // message.
        if (Minecraft.getInstance().screen instanceof ShopScreen screen) {
            screen.showBuyResult(pkt.success(), pkt.message());
        }
    }

    public static void handleShopDataSync(ShopDataSyncPacket pkt) {
        ClientShopData.setShopData(pkt.categories(), pkt.entries());
    }

    public static void handleWalletSync(WalletSyncPacket pkt) {
        ClientShopData.setWallet(pkt.wallet());
    }

    public static void handleEditModeSync(EditModeSyncPacket pkt) {
        ClientShopData.setEditMode(pkt.enabled());
    }

    public static void handleMarketSync(MarketSyncPacket pkt) {
        ClientMarketData.set(pkt.listings(), pkt.hasInbox());
    }
}
