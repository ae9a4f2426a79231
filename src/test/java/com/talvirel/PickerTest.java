/*
 * Drives the item and quest pickers as a player would. search() opens a fresh ItemPickerScreen
 * straight on the client and reads the item ids back from the rendered frame. The other tests
 * reach the pickers through the shop's entry editor, opened by openEntryEditor. A pick only
 * reaches the entry editor after Accept, and only the editor's Save sends it on, so the saved
 * entry's NBT is read from ShopDataManager at the end.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.gui.ItemPickerScreen;
import com.talvirel.shop.ShopDataManager;

import host.ClientInput;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 26, and job 27 without FTB Quests (FtbTest has it with): the pickers the entry editor opens. */
class PickerTest extends HostTest {

    /** Steve (op, edit mode) in the shop's entry editor of the data-pack category test:tools. */
    private void openEntryEditor() {
        start("Steve");
        shopDatapack();
        host.op("Steve");
        // Edit mode has to be toggled by an op and /tshop run again before the shop draws its [+]
        // texts; the [+] clicked here is the one that opens the entry editor, which the assertion
        // checks by screen name.
        host.command("Steve", "/tshop editmode");
        host.command("Steve", "/tshop");
        screen();
        click("text", "[+]", -1, 0);
        assertTrue(screen().startsWith("ShopEditScreen"), ClientInput.screen());
    }

    /**
     * Keeps item cells only, so the list holds ids in draw order with duplicates kept: several
     * enchanted books share one id.
     */
    private static List<String> items() {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("item")).map(GuiGraphics.Drawn::text).toList();
    }

    /** The ids of the cells a fresh picker shows for that query. */
    private static List<String> search(String query) {
        // A null first argument, an empty stack and a no-op callback make each search independent
        // of earlier ones; screen() has to render before items(), since the ids come from the last
        // frame.
        Minecraft.getInstance().setScreen(new ItemPickerScreen(null, ItemStack.EMPTY, s -> {}));
        ClientInput.type(query);
        screen();
        return items();
    }

    @Test
    void searchTokensAreAndedOverNamespaceTagAndText() {
        start("Steve");

        // An empty query shows every pickable item: 18 cells, seven of them enchanted books that
        // differ only in their stored enchantments.
        List<String> all = search("");
        assertEquals(18, all.size(), all.toString());
        assertEquals(7, all.stream().filter(i -> i.equals("minecraft:enchanted_book")).count());
        assertEquals(List.of("talvirel:copper_coin", "talvirel:iron_coin", "talvirel:gold_coin", "talvirel:diamond_coin",
                "talvirel:netherite_coin"), search("@talvirel"));
        assertEquals(List.of("minecraft:oak_log"), search("#logs"));
        // @ matches the namespace and # a tag, the tag case-insensitively; tokens are ANDed, so
        // the talvirel namespace together with the logs tag leaves nothing.
        assertEquals(List.of("minecraft:oak_log"), search("@minecraft #LOGS"));
        assertEquals(List.of(), search("@talvirel #logs"));
        assertEquals(List.of("minecraft:oak_log"), search("oak_log"));
        // Both text tokens have to match: of the five coins, only the diamond one contains both
        // words.
        assertEquals(List.of("talvirel:diamond_coin"), search("coin diamond"));
        // Enchantment names are searched as well: sharpness matches five books.
        assertEquals(5, search("sharpness").size());
        assertEquals(List.of("minecraft:enchanted_book"), search("mending"));
    }

    @Test
    void aPickedBookGoesBackToTheEntryEditorAndIntoTheSavedEntry() {
        openEntryEditor();
        click("Pick item...", 0);
        assertNotCovered("No item selected");
        // With nothing selected, Accept does nothing and the picker stays on screen.
        click("Accept", 0);
        assertTrue(screen().startsWith("ItemPickerScreen"), "accept without a selection keeps the picker open");

        click("Search", 0);
        ClientInput.type("sharpness v");
        screen();
        // Clicks the second item drawn at its centre, 8 pixels into the 16-pixel icon; the tooltip
        // then names the Sharpness V book.
        GuiGraphics.Drawn second = ClientInput.lastFrame().stream().filter(d -> d.kind().equals("item")).toList().get(1);
        ClientInput.click(second.x() + 8, second.y() + 8, 0);
        assertTrue(screen().contains("tooltip [Enchanted Book, Sharpness V]"), ClientInput.screen());
        assertNotCovered("Enchanted Book");
        click("Accept", 0);
        assertEquals(List.of("minecraft:enchanted_book"), items());
        click("Save", 0);

        // The book's stored enchantment survives into the saved entry's NBT as level 5.
        String nbt = ShopDataManager.getInstance().getEntries().getLast().nbtTag();
        assertTrue(nbt.contains("\"minecraft:stored_enchantments\":{levels:{\"minecraft:sharpness\":5}}"), nbt);
    }

    @Test
    void questPickerWithoutFtbQuestsSaysSo() {
        openEntryEditor();
        click("Pick quest...", 0);

        // Without the quest mod the picker says so and still refuses Accept with no quest
        // selected; Escape (key 256) then returns to the entry editor and its Pick quest...
        // button.
        assertNotNull(ClientInput.find("FTB Quests is not installed"), ClientInput.screen());
        assertNotCovered("No quest selected");
        click("Accept", 0);
        assertTrue(screen().startsWith("QuestPickerScreen"));
        ClientInput.key(256);
        assertTrue(screen().contains("widget Button \"Pick quest...\""), ClientInput.screen());
    }
}
