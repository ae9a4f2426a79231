package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

    /** Steve (op) and Alex; categories Tools (a sharpness V sword for 1 iron) and Food (bread, sellable; "Cobble"). */
    private void startShop() {
        start("Steve", "Alex");
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\",\"order\":2}");
        datapack("test/talvirel/categories/tools.json", "{\"display\":\"Tools\",\"icon\":\"minecraft:diamond_sword\",\"order\":1}");
        datapack("test/talvirel/entries/food.json", "[{\"item\":\"minecraft:bread\",\"amount\":4,\"cost\":10,"
                + "\"currency\":\"copper_coin\",\"category\":\"test:food\",\"sell_price\":5},"
                + "{\"item\":\"minecraft:stone\",\"amount\":16,\"cost\":2,\"currency\":\"gold_coin\",\"category\":\"test:food\",\"name\":\"Cobble\"}]");
        datapack("test/talvirel/entries/tools.json", "[{\"item\":\"minecraft:diamond_sword\",\"cost\":1,\"currency\":\"iron_coin\","
                + "\"category\":\"test:tools\",\"nbt\":\"{id:\\\"minecraft:diamond_sword\\\",count:1,components:"
                + "{\\\"minecraft:enchantments\\\":{levels:{\\\"minecraft:sharpness\\\":5}}}}\"}]");
        host.reload();
        host.op("Steve");
    }

    @Test
    void tshopOpensWithFreshDataCategoriesAndTheSelectedCategorysCells() {
        startShop();
        ClientShopData.setShopData(List.of(), List.of());

        openShop();

        assertEquals("ShopScreen", screenName());
        List<GuiGraphics.Drawn> frame = ClientInput.lastFrame();
        int tools = frame.indexOf(drawn("text", "Tools"));
        int food = frame.indexOf(drawn("text", "Food"));
        assertTrue(tools > 0 && food > tools, ClientInput.screen());
        assertEquals("minecraft:diamond_sword", frame.get(tools - 1).text());
        assertEquals("minecraft:bread", frame.get(food - 1).text());
        assertTrue(texts().containsAll(List.of("x1", "Buy: ", "1")), ClientInput.screen());
        assertEquals(0xFFFACD, color("1"));
        assertNotNull(drawn("item", "talvirel:iron_coin"));

        click("Food", 0);

        assertFalse(texts().contains("x1"));
        assertTrue(texts().containsAll(List.of("x4", "10", "x16", "2")), ClientInput.screen());
        assertEquals(0xFF7F50, color("10"));
        assertEquals(0xFFFF00, color("2"));
        assertNotNull(drawn("item", "minecraft:stone"));
        assertNotNull(drawn("item", "talvirel:gold_coin"));
    }

    @Test
    void buyingSpendsTheCostWithChangeGivesTheItemAndShowsTheGreenResult() {
        startShop();
        host.command("Steve", "/tshop wallet Steve gold_coin add 1");
        openShop();

        clickText("x1");

        assertEquals(0, wallet(Currency.GOLD_COIN));
        assertEquals(99, wallet(Currency.IRON_COIN));
        assertTrue(host.inventory("Steve").contains("slot 0: 1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"),
                host.inventory("Steve"));
        GuiGraphics.Drawn result = drawn("text", "Purchased 1x Diamond Sword");
        assertNotNull(result, ClientInput.screen());
        assertEquals(0x55FF55, result.color() & 0xFFFFFF);
        assertTrue(result.y() > drawn("text", "Food").y() + 100, ClientInput.screen());
    }

    @Test
    void aFullInventoryDropsThePurchaseAndTooLittleMoneyGivesNothing() {
        startShop();
        host.command("Steve", "/tshop wallet Steve iron_coin add 1");
        host.give("Steve", "minecraft:stone", 36 * 64, null);
        openShop();

        clickText("x1");
        String inv = host.inventory("Steve");
        assertTrue(inv.endsWith("dropped at Steve's feet:\n  1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"), inv);

        clickText("x1");

        assertEquals(0xFF5555, color("Insufficient funds"));
        assertEquals(inv, host.inventory("Steve"));
    }

    @Test
    void sellModeTakesTheAmountForTheSellPriceOnlyFromSellableCellsWithEnoughItems() {
        startShop();
        host.give("Steve", "minecraft:bread", 3, null);
        openShop();
        click("Food", 0);

        clickText("Mode: Buy");
        assertTrue(texts().containsAll(List.of("Mode: Sell", "Sell: ", "5")), ClientInput.screen());
        assertFalse(texts().contains("2"), "the unsellable cell shows no price");

        clickText("x4");
        assertEquals(0xFF5555, color("Not enough items to sell"));
        assertTrue(host.inventory("Steve").contains("slot 0: 3 minecraft:bread"));

        host.give("Steve", "minecraft:bread", 3, null);
        clickText("x4");
        assertEquals(0x55FF55, color("Sold 4x Bread"));
        assertEquals(5, wallet(Currency.COPPER_COIN));
        String inv = host.inventory("Steve");
        assertTrue(inv.contains("slot 0: 2 minecraft:bread"), inv);

        host.give("Steve", "minecraft:stone", 16, null);
        inv = host.inventory("Steve");
        clickText("x16");
        assertEquals(inv, host.inventory("Steve"));
        assertEquals(5, wallet(Currency.COPPER_COIN));
        assertNotNull(drawn("text", "Sold 4x Bread"));
    }

    @Test
    void searchFiltersTheCellsByNameAndEscapeClearsIt() {
        startShop();
        openShop();
        click("Food", 0);
        GuiGraphics.Drawn wallet = drawn("texture", "talvirel:textures/item/wallet.png");

        ClientInput.click(wallet.x() - 10, wallet.y() + 9, 0); // the magnifier, just left of the wallet icon
        ClientInput.type("cob");
        screen();
        assertTrue(texts().contains("x16") && !texts().contains("x4"), ClientInput.screen());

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
        GuiGraphics.Drawn icon = drawn("texture", "talvirel:textures/item/wallet.png");
        assertEquals(List.of(), walletPanel(icon));

        ClientInput.move(icon.x() + 8, icon.y() + 8);
        screen();
        assertEquals(List.of("0", "23", "1", "0", "0"), walletPanel(icon));
        assertEquals(0xFFFACD, color("23"));

        ClientInput.move(0, 0);
        click("Tycoon Shop", 0);
        assertEquals("MarketScreen", screenName());
        ClientInput.move(icon.x() + 8, icon.y() + 8);
        screen();
        assertEquals(List.of("0", "23", "1", "0", "0"), walletPanel(icon));
    }

    /** The texts drawn right of the wallet icon, where the wallet panel opens. */
    private static List<String> walletPanel(GuiGraphics.Drawn icon) {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("text") && d.x() > icon.x() + 16)
                .map(GuiGraphics.Drawn::text).toList();
    }

    @Test
    void titlesComeFromTheNameConfigAndEachOpensTheOtherScreen() {
        wipe(GAME_DIR);
        write(GAME_DIR.resolve("config/tshop_name.toml"), "[display]\nshop_title = \"Bazaar\"\nmarket_title = \"Souk\"\n");
        restart("Steve");
        openShop();

        click("Bazaar", 0);
        assertEquals("MarketScreen", screenName());

        click("Souk", 0);
        assertEquals("ShopScreen", screenName());
        assertNotNull(drawn("text", "Bazaar"));
    }

    /** Runs /tshop as Steve and draws the shop. */
    private void openShop() {
        host.command("Steve", "/tshop");
        screen();
    }

    /** The first thing of this kind ("text", "item", "texture") drawn with exactly this text, or null. */
    private static GuiGraphics.Drawn drawn(String kind, String text) {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals(kind) && d.text().equals(text)).findFirst().orElse(null);
    }

    /** Left click on the middle of the text drawn exactly so (a cell's count line, a label), then a frame. */
    private static void clickText(String text) {
        GuiGraphics.Drawn d = drawn("text", text);
        assertNotNull(d, "\"" + text + "\" is not drawn:\n" + ClientInput.screen());
        ClientInput.click(d.x() + d.w() / 2, d.y() + d.h() / 2, 0);
        ClientInput.frame();
    }

    private static int color(String text) { return drawn("text", text).color() & 0xFFFFFF; }

    private static List<String> texts() {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    private String screenName() {
        return Minecraft.getInstance().screen == null ? "none" : Minecraft.getInstance().screen.getClass().getSimpleName();
    }

    private int wallet(Currency c) { return WalletManager.getWallet(host.player("Steve")).get(c); }
}
