package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientMarketData;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;
import com.talvirel.market.MarketSavedData;
import com.talvirel.network.BuyListingPacket;
import com.talvirel.network.CancelListingPacket;
import com.talvirel.network.ClaimInboxPacket;
import com.talvirel.network.CreateListingPacket;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 29 to 32, server side: create, buy, cancel, expire and claim, through the market's payloads. */
class MarketTest extends HostTest {

    private static final ResourceLocation SWORD = ResourceLocation.parse("minecraft:diamond_sword");
    private static final ResourceLocation DIAMOND = ResourceLocation.parse("minecraft:diamond");

    private int copper(String name) {
        return WalletManager.getWallet(host.player(name)).get(Currency.COPPER_COIN);
    }

    /** Steve lists an enchanted sword for 40 copper; Alex has 1 iron coin (100 copper). */
    private MarketListing startWithListing() {
        start("Steve", "Alex");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Alex iron_coin add 1");
        host.give("Steve", "minecraft:diamond_sword", 1, "{\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}");
        String snbt = ShopEntry.serializeStackNbt(host.player("Steve").getInventory().getItem(0), host.server.registryAccess());
        PacketDistributor.sendToServer(new CreateListingPacket(SWORD, 1, snbt, 40, Currency.COPPER_COIN));
        return ClientMarketData.getListings().get(0);
    }

    @Test
    void createListingTakesTheItemsAndListsThemForADay() {
        MarketListing listing = startWithListing();

        assertEquals("Steve", listing.sellerName());
        assertTrue(listing.secondsLeft() > 86_390 && listing.secondsLeft() <= 86_400);
        assertFalse(host.inventory("Steve").contains("diamond_sword"));
    }

    @Test
    void theEleventhListingIsRefusedAndItsItemsComeBack() {
        start("Steve");
        host.give("Steve", "minecraft:diamond", 11, null);
        for (int i = 0; i < 11; i++) PacketDistributor.sendToServer(new CreateListingPacket(DIAMOND, 1, "", 5, Currency.COPPER_COIN));

        assertEquals(10, ClientMarketData.getListings().size());
        assertTrue(host.inventory("Steve").contains("slot 0: 1 minecraft:diamond"), host.inventory("Steve"));
        assertTrue(messages("Steve").contains("(action bar) You already have 10 listings"), messages("Steve").toString());
    }

    @Test
    void buyingPaysTheOnlineSellerThePriceLessTax() {
        MarketListing listing = startWithListing();
        host.client("Alex");

        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));

        assertEquals(60, copper("Alex"));
        assertEquals(38, copper("Steve"));
        assertTrue(host.inventory("Alex").contains("1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"));
        assertTrue(ClientMarketData.getListings().isEmpty());
        assertTrue(messages("Alex").contains("(action bar) Listing bought"));
    }

    @Test
    void anOfflineSellerIsPaidIntoTheInboxAndClaimsIt() {
        MarketListing listing = startWithListing();
        host.client("Alex");
        host.logout("Steve");
        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));

        host.client("Steve");
        assertTrue(ClientMarketData.hasInbox());
        PacketDistributor.sendToServer(new ClaimInboxPacket());

        assertEquals(38, copper("Steve"));
        assertFalse(ClientMarketData.hasInbox());
    }

    @Test
    void ownListingAndTooLittleMoneyAreRefused() {
        MarketListing listing = startWithListing();
        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));
        host.command("Steve", "/tshop wallet Alex iron_coin set 0");
        host.client("Alex");
        PacketDistributor.sendToServer(new BuyListingPacket(listing.id()));

        assertTrue(messages("Steve").contains("(action bar) You can't buy your own listing"));
        assertTrue(messages("Alex").contains("(action bar) Insufficient funds"));
        assertEquals(1, ClientMarketData.getListings().size());
    }

    @Test
    void cancelledAndExpiredListingsGoToTheInboxAndAreClaimed() {
        MarketListing listing = startWithListing();
        UUID steve = host.player("Steve").getUUID();
        MarketSavedData.get(host.server).addListing(new MarketListing(UUID.randomUUID(), steve, "Steve", DIAMOND, 3, "",
                5, Currency.COPPER_COIN, System.currentTimeMillis() - 1));

        PacketDistributor.sendToServer(new CancelListingPacket(listing.id()));
        assertTrue(ClientMarketData.hasInbox());
        PacketDistributor.sendToServer(new ClaimInboxPacket());

        String inv = host.inventory("Steve");
        assertTrue(inv.contains("1 minecraft:diamond_sword {\"minecraft:enchantments\""), inv);
        assertTrue(inv.contains("3 minecraft:diamond"), inv);
        assertFalse(ClientMarketData.hasInbox());
    }
}
