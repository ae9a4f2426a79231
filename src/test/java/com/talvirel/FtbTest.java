/*
 * Runs with FTB Quests and FTB Teams reported present, using FtbLines to create quests,
 * completions and parties. It checks that party members share one wallet, that a shop entry with a
 * required quest stays hidden until that quest is completed, and that the entry editor's quest
 * picker lists, filters and hands back a quest id saved with the entry.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.client.gui.ShopEditScreen;
import com.talvirel.currency.Currency;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import host.ClientInput;
import host.FtbLines;
import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10, 18 and 27 with FTB Quests and FTB Teams present. Which mods are present is fixed when the
 * mod first loads in a JVM, so this class runs in its own (the pom's "ftb" execution). The stand-ins'
 * quests, completions and parties live as long as the JVM: each test uses its own quest ids.
 */
class FtbTest extends HostTest {

    /** As HostTest.start, with FTB Quests and FTB Teams present. */
    private void startFtb(String... names) {
        // The same steps as restart(), but with the two mods' names passed to Host.start.
        wipe(GAME_DIR);
        Host.log.clear();
        ClientInput.reset();
        host = Host.start(List.of("ftbquests", "ftbteams"), names);
    }

    private static List<String> clientItems() {
        return ClientShopData.getEntries().stream().map(e -> e.itemId().toString()).toList();
    }

    @Test
    void partyMembersShareOneWallet() {
        // Alex is listed first, so Alex holds the client; Steve's wallet change must still reach
        // that client because the party shares one wallet.
        startFtb("Alex", "Steve", "Bob");
        FtbLines.party(List.of("Steve", "Alex"));
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve copper_coin add 25");
        assertEquals(25, ClientShopData.getWallet().get(Currency.COPPER_COIN), "Alex's client is told too");

        host.command("Alex", "/tcoins");
        // Alex pays from the shared wallet, so the 5 copper leave what Steve's wallet reports: 25
        // - 5 = 20.
        host.command("Alex", "/tshop pay Bob copper_coin 5");

        assertTrue(messages("Alex").contains("Copper Coin: 25"), messages("Alex").toString());
        assertEquals(20, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertEquals(5, WalletManager.getWallet(host.player("Bob")).get(Currency.COPPER_COIN));
    }

    @Test
    void aQuestGatedEntryShowsOnceTheQuestIsCompleted() {
        startFtb("Steve");
        FtbLines.quest("00000000000000A1", "Bake bread");
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\"}");
        // Bread requires the lower-case form of the quest just created, stone an id that is not
        // hex, diamond a quest never created; only bread is expected hidden, so the match ignores
        // case and the other two show.
        datapack("test/talvirel/entries/food.json", "["
                + "{\"item\":\"minecraft:bread\",\"cost\":1,\"currency\":\"copper_coin\",\"category\":\"test:food\",\"required_quest\":\"00000000000000a1\"},"
                + "{\"item\":\"minecraft:stone\",\"cost\":1,\"currency\":\"copper_coin\",\"category\":\"test:food\",\"required_quest\":\"not-hex\"},"
                + "{\"item\":\"minecraft:diamond\",\"cost\":1,\"currency\":\"copper_coin\",\"category\":\"test:food\",\"required_quest\":\"00000000000000A2\"}]");
        host.reload();

        host.command("Steve", "/tshop");
        assertEquals(List.of("minecraft:stone", "minecraft:diamond"), clientItems());

        // No reload is needed after completion; the next /tshop sends bread again, ahead in file
        // order.
        FtbLines.complete("Steve", "00000000000000A1");
        host.command("Steve", "/tshop");
        assertEquals(List.of("minecraft:bread", "minecraft:stone", "minecraft:diamond"), clientItems());
    }

    @Test
    void questPickerListsFiltersAndAcceptsIntoTheEntryEditor() {
        startFtb("Steve");
        FtbLines.quest("1A2B3C4D5E6F7081", "Kill the dragon");
        FtbLines.quest("00000000000000FF", "Gather wood");
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\"}");
        host.reload();
        host.op("Steve");
        host.give("Steve", "minecraft:bread", 1, null);
        // Opens the entry editor for test:food directly on the client, with no parent screen.
        Minecraft.getInstance().setScreen(new ShopEditScreen(null, ResourceLocation.parse("test:food")));
        screen();
        click("Hand", 0);
        click("Pick quest...", 0);

        String list = screen();
        assertTrue(list.contains("text \"Kill the dragon  [1A2B3C4D5E6F7081]\""), list);
        assertTrue(list.contains("text \"Gather wood  [00000000000000FF]\""), list);
        // The filter also matches quest ids: 00ff is found only in the second quest's id.
        ClientInput.type("00ff");
        screen();
        assertFalse(ClientInput.screen().contains("Kill the dragon"), ClientInput.screen());
        click("Gather wood", 0);
        click("Accept", 0);
        // The editor's quest button now shows title and id; clicking it reopens the picker with
        // that quest still selected.
        click("Gather wood [00000000000000FF]", 0);
        assertTrue(screen().startsWith("QuestPickerScreen"));
        assertFalse(ClientInput.screen().contains("No quest selected"), "the picked quest stays selected");
        click("Accept", 0);
        click("Save", 0);

        ShopEntry saved = ShopDataManager.getInstance().getEntries().getFirst();
        assertEquals("minecraft:bread", saved.itemId().toString());
        assertEquals("00000000000000FF", saved.requiredQuest());
    }
}
