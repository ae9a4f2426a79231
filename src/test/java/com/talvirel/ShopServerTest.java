/*
 * Checks the server's shop store, ShopDataManager, directly. The tests cover data-pack loading and
 * reload, the op check on edit packets, and how custom edits persist to
 * config/talvirel/custom_shop.json and come back after a restart. Edits go through
 * PacketDistributor.sendToServer, as the shop screens would send them, from the client the host
 * has active; host.client switches that client.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.network.CreateCategoryPacket;
import com.talvirel.network.CreateEntryPacket;
import com.talvirel.network.DeleteEntryPacket;
import com.talvirel.network.ReorderEntriesPacket;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 12, 24 and 25, and the op check of the edit payloads the shop screens send. */
class ShopServerTest extends HostTest {

    private static ResourceLocation id(String id) { return ResourceLocation.parse(id); }

    /**
     * Ids in the store's order, which the tests compare as whole lists.
     */
    private static List<String> categoryIds() {
        return ShopDataManager.getInstance().getCategories().stream().map(c -> c.id().toString()).toList();
    }

    private static List<String> entryIds() {
        return ShopDataManager.getInstance().getEntries().stream().map(e -> e.id().toString()).toList();
    }

    /** Steve (op) and Alex, with the shop data pack of HostTest. */
    private void startShop() {
        start("Steve", "Alex");
        shopDatapack();
        host.op("Steve");
    }

    @Test
    void dataPackCategoriesAndEntriesLoadSkippingBadOnesAndReload() {
        startShop();

        // Data-pack entries are named after their category plus their index in its file, so
        // test:food/0 is bread, the first food entry.
        assertEquals(List.of("test:tools", "test:food"), categoryIds());
        assertEquals(List.of("test:food/0", "test:food/1", "test:food/2", "test:tools/0"), entryIds());
        ShopEntry bread = ShopDataManager.getInstance().getEntries().get(0);
        // Bread x4 costs 10 copper and sells for 5, with an empty display name.
        assertEquals(new ShopEntry(id("test:food/0"), id("minecraft:bread"), 4, 10, Currency.COPPER_COIN, id("test:food"), "", 5), bread);

        // Emptying the tools entry file and reloading drops test:tools/0, so reload does reread
        // the pack.
        datapack("test/talvirel/entries/tools.json", "[]");
        host.reload();
        assertEquals(List.of("test:food/0", "test:food/1", "test:food/2"), entryIds());
    }

    @Test
    void aNonOpsEditPacketsAreIgnored() {
        startShop();
        // Alex is not an op, so the category create and entry delete sent from that client both
        // leave the store unchanged.
        host.client("Alex");

        PacketDistributor.sendToServer(new CreateCategoryPacket("junk", "Junk", id("minecraft:stone"), 0));
        PacketDistributor.sendToServer(new DeleteEntryPacket(id("test:food/0")));

        assertEquals(List.of("test:tools", "test:food"), categoryIds());
        assertEquals(4, entryIds().size());
    }

    @Test
    void customShopIsSavedReadBackAndReorderedEntriesKeepTheirOrder() throws Exception {
        startShop();
        // The packet's id gems becomes talvirel:gems; the two entries filed under it get generated
        // ids, which are read back from the store below.
        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));
        PacketDistributor.sendToServer(new CreateEntryPacket(id("minecraft:diamond"), 1, 3, Currency.GOLD_COIN,
                id("talvirel:gems"), "", 0, "", ""));
        PacketDistributor.sendToServer(new CreateEntryPacket(id("minecraft:iron_ingot"), 1, 1, Currency.GOLD_COIN,
                id("talvirel:gems"), "", 0, "", ""));
        PacketDistributor.sendToServer(new DeleteEntryPacket(id("test:food/0")));
        List<ResourceLocation> gems = ShopDataManager.getInstance().getEntriesForCategory(id("talvirel:gems"))
                .stream().map(ShopEntry::id).toList();

        // The reorder lists the category's entry ids in their new order; the reversed order
        // reaches the client, and the deleted data-pack entry is recorded as suppressed in the
        // saved file.
        PacketDistributor.sendToServer(new ReorderEntriesPacket(id("talvirel:gems"), List.of(gems.get(1), gems.get(0))));

        List<ResourceLocation> reversed = List.of(gems.get(1), gems.get(0));
        assertEquals(reversed, ClientShopData.getEntriesForCategory(id("talvirel:gems")).stream().map(ShopEntry::id).toList());
        assertTrue(Files.readString(GAME_DIR.resolve("config/talvirel/custom_shop.json")).contains("\"suppressed_entries\": [\n    \"test:food/0\""));

        // After a restart the custom category comes first, test:food/0 stays hidden and the
        // reversed gems order is still sent to the client.
        restart("Steve");
        assertEquals(List.of("talvirel:gems", "test:tools", "test:food"), categoryIds());
        assertEquals(List.of("test:food/1", "test:food/2", "test:tools/0"), entryIds().subList(0, 3));
        assertEquals(reversed, ClientShopData.getEntriesForCategory(id("talvirel:gems")).stream().map(ShopEntry::id).toList());
    }

    @Test
    void aCustomShopThatFailsToLoadIsKeptBeforeTheNextSave() throws Exception {
        Path custom = GAME_DIR.resolve("config/talvirel/custom_shop.json");
        // Its cost, five, is not a number, so this custom file fails to load on reload.
        String broken = "{\"entries\":[{\"id\":\"talvirel:custom/stone_1\",\"item\":\"minecraft:stone\",\"cost\":\"five\","
                + "\"currency\":\"gold_coin\",\"category\":\"test:food\"}],\"suppressed_entries\":[\"test:food/0\"]}";
        startShop();
        write(custom, broken);
        host.reload();

        // The next save does not overwrite the unread file: it is first copied unchanged to
        // custom_shop.json.bak.
        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));

        assertEquals(broken, Files.readString(custom.resolveSibling("custom_shop.json.bak")));
    }

    @Test
    void saveDefaultSeedsAGameDirWithoutCustomShop() throws Exception {
        startShop();
        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));
        // savedefault writes the current shop, gems included, to default_shop.json; deleting
        // custom_shop.json then leaves a game dir with only the default file.
        host.command("Steve", "/tshop savedefault");
        Path custom = GAME_DIR.resolve("config/talvirel/custom_shop.json");
        Files.delete(custom);
        assertEquals(List.of("Default shop saved to:\nconfig/talvirel/default_shop.json"), messages("Steve"));

        // On restart the missing custom shop is seeded from the default file, so the file exists
        // again and gems is back.
        restart("Steve");

        assertTrue(Files.exists(custom));
        assertTrue(categoryIds().contains("talvirel:gems"));
    }
}
