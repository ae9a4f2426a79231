/*
 * Runs the op's editing flow end to end on the client. startShop opens the shop in edit mode on
 * Food, and the tests click [+] or right-click a category or cell to open ShopEditScreen and fill
 * its fields. They then compare ShopDataManager on the server with ClientShopData on the client to
 * show that each save reached both sides. Deletions are also checked in custom_shop.json, where a
 * custom category or entry is removed outright and a data-pack one is listed as suppressed. The
 * last number passed to click is the mouse button: 0 is left and 1 is right.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;

import host.ClientInput;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Jobs 20 to 23: an op edits and reorders the shop through ShopScreen, ShopEditScreen and the item picker. */
class ShopEditScreenTest extends HostTest {

    /**
     * The data-pack Food category, whose entries start out as bread, stone and iron_ingot.
     */
    private static final ResourceLocation FOOD = ResourceLocation.parse("test:food");

    /** The shop data pack of HostTest; Steve is an op with edit mode on and the shop open on Food. */
    private void startShop() {
        start("Steve", "Alex");
        shopDatapack();
        host.op("Steve");
        // The toggle only shows on the next /tshop, which is why the shop is opened after it; Food
        // is selected so the entry tests work on its cells.
        host.command("Steve", "/tshop editmode");
        host.command("Steve", "/tshop");
        screen();
        click("Food", 0);
    }

    /** In the open item picker: searches, selects the first match and accepts. */
    private static void pick(String search, String item) {
        // The typed text goes to the picker's search field; frame() renders once so the filtered
        // cell exists before it is clicked, and Accept hands the choice back to the editor.
        ClientInput.type(search);
        ClientInput.frame();
        click("item", item, 0, 0);
        click("widget", "Accept", 0, 0);
    }

    private static List<String> categories(List<ShopCategory> cats) {
        // Uses id=display pairs, so both a rename and an id change show up in the comparison.
        return cats.stream().map(c -> c.id() + "=" + c.display()).toList();
    }

    private static List<String> foodItems(List<ShopEntry> entries) {
        // Only item paths in list order, so these lists check both order and removals.
        return entries.stream().map(e -> e.itemId().getPath()).toList();
    }

    @Test
    void editModeTogglesAndTheShopShowsItOnlyToAnOpWithItOn() {
        startShop();
        assertEquals("Edit mode §aON", messages("Steve").getLast());
        assertTrue(screen().contains("text \"EDIT MODE\""));
        assertNotNull(ClientInput.find("[+]"));

        // Permission drops to 0 while edit mode is still toggled on, yet the shop hides it: the
        // EDIT MODE label and [+] need both op rights and the toggle.
        host.player("Steve").setPermissionLevel(0);
        host.command("Steve", "/tshop");
        String shown = screen();
        assertTrue(shown.contains("Mode: Buy") && !shown.contains("EDIT MODE") && !shown.contains("[+]"), shown);

        host.op("Steve");
        // The second toggle turns edit mode off, so even as an op the shop shows only the plain
        // buy mode.
        host.command("Steve", "/tshop editmode");
        host.command("Steve", "/tshop");
        shown = screen();
        assertEquals("Edit mode §cOFF", messages("Steve").getLast());
        assertTrue(shown.contains("Mode: Buy") && !shown.contains("EDIT MODE") && !shown.contains("[+]"), shown);
    }

    @Test
    void categoryEditorCreatesEditsDeletesCustomAndHidesDataPackCategories() throws Exception {
        startShop();
        // The first [+] opens a new category.
        click("[+]", 0);
        assertTrue(screen().startsWith("ShopEditScreen\ntext \"New Category\""), ClientInput.screen());
        enter(at("widget", "Name", 0), "Gems");
        click("Pick icon...", 0);
        pick("diamond", "minecraft:diamond");
        assertTrue(screen().contains("item minecraft:diamond x1"), ClientInput.screen());
        click("Save", 0);

        // The new category's id comes from the icon, not the name: the diamond icon gives
        // talvirel:diamond, and the rename to Jewels below keeps that id. It is appended after the
        // two data-pack categories on both sides.
        List<String> expected = List.of("test:tools=Tools", "test:food=Food", "talvirel:diamond=Gems");
        assertEquals(expected, categories(ClientShopData.getCategories()));
        assertEquals(expected, categories(ShopDataManager.getInstance().getCategories()));

        click("Gems", 1);
        assertTrue(screen().contains("text \"Edit Category\"") && ClientInput.screen().contains("text \"Gems\""), ClientInput.screen());
        enter(at("widget", "Name", 0), "Jewels");
        click("Save", 0);
        assertEquals("talvirel:diamond=Jewels", categories(ClientShopData.getCategories()).get(2));

        // Deleting the custom Jewels removes it, while deleting the data-pack Food puts it under
        // suppressed_categories instead; the saved JSON is pretty-printed with four-space indents.
        click("Jewels", 1);
        click("Delete", 0);
        click("Food", 1);
        click("Delete", 0);
        assertEquals(List.of("test:tools=Tools"), categories(ShopDataManager.getInstance().getCategories()));
        assertEquals(List.of("test:tools=Tools"), categories(ClientShopData.getCategories()));
        String saved = Files.readString(GAME_DIR.resolve("config/talvirel/custom_shop.json"));
        assertTrue(saved.contains("\"categories\": []") && saved.contains("\"suppressed_categories\": [\n    \"test:food\""), saved);
    }

    @Test
    void categoryEditorWithoutNameOrIconShowsTheErrorAndStaysOpen() {
        startShop();
        click("[+]", 0);
        // Saving with an empty name, then with a blank one, keeps the editor open with the same
        // error.
        click("Save", 0);
        assertTrue(screen().contains("Please enter a name"), ClientInput.screen());
        enter(at("widget", "Name", 0), "   ");
        click("Save", 0);
        assertTrue(screen().contains("Please enter a name"), ClientInput.screen());

        enter(at("widget", "Name", 0), "Gems");
        click("Pick icon...", 0);
        // Cancel in the picker leaves no icon, so Save now fails on the icon while the typed name
        // stays in place.
        click("Cancel", 0);
        click("Save", 0);
        String shown = screen();
        assertTrue(shown.startsWith("ShopEditScreen") && shown.contains("Please pick an icon") && shown.contains("text \"Gems\""), shown);
        // Nothing was saved: only the two data-pack categories remain.
        assertEquals(2, ShopDataManager.getInstance().getCategories().size());
    }

    @Test
    void entryEditorCreatesEditsDeletesCustomAndHidesDataPackEntries() throws Exception {
        startShop();
        // The op is given a sword enchanted with Sharpness 5 for the later Hand button, which
        // takes the held stack.
        host.give("Steve", "minecraft:diamond_sword", 1, "{\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}");
        // The second [+] opens a new entry in the selected Food category.
        click("text", "[+]", 1, 0);
        assertTrue(screen().contains("text \"New Entry\""), ClientInput.screen());
        click("Pick item...", 0);
        pick("diamond", "minecraft:diamond");
        enter(at("widget", "Display name", 0), "Gem");
        enter(at("widget", "Amount", 0), "2");
        enter(at("widget", "Cost", 0), "7");
        // One click cycles the currency from copper to iron, and the sellable button turns from No
        // to Yes, which the sell price needs.
        click("Currency: Copper Coin", 0);
        click("Sellable: No", 0);
        enter(at("widget", "Sell price", 0), "3");
        assertNotNull(ClientInput.find("Pick quest..."));
        click("Save", 0);

        List<ShopEntry> food = ClientShopData.getEntriesForCategory(FOOD);
        // The new entry follows the three data-pack ones, so it sits at index 3. Its NBT is the
        // picked diamond's stack with count 1, and the last field stays empty because no quest was
        // picked.
        ShopEntry gem = food.get(3);
        assertEquals(new ShopEntry(gem.id(), ResourceLocation.parse("minecraft:diamond"), 2, 7, Currency.IRON_COIN, FOOD, "Gem", 3,
                "{id:\"minecraft:diamond\",count:1}", ""), gem);

        // Right-clicking the new cell reopens it with its saved name and sellable state.
        click("item", "minecraft:diamond", 0, 1);
        String shown = screen();
        assertTrue(shown.contains("text \"Edit Entry\"") && shown.contains("text \"Gem\"") && shown.contains("Sellable: Yes"), shown);
        // Hand replaces the item and its NBT with the held sword, while the name and currency keep
        // their saved values.
        click("Hand", 0);
        click("Save", 0);
        gem = ClientShopData.getEntriesForCategory(FOOD).get(3);
        assertEquals("minecraft:diamond_sword Gem " + Currency.IRON_COIN, gem.itemId() + " " + gem.displayName() + " " + gem.currency());
        assertTrue(gem.nbtTag().contains("\"minecraft:sharpness\":5"), gem.nbtTag());

        // The sword entry is custom, so deleting it drops it from entries; bread is test:food/0
        // from the data pack, so it is listed under suppressed_entries instead.
        click("item", "minecraft:diamond_sword", 1, 1);
        click("Delete", 0);
        click("item", "minecraft:bread", 1, 1);
        click("Delete", 0);
        assertEquals(List.of("stone", "iron_ingot"), foodItems(ShopDataManager.getInstance().getEntriesForCategory(FOOD)));
        assertEquals(List.of("stone", "iron_ingot"), foodItems(ClientShopData.getEntriesForCategory(FOOD)));
        String saved = Files.readString(GAME_DIR.resolve("config/talvirel/custom_shop.json"));
        assertTrue(saved.contains("\"entries\": []") && saved.contains("\"suppressed_entries\": [\n    \"test:food/0\""), saved);
    }

    @Test
    void entryEditorNeedsAnItemAndNumbersAndKeepsTheSellPriceOnlyWhenSellable() {
        startShop();
        click("text", "[+]", 1, 0);
        // Hand with an empty hand picks nothing, so Save reports the missing item.
        click("Hand", 0);
        click("Save", 0);
        assertTrue(screen().contains("Please pick an item"), ClientInput.screen());

        host.give("Steve", "minecraft:bread", 5, null);
        click("Hand", 0);
        // A cost that is not a plain number is refused, and so is an unreadable sell price while
        // the entry is sellable; the server keeps its four entries throughout.
        enter(at("widget", "Cost", 0), "x5");
        click("Save", 0);
        assertTrue(screen().contains("Invalid number"), ClientInput.screen());
        enter(at("widget", "Cost", 0), "5");
        click("Sellable: No", 0);
        enter(at("widget", "Sell price", 0), "abc");
        click("Save", 0);
        assertTrue(screen().startsWith("ShopEditScreen") && ClientInput.screen().contains("Invalid number"), ClientInput.screen());
        assertEquals(4, ShopDataManager.getInstance().getEntries().size());

        // Once sellable is back to No, the bad sell price is ignored and saved as 0; the amount
        // stays 1 even though five bread are held.
        click("Sellable: Yes", 0);
        click("Save", 0);
        ShopEntry bread = ShopDataManager.getInstance().getEntries().getLast();
        assertEquals("bread x1 for 5, sell 0", bread.itemId().getPath() + " x" + bread.amount() + " for " + bread.cost() + ", sell " + bread.sellPrice());
    }

    @Test
    void underASearchRightClickAndDragTakeTheEntryShown() {
        startShop();
        int[] wallet = at("texture", "talvirel:textures/item/wallet.png", 0);
        // The magnifier sits 18 pixels left of the wallet icon; typing o leaves only the stone and
        // iron ingot cells, with bread hidden.
        ClientInput.click(wallet[0] - 18, wallet[1] + 1, 0); // the magnifier
        ClientInput.type("o"); // Cobble and Iron Ingot
        screen();
        int[] stone = at("item", "minecraft:stone", 0);
        int[] ingot = at("item", "minecraft:iron_ingot", 0);

        // A right-click on the filtered grid opens the iron ingot entry drawn there, showing its
        // amount of 8.
        ClientInput.click(ingot[0], ingot[1], 1);
        assertTrue(screen().contains("item minecraft:iron_ingot x8"), ClientInput.screen());
        click("Cancel", 0);
        // Dragging stone onto the ingot cell of the filtered view moves stone after the ingot in
        // the full list, while the hidden bread keeps first place.
        ClientInput.press(stone[0], stone[1], 0);
        ClientInput.drag(ingot[0], ingot[1], 0);
        ClientInput.release(ingot[0], ingot[1], 0);

        assertEquals(List.of("bread", "iron_ingot", "stone"), foodItems(ShopDataManager.getInstance().getEntriesForCategory(FOOD)));
    }

    @Test
    void draggingACategoryOrAnEntryReordersItForEveryClient() {
        startShop();
        int[] food = ClientInput.find("Food");
        int[] tools = ClientInput.find("Tools");
        // Food is dropped 5 pixels above the Tools label, which puts it before Tools.
        ClientInput.press(food[0], food[1], 0);
        ClientInput.drag(food[0], tools[1] - 5, 0);
        ClientInput.release(food[0], tools[1] - 5, 0);
        screen();

        List<String> order = List.of("test:food=Food", "test:tools=Tools");
        assertEquals(order, categories(ShopDataManager.getInstance().getCategories()));
        assertEquals(order, categories(ClientShopData.getCategories()));

        click("Food", 0);
        // Bread uses index 1 because the Food category's icon is the first bread item drawn; stone
        // and iron_ingot each appear once.
        int[] bread = at("item", "minecraft:bread", 1);
        int[] stone = at("item", "minecraft:stone", 0);
        int[] ingot = at("item", "minecraft:iron_ingot", 0);
        // Trace of the two drags: bread, stone, iron_ingot becomes iron_ingot, bread, stone when
        // the ingot drops on bread's slot. The second press hits that same first slot, which now
        // holds the ingot, and dropping it on the second slot gives bread, iron_ingot, stone.
        ClientInput.press(ingot[0], ingot[1], 0);
        ClientInput.drag(bread[0], bread[1], 0);
        ClientInput.release(bread[0], bread[1], 0);
        screen();
        ClientInput.press(bread[0], bread[1], 0);
        ClientInput.drag(stone[0], stone[1], 0);
        ClientInput.release(stone[0], stone[1], 0);

        List<String> items = List.of("bread", "iron_ingot", "stone");
        assertEquals(items, foodItems(ShopDataManager.getInstance().getEntriesForCategory(FOOD)));
        assertEquals(items, foodItems(ClientShopData.getEntriesForCategory(FOOD)));
        // Alex's client received both new orders as well; switching back makes Steve the active
        // client again.
        host.client("Alex");
        assertEquals(order, categories(ClientShopData.getCategories()));
        assertEquals(items, foodItems(ClientShopData.getEntriesForCategory(FOOD)));
        host.client("Steve");
    }
}
