package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.network.BuyItemPacket;
import com.talvirel.network.CreateCategoryPacket;
import com.talvirel.network.CreateEntryPacket;
import com.talvirel.network.DeleteCategoryPacket;
import com.talvirel.network.DeleteEntryPacket;
import com.talvirel.network.ReorderEntriesPacket;
import com.talvirel.network.SellItemPacket;
import com.talvirel.network.UpdateCategoryPacket;
import com.talvirel.network.UpdateEntryPacket;
import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 12, 14, 15, 21, 22, 24 and 25, server side, through the payloads the shop screens send. */
class ShopServerTest extends HostTest {

    private static final String SWORD_NBT =
            "{id:\\\"minecraft:diamond_sword\\\",count:1,components:{\\\"minecraft:enchantments\\\":{levels:{\\\"minecraft:sharpness\\\":5}}}}";

    private static ResourceLocation id(String id) { return ResourceLocation.parse(id); }

    private static List<String> categoryIds() {
        return ShopDataManager.getInstance().getCategories().stream().map(c -> c.id().toString()).toList();
    }

    private static List<String> entryIds() {
        return ShopDataManager.getInstance().getEntries().stream().map(e -> e.id().toString()).toList();
    }

    /** Steve (op, with 1 iron coin) and Alex; categories test:tools (order 1) and test:food (order 2). */
    private void startShop() {
        start("Steve", "Alex");
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\",\"order\":2}");
        datapack("test/talvirel/categories/tools.json", "{\"display\":\"Tools\",\"icon\":\"minecraft:diamond_sword\",\"order\":1}");
        datapack("test/talvirel/categories/broken.json", "{\"display\":\"Broken\"}");
        datapack("test/talvirel/entries/food.json", "[{\"item\":\"minecraft:bread\",\"amount\":4,\"cost\":10,"
                + "\"currency\":\"copper_coin\",\"category\":\"test:food\",\"sell_price\":5},"
                + "{\"item\":\"minecraft:stone\",\"cost\":1,\"currency\":\"ruby\",\"category\":\"test:food\"}]");
        datapack("test/talvirel/entries/tools.json", "[{\"item\":\"minecraft:diamond_sword\",\"cost\":1,"
                + "\"currency\":\"iron_coin\",\"category\":\"test:tools\",\"nbt\":\"" + SWORD_NBT + "\"}]");
        host.reload();
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve iron_coin add 1");
    }

    @Test
    void dataPackCategoriesAndEntriesLoadSkippingBadOnesAndReload() {
        startShop();

        assertEquals(List.of("test:tools", "test:food"), categoryIds());
        assertEquals(List.of("test:food/0", "test:tools/0"), entryIds());
        ShopEntry bread = ShopDataManager.getInstance().getEntries().get(0);
        assertEquals(new ShopEntry(id("test:food/0"), id("minecraft:bread"), 4, 10, Currency.COPPER_COIN, id("test:food"), "", 5), bread);

        datapack("test/talvirel/entries/tools.json", "[]");
        host.reload();
        assertEquals(List.of("test:food/0"), entryIds());
    }

    @Test
    void buyingSpendsTheCostAndGivesTheItemWithItsComponents() {
        startShop();

        PacketDistributor.sendToServer(new BuyItemPacket(id("test:tools/0")));

        assertEquals(0, WalletManager.getWallet(host.player("Steve")).get(Currency.IRON_COIN));
        assertTrue(host.inventory("Steve").contains("1 minecraft:diamond_sword {\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":5}}}"),
                host.inventory("Steve"));
    }

    @Test
    void buyingWithTooLittleMoneyGivesNothing() {
        startShop();
        host.command("Steve", "/tshop wallet Steve iron_coin set 0");

        PacketDistributor.sendToServer(new BuyItemPacket(id("test:food/0")));

        assertEquals("inventory of Steve:\ndropped at Steve's feet:", host.inventory("Steve"));
    }

    @Test
    void sellingTakesTheAmountAndCreditsTheSellPriceOnlyWhenEnoughItems() {
        startShop();
        host.give("Steve", "minecraft:bread", 3, null);

        PacketDistributor.sendToServer(new SellItemPacket(id("test:food/0")));
        assertEquals(0, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertTrue(host.inventory("Steve").contains("3 minecraft:bread"));

        host.give("Steve", "minecraft:bread", 3, null);
        PacketDistributor.sendToServer(new SellItemPacket(id("test:food/0")));
        assertEquals(5, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertTrue(host.inventory("Steve").contains("slot 0: 2 minecraft:bread"), host.inventory("Steve"));
    }

    @Test
    void opsCreateUpdateAndDeleteCategoriesAndEntriesOthersAreIgnored() {
        startShop();

        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));
        PacketDistributor.sendToServer(new UpdateCategoryPacket(id("talvirel:gems"), "Jewels", id("minecraft:diamond")));
        PacketDistributor.sendToServer(new CreateEntryPacket(id("minecraft:diamond"), 1, 3, Currency.GOLD_COIN,
                id("talvirel:gems"), "Gem", 0, "", ""));
        ShopEntry gem = ShopDataManager.getInstance().getEntries().get(2);
        PacketDistributor.sendToServer(new UpdateEntryPacket(gem.id(), id("minecraft:diamond"), 2, 3, Currency.GOLD_COIN,
                id("talvirel:gems"), "Gems", 1, "", ""));

        assertTrue(ShopDataManager.getInstance().getCategories().contains(
                new ShopCategory(id("talvirel:gems"), "Jewels", id("minecraft:diamond"), 0)));
        assertEquals(new ShopEntry(gem.id(), id("minecraft:diamond"), 2, 3, Currency.GOLD_COIN, id("talvirel:gems"), "Gems", 1),
                ShopDataManager.getInstance().getEntries().get(2));
        assertEquals(List.of("talvirel:gems", "test:tools", "test:food"),
                ClientShopData.getCategories().stream().map(c -> c.id().toString()).toList());

        PacketDistributor.sendToServer(new DeleteEntryPacket(gem.id()));
        PacketDistributor.sendToServer(new DeleteEntryPacket(id("test:food/0")));
        PacketDistributor.sendToServer(new DeleteCategoryPacket(id("test:tools")));
        assertEquals(List.of("talvirel:gems", "test:food"), categoryIds());
        assertEquals(List.of(), entryIds());

        host.client("Alex");
        PacketDistributor.sendToServer(new CreateCategoryPacket("junk", "Junk", id("minecraft:stone"), 0));
        assertEquals(List.of("talvirel:gems", "test:food"), categoryIds());
    }

    @Test
    void customShopIsSavedReadBackAndReorderedEntriesKeepTheirOrder() throws Exception {
        startShop();
        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));
        PacketDistributor.sendToServer(new CreateEntryPacket(id("minecraft:diamond"), 1, 3, Currency.GOLD_COIN,
                id("talvirel:gems"), "", 0, "", ""));
        PacketDistributor.sendToServer(new CreateEntryPacket(id("minecraft:iron_ingot"), 1, 1, Currency.GOLD_COIN,
                id("talvirel:gems"), "", 0, "", ""));
        PacketDistributor.sendToServer(new DeleteEntryPacket(id("test:food/0")));
        List<ResourceLocation> gems = ShopDataManager.getInstance().getEntriesForCategory(id("talvirel:gems"))
                .stream().map(ShopEntry::id).toList();

        PacketDistributor.sendToServer(new ReorderEntriesPacket(id("talvirel:gems"), List.of(gems.get(1), gems.get(0))));

        List<ResourceLocation> reversed = List.of(gems.get(1), gems.get(0));
        assertEquals(reversed, ClientShopData.getEntriesForCategory(id("talvirel:gems")).stream().map(ShopEntry::id).toList());
        assertTrue(Files.readString(GAME_DIR.resolve("config/talvirel/custom_shop.json")).contains("\"suppressed_entries\": [\n    \"test:food/0\""));

        restart("Steve");
        assertEquals(List.of("talvirel:gems", "test:tools", "test:food"), categoryIds());
        assertEquals(List.of("test:tools/0"), entryIds().subList(0, 1));
        assertEquals(reversed, ClientShopData.getEntriesForCategory(id("talvirel:gems")).stream().map(ShopEntry::id).toList());
    }

    @Test
    void saveDefaultSeedsAGameDirWithoutCustomShop() throws Exception {
        startShop();
        PacketDistributor.sendToServer(new CreateCategoryPacket("gems", "Gems", id("minecraft:diamond"), 0));
        host.command("Steve", "/tshop savedefault");
        Path custom = GAME_DIR.resolve("config/talvirel/custom_shop.json");
        Files.delete(custom);
        assertEquals(List.of("Default shop saved to:\nconfig/talvirel/default_shop.json"), messages("Steve").subList(1, 2));

        restart("Steve");

        assertTrue(Files.exists(custom));
        assertTrue(categoryIds().contains("talvirel:gems"));
    }
}
