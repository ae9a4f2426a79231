/*
 * Drives the market GUI on the client: listings are put straight into MarketSavedData and synced,
 * then each test draws frames, clicks by drawn text or item, and compares the frame dump, chat
 * log, wallets and inventories. It covers cell layout with tabs and search, creating a listing
 * from the inventory picker, a click near the footer, buying with tax, removing an own listing and
 * claiming the inbox.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientMarketData;
import com.talvirel.client.gui.MarketScreen;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;
import com.talvirel.market.MarketManager;
import com.talvirel.market.MarketSavedData;
import com.talvirel.wallet.WalletManager;

import host.ClientInput;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Jobs 28 to 32 through the market screen, the create-listing screen and the inventory picker. */
class MarketScreenTest extends HostTest {

    private static final String SHARP = "{id:\"minecraft:diamond_sword\",components:{\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}}";

    /** SELLER lists AMOUNT of ITEM for PRICE copper, for a day; every client is told. */
    private void list(String seller, String item, int amount, String snbt, int price) {
        // Bypasses CreateListingPacket, so no items are taken from the seller and no listing cap
        // applies.
        MarketSavedData.get(host.server).addListing(new MarketListing(UUID.randomUUID(), host.player(seller).getUUID(),
                seller, ResourceLocation.parse(item), amount, snbt, price, Currency.COPPER_COIN,
                System.currentTimeMillis() + 86_400_000L));
        MarketManager.syncToAll(host.server);
    }

    private static String openMarket() {
        Minecraft.getInstance().setScreen(new MarketScreen());
        return screen();
    }

    private int copper(String name) {
        return WalletManager.getWallet(host.player(name)).get(Currency.COPPER_COIN);
    }

    @Test
    void marketShowsListingsAsCellsWithTabsSearchAndEmptyMessage() {
        start("Steve", "Alex");
        assertTrue(openMarket().contains("text \"No listings\""));
        list("Alex", "minecraft:diamond_sword", 1, SHARP, 40);
        list("Steve", "minecraft:bread", 3, "", 5);

        String frame = screen();
        // Pins one cell's layout by exact coordinates and colours: icon, count, price with a
        // copper coin icon, then seller; any change to cell layout must update these.
        assertTrue(frame.contains("item minecraft:diamond_sword x1 at 109,74\ntext \"x1\" at 88,85 #E0E0E0\ntext \"Buy: \" at 88,92 #E0E0E0\n"
                + "item talvirel:copper_coin x1 at 106,91\ntext \"40\" at 115,92 #FF7F50\ntext \"Seller: Alex\""), frame);
        assertTrue(frame.contains("text \"x3\"") && frame.contains("Seller: Steve") && !frame.contains("No listings"), frame);

        // Steve holds the client, so the Mine tab hides Alex's cell.
        click("Mine", 0);
        assertFalse(screen().contains("Seller: Alex"));
        click("All", 0);
        int[] wallet = at("texture", "talvirel:textures/item/wallet.png", 0);
        // The search field has no text to find it by, so it is clicked 17 left and 2 down from the
        // wallet icon's centre.
        ClientInput.click(wallet[0] - 17, wallet[1] + 2, 0);
        // "sharp" is in neither item's name, yet the sword stays, so the search reads more than
        // the name; bread drops out.
        ClientInput.type("sharp");
        assertFalse(screen().contains("Seller: Steve"));
        ClientInput.key(256);
        frame = screen();
        assertTrue(frame.contains("Seller: Steve") && frame.contains("Seller: Alex") && !frame.contains("sharp"), frame);
    }

    @Test
    void createListingPicksAnInventoryItemShowsEachErrorAndLosesNoItem() {
        start("Steve");
        host.give("Steve", "minecraft:diamond", 70, null);
        host.give("Steve", "minecraft:stone", 2, null);
        host.give("Steve", "minecraft:diamond_sword", 1, null);
        openMarket();
        click("Create Listing", 0);
        click("widget", "Accept", -1, 0);
        assertTrue(screen().contains("text \"Pick an item first\""));

        click("Pick item...", 0);
        ClientInput.type("dia");
        String frame = screen();
        assertTrue(frame.startsWith("InventoryPickerScreen") && !frame.contains("minecraft:stone"), frame);
        click("item", "minecraft:diamond", -1, 0);
        assertNotCovered("Diamond");
        click("widget", "Accept", -1, 0);
        frame = screen();
        // The amount starts at the whole held count, 70, which is also shown as the maximum.
        assertTrue(frame.contains("text \"70\"") && frame.contains("text \"/ 70\"") && frame.contains("Button \"Diamond\""), frame);

        // 701 is above the 70 held, so the amount is refused; 65 then passes, but the still empty
        // price is refused.
        enter(at("widget", "Amount", -1), "701");
        click("widget", "Accept", -1, 0);
        assertTrue(screen().contains("text \"Invalid amount\""));
        enter(at("widget", "Amount", -1), "65");
        click("widget", "Accept", -1, 0);
        assertTrue(screen().contains("text \"Invalid price\""));
        enter(at("widget", "Price", -1), "12");
        // One click moves the currency on from Gold Coin; the listing is expected in diamond
        // coins.
        click("widget", "< Gold Coin >", -1, 0);
        click("widget", "Accept", -1, 0);

        assertTrue(screen().contains("item minecraft:diamond x65"));
        MarketListing listing = ClientMarketData.getListings().get(0);
        assertEquals(Currency.DIAMOND_COIN + " 12", listing.currency() + " " + listing.price());
        // A day is 86,400 seconds; up to ten may pass before the check.
        assertTrue(listing.secondsLeft() > 86_390 && listing.secondsLeft() <= 86_400);
        assertTrue(host.inventory("Steve").contains("slot 1: 5 minecraft:diamond"), host.inventory("Steve"));

        // The amount is checked at pick time only: the server refuses and keeps the items.
        click("Create Listing", 0);
        click("Pick item...", 0);
        click("item", "minecraft:diamond", -1, 0);
        click("widget", "Accept", -1, 0);
        enter(at("widget", "Price", -1), "5");
        // Takes 3 of the 5 remaining diamonds on the server after the pick, so the client still
        // asks for 5 while only 2 are left.
        host.player("Steve").getInventory().getItem(1).shrink(3);
        click("widget", "Accept", -1, 0);
        assertEquals(1, ClientMarketData.getListings().size());
        assertTrue(host.inventory("Steve").contains(": 2 minecraft:diamond"), host.inventory("Steve"));
    }

    @Test
    void aFooterClickBelowTheClippedLastRowHitsTheFooter() {
        start("Steve", "Alex", "Bob");
        // Alternating sellers gives Alex 6 and Bob 5, keeping each under the cap of 10 listings
        // that MarketTest checks.
        for (int i = 0; i < 11; i++) list(i % 2 == 0 ? "Alex" : "Bob", "minecraft:bread", 1, "", 5);
        openMarket();
        Minecraft mc = Minecraft.getInstance();
        mc.screen.init(mc, 480, 190); // a smaller window: the third row of cells reaches into the footer
        screen();

        click("Create Listing", 0);

        // The click lands where a clipped cell still reaches, yet it must hit the footer button
        // and open the create screen.
        assertTrue(screen().startsWith("CreateListingScreen"), ClientInput.screen());
    }

    /** Own cells send nothing; too little money is refused; the seller gets the price less tax. */
    @Test
    void clickingAnotherPlayersCellBuysItWithItsComponentsAndPaysTheSellerLessTax() {
        start("Steve", "Alex");
        list("Steve", "minecraft:diamond_sword", 1, SHARP, 40);
        list("Steve", "minecraft:bread", 2, "", 1);
        list("Steve", "minecraft:stone", 5, "", 10);
        openMarket();
        click("item", "minecraft:diamond_sword", -1, 0);
        assertTrue(messages("Steve").isEmpty());
        host.client("Alex");
        openMarket();
        click("item", "minecraft:diamond_sword", -1, 0);
        assertTrue(messages("Alex").contains("(action bar) Insufficient funds"));
        assertEquals(3, ClientMarketData.getListings().size());

        // Alex now has 100 copper; the three buys cost 40, 1 and 10, leaving 49, while Steve
        // receives 38, 1 and 9 after tax, read as 38, 39 and 48.
        WalletManager.addCoins(host.player("Alex"), Currency.IRON_COIN, 1);
        String paid = "";
        for (String item : new String[] {"diamond_sword", "bread", "stone"}) {
            click("item", "minecraft:" + item, -1, 0);
            paid += copper("Steve") + " ";
        }
        assertEquals("38 39 48 49", paid + copper("Alex"));
        assertTrue(host.inventory("Alex").contains(
                "slot 0: 1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"));
        assertTrue(screen().contains("No listings"));
    }

    @Test
    void removeOnAnOwnListingPutsItsItemsIntoTheInbox() {
        start("Steve", "Alex");
        list("Alex", "minecraft:bread", 2, "", 1);
        list("Steve", "minecraft:diamond", 3, "", 5);
        // Only the client player's own cell gets a Remove button, so exactly one is drawn.
        assertEquals(1, openMarket().split("\"Remove\"", -1).length - 1);
        click("Remove", 0);

        String frame = screen();
        assertEquals(1, ClientMarketData.getListings().size());
        assertTrue(frame.contains("text \"Inbox (!)\"") && !frame.contains("Remove"), frame);
        // Removed items wait in the inbox rather than going back to the inventory.
        assertFalse(host.inventory("Steve").contains("diamond"));
    }

    @Test
    void inboxButtonShowsTheMarkWhileSomethingWaitsAndAClickHandsItOut() {
        start("Steve");
        MarketSavedData data = MarketSavedData.get(host.server);
        data.addInboxItem(host.player("Steve").getUUID(), ResourceLocation.parse("minecraft:diamond"), 3, "");
        data.addInboxCoins(host.player("Steve").getUUID(), Currency.COPPER_COIN, 19);
        MarketManager.syncToAll(host.server);
        // While the inbox holds anything the button carries the mark and is drawn in gold.
        assertTrue(openMarket().contains("text \"Inbox (!)\" at 335,218 #FFD700"));

        click("Inbox", 0);
        // Claiming empties the inbox, so the button loses its mark and is drawn grey at a shifted
        // x.
        assertTrue(screen().contains("text \"Inbox\" at 359,218 #AAAAAA"));
        assertEquals(19, copper("Steve"));
        assertTrue(host.inventory("Steve").contains("slot 0: 3 minecraft:diamond"));
    }
}
