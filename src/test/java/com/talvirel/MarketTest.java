/*
 * Tests the market's server logic by sending its payloads from the client: a cap of 10 listings
 * per seller, buying while the seller is offline, refusing a seller's own listing, and expiry.
 * Results are read from the client's synced ClientMarketData, the wallets, the inventories and the
 * action-bar messages.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientMarketData;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;
import com.talvirel.market.MarketSavedData;
import com.talvirel.network.BuyListingPacket;
import com.talvirel.network.ClaimInboxPacket;
import com.talvirel.network.CreateListingPacket;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 29, 30 and 32, server side: the listing limit, the refusals, the offline seller and expiry, through the market's payloads. */
class MarketTest extends HostTest {

    private static final ResourceLocation SWORD = ResourceLocation.parse("minecraft:diamond_sword");
    private static final ResourceLocation DIAMOND = ResourceLocation.parse("minecraft:diamond");

    /** Steve lists an enchanted sword for 40 copper; Alex has 1 iron coin (100 copper). */
    private MarketListing startWithListing() {
        start("Steve", "Alex");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Alex iron_coin add 1");
        host.give("Steve", "minecraft:diamond_sword", 1, "{\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}");
        // Serialises the enchanted sword the way shop entries store stacks, so the listing carries
        // its components.
        String snbt = ShopEntry.serializeStackNbt(host.player("Steve").getInventory().getItem(0), host.server.registryAccess());
        // Sent from Steve's client, the first player, so Steve is the seller.
        PacketDistributor.sendToServer(new CreateListingPacket(SWORD, 1, snbt, 40, Currency.COPPER_COIN));
        return ClientMarketData.getListings().get(0);
    }

    @Test
    void theEleventhListingIsRefusedAndItsItemsComeBack() {
        start("Steve");
        host.give("Steve", "minecraft:diamond", 11, null);
        // Each listing takes one diamond; the eleventh is refused and its diamond handed back.
        for (int i = 0; i < 11; i++) PacketDistributor.sendToServer(new CreateListingPacket(DIAMOND, 1, "", 5, Currency.COPPER_COIN));

        assertEquals(10, ClientMarketData.getListings().size());
        assertTrue(host.inventory("Steve").contains("slot 0: 1 minecraft:diamond"), host.inventory("Steve"));
        assertTrue(messages("Steve").contains("(action bar) You already have 10 listings"), messages("Steve").toString());
    }

    @Test
    void anOfflineSellerIsPaidIntoTheInboxAndClaimsIt() {
        MarketListing listing = startWithListing();
        // Switches the client to Alex so the buy comes from him while Steve is offline.
        host.client("Alex");
        host.logout("Steve");
        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));

        // On Steve's return the inbox holds the 40 copper price less 2 tax, claimed as 38.
        host.client("Steve");
        assertTrue(ClientMarketData.hasInbox());
        PacketDistributor.sendToServer(new ClaimInboxPacket());

        assertEquals(38, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertFalse(ClientMarketData.hasInbox());
    }

    @Test
    void aSellerCantBuyTheirOwnListing() {
        MarketListing listing = startWithListing();

        // Still on Steve's client, so the seller's own buy is refused and the listing stays.
        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));

        assertTrue(messages("Steve").contains("(action bar) You can't buy your own listing"));
        assertEquals(1, ClientMarketData.getListings().size());
    }

    @Test
    void anExpiredListingGoesToTheInboxAndIsClaimed() {
        start("Steve");
        // The expiry lies one millisecond in the past, so the listing has already ended when
        // added.
        MarketSavedData.get(host.server).addListing(new MarketListing(UUID.randomUUID(), host.player("Steve").getUUID(), "Steve",
                DIAMOND, 3, "", 5, Currency.COPPER_COIN, System.currentTimeMillis() - 1));
        // Giving the client back to Steve is enough for the expired listing to show in his inbox
        // before any claim.
        host.client("Steve");
        assertTrue(ClientMarketData.hasInbox());

        PacketDistributor.sendToServer(new ClaimInboxPacket());

        assertTrue(host.inventory("Steve").contains("slot 0: 3 minecraft:diamond"), host.inventory("Steve"));
        assertTrue(ClientMarketData.getListings().isEmpty());
        assertFalse(ClientMarketData.hasInbox());
    }
}
