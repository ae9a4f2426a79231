/*
 * Plays the shop as a player would. openShop runs /tshop and renders, and each test reads the last
 * drawn frame through texts, color, drawn and at, or checks the server through the wallet and
 * host.inventory. In the shop data pack, Tools has a diamond sword x1 for 1 iron coin. Food has
 * bread x4 for 10 copper, sellable for 5, and stone x16 for 2 gold, which is not sellable. Result
 * messages are checked by their text and colour in the frame.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import host.ClientInput;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** Jobs 13 to 17 and 19: the shop screen driven as a player would, by clicks, typed text and keys. */
class ShopScreenTest extends HostTest {

    /** Steve (op) and Alex, with the shop data pack of HostTest. */
    private void startShop() {
        start("Steve", "Alex");
        shopDatapack();
        host.op("Steve");
    }

    @Test
    void tshopOpensWithFreshDataCategoriesAndTheSelectedCategorysCells() {
        startShop();
        // Clears the client data first, so the categories and cells below can only come from what
        // /tshop sends.
        ClientShopData.setShopData(List.of(), List.of());

        openShop();

        assertEquals("ShopScreen", screenName());
        List<GuiGraphics.Drawn> frame = ClientInput.lastFrame();
        // Each category's icon is drawn just before its label, so the item right before Tools and
        // the one right before Food are their icons.
        int tools = frame.indexOf(drawn("text", "Tools").getFirst());
        int food = frame.indexOf(drawn("text", "Food").getFirst());
        assertTrue(tools > 0 && food > tools, ClientInput.screen());
        assertEquals("minecraft:diamond_sword", frame.get(tools - 1).text());
        assertEquals("minecraft:bread", frame.get(food - 1).text());
        assertTrue(texts().containsAll(List.of("x1", "Buy: ", "1")), ClientInput.screen());
        // Price colours as drawn: 0xFFFACD beside the iron coin, 0xFF7F50 for the copper bread
        // price and 0xFFFF00 for the gold stone price.
        assertEquals(0xFFFACD, color("1"));
        at("item", "talvirel:iron_coin", 0);

        click("Food", 0);

        assertFalse(texts().contains("x1"));
        assertTrue(texts().containsAll(List.of("x4", "10", "x16", "2")), ClientInput.screen());
        assertEquals(0xFF7F50, color("10"));
        assertEquals(0xFFFF00, color("2"));
        at("item", "minecraft:stone", 0);
        at("item", "talvirel:gold_coin", 0);
    }

    @Test
    void buyingSpendsTheCostWithChangeGivesTheItemAndShowsTheGreenResult() {
        startShop();
        // Worked change: the sword costs 1 iron coin and the wallet holds 1 gold and no iron, so
        // the gold is broken into 100 iron and 99 come back.
        host.command("Steve", "/tshop wallet Steve gold_coin add 1");
        openShop();

        click("text", "x1", 0, 0);

        assertEquals(0, wallet(Currency.GOLD_COIN));
        assertEquals(99, wallet(Currency.IRON_COIN));
        assertTrue(host.inventory("Steve").contains("slot 0: 1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"),
                host.inventory("Steve"));
        assertEquals(0x55FF55, color("Purchased 1x Diamond Sword"));
        assertTrue(at("text", "Purchased 1x Diamond Sword", 0)[1] > at("text", "Food", 0)[1] + 100, ClientInput.screen());
    }

    @Test
    void aFullInventoryDropsThePurchaseAndTooLittleMoneyGivesNothing() {
        startShop();
        host.command("Steve", "/tshop wallet Steve iron_coin add 1");
        // 36 stacks of 64 stone fill every main inventory slot, so the bought sword is dropped at
        // the player's feet.
        host.give("Steve", "minecraft:stone", 36 * 64, null);
        openShop();

        click("text", "x1", 0, 0);
        String inv = host.inventory("Steve");
        assertTrue(inv.endsWith("dropped at Steve's feet:\n  1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"), inv);

        // The single iron coin is spent now, so the second buy fails with the error colour and
        // leaves the inventory exactly as before.
        click("text", "x1", 0, 0);

        assertEquals(0xFF5555, color("Insufficient funds"));
        assertEquals(inv, host.inventory("Steve"));
    }

    @Test
    void sellModeTakesTheAmountForTheSellPriceOnlyFromSellableCellsWithEnoughItems() {
        startShop();
        host.give("Steve", "minecraft:bread", 3, null);
        openShop();
        click("Food", 0);

        // Mode: Buy toggles to sell mode, where cells show Sell: and the sell price instead of the
        // cost.
        click("text", "Mode: Buy", 0, 0);
        assertTrue(texts().containsAll(List.of("Mode: Sell", "Sell: ", "5")), ClientInput.screen());
        assertFalse(texts().contains("2"), "the unsellable cell shows no price");

        // Worked sale: the bread entry takes 4 bread for 5 copper. With 3 held it is refused; with
        // 6 it goes through and 2 remain.
        click("text", "x4", 0, 0);
        assertEquals(0xFF5555, color("Not enough items to sell"));
        assertTrue(host.inventory("Steve").contains("slot 0: 3 minecraft:bread"));

        host.give("Steve", "minecraft:bread", 3, null);
        click("text", "x4", 0, 0);
        assertEquals(0x55FF55, color("Sold 4x Bread"));
        assertEquals(5, wallet(Currency.COPPER_COIN));
        String inv = host.inventory("Steve");
        assertTrue(inv.contains("slot 0: 2 minecraft:bread"), inv);

        host.give("Steve", "minecraft:stone", 16, null);
        inv = host.inventory("Steve");
        // Stone has no sell price, so the click changes nothing, not even the message, which still
        // reads Sold 4x Bread.
        click("text", "x16", 0, 0);
        assertEquals(inv, host.inventory("Steve"));
        assertEquals(5, wallet(Currency.COPPER_COIN));
        at("text", "Sold 4x Bread", 0);
    }

    @Test
    void searchFiltersTheCellsByNameAndEscapeClearsIt() {
        startShop();
        openShop();
        click("Food", 0);
        GuiGraphics.Drawn wallet = drawn("texture", "talvirel:textures/item/wallet.png").getFirst();

        // Here the magnifier is hit 10 pixels left of the wallet icon; the search matches display
        // names, so cob keeps only the x16 cell.
        ClientInput.click(wallet.x() - 10, wallet.y() + 9, 0); // the magnifier, just left of the wallet icon
        ClientInput.type("cob");
        screen();
        assertTrue(texts().contains("x16") && !texts().contains("x4"), ClientInput.screen());

        // Escape (key 256) clears the search and keeps the shop open with all cells back.
        ClientInput.key(256);
        screen();
        assertEquals("ShopScreen", screenName());
        assertTrue(texts().containsAll(List.of("x16", "x4")) && !texts().contains("cob"), ClientInput.screen());
    }

    @Test
    void hoveringTheWalletIconOfShopAndMarketShowsTheBalancePerTier() {
        startShop();
        host.command("Steve", "/tshop wallet Steve iron_coin add 123");
        openShop();
        GuiGraphics.Drawn icon = drawn("texture", "talvirel:textures/item/wallet.png").getFirst();
        // The panel is empty until the cursor is over the icon.
        assertEquals(List.of(), walletPanel(icon));

        ClientInput.move(icon.x() + 8, icon.y() + 8);
        screen();
        // One text per tier, starting from copper: 123 iron coins read 0 copper, 23 iron and 1
        // gold, and 0 for the rest.
        assertEquals(List.of("0", "23", "1", "0", "0"), walletPanel(icon));
        assertEquals(0xFFFACD, color("23"));

        // The cursor leaves the icon before the title is clicked; the market screen draws the
        // wallet icon at the same spot with the same panel.
        ClientInput.move(0, 0);
        click("Tycoon Shop", 0);
        assertEquals("MarketScreen", screenName());
        ClientInput.move(icon.x() + 8, icon.y() + 8);
        screen();
        assertEquals(List.of("0", "23", "1", "0", "0"), walletPanel(icon));
    }

    /** The texts drawn right of the wallet icon, where the wallet panel opens. */
    private static List<String> walletPanel(GuiGraphics.Drawn icon) {
        // Anything past icon.x() + 16 lies beyond the 16-pixel icon, which is where the panel's
        // texts are drawn.
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("text") && d.x() > icon.x() + 16)
                .map(GuiGraphics.Drawn::text).toList();
    }

    @Test
    void titlesComeFromTheNameConfigAndEachOpensTheOtherScreen() {
        // The game dir is wiped and the name config written before a restart, so both titles then
        // come from config/tshop_name.toml.
        wipe(GAME_DIR);
        write(GAME_DIR.resolve("config/tshop_name.toml"), "[display]\nshop_title = \"Bazaar\"\nmarket_title = \"Souk\"\n");
        restart("Steve");
        openShop();

        // Each title is clickable: the shop title opens the market, and the market title leads
        // back.
        click("Bazaar", 0);
        assertEquals("MarketScreen", screenName());

        click("Souk", 0);
        assertEquals("ShopScreen", screenName());
        at("text", "Bazaar", 0);
    }

    /** Runs /tshop as Steve and draws the shop. */
    private void openShop() {
        host.command("Steve", "/tshop");
        screen();
    }

    /**
     * Masks off alpha so only the RGB part is compared.
     */
    private static int color(String text) { return drawn("text", text).getFirst().color() & 0xFFFFFF; }

    private static List<String> texts() {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    private String screenName() {
        // The simple class name of the open screen, or none when no screen is open.
        return Minecraft.getInstance().screen == null ? "none" : Minecraft.getInstance().screen.getClass().getSimpleName();
    }

    /**
     * Reads the op's server-side wallet for one currency, not the client copy.
     */
    private int wallet(Currency c) { return WalletManager.getWallet(host.player("Steve")).get(c); }
}
