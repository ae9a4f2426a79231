/*
 * Starts one player and checks what the mod sets up at load: five coin items stacking to 99, the
 * creative tab listing them in tier order, 22 payload ids in the talvirel namespace, /tcoins and
 * /tshop returning success for a player, and two config files written with their defaults.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.registry.ModItems;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Job 1: the mod loads with its items, tab, payloads, commands and configs. */
class LoadingTest extends HostTest {

    @Test
    void modLoadsItsItemsTabPayloadsCommandsAndConfigs() throws Exception {
        start("Steve");

        List<String> coins = List.of("copper_coin", "iron_coin", "gold_coin", "diamond_coin", "netherite_coin");
        for (String coin : coins) {
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("talvirel", coin));
            assertEquals(99, item.getMaxStackSize(), coin);
        }
        // The ModItems supplier resolves to the same object the registry returns for that id.
        assertEquals(ModItems.GOLD_COIN.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("talvirel:gold_coin")));
        assertEquals("tab talvirel:talvirel \"TalviRel\": talvirel:copper_coin talvirel:iron_coin talvirel:gold_coin"
                + " talvirel:diamond_coin talvirel:netherite_coin", host.tabs());

        long payloads = PayloadRegistrar.REGISTERED.keySet().stream().filter(id -> id.getNamespace().equals("talvirel")).count();
        assertEquals(22, payloads);

        // host.command returns the command's result, 1 here since Steve is a player.
        assertEquals(1, host.command("Steve", "/tcoins"));
        assertEquals(1, host.command("Steve", "/tshop"));

        // The game dir was wiped by start(), so these files exist only because the mod wrote them
        // at start.
        String coinConfig = Files.readString(GAME_DIR.resolve("config/tshop_coin.toml"));
        assertTrue(coinConfig.contains("copper_to_iron = 100"), coinConfig);
        assertTrue(coinConfig.contains("How many Copper Coins = 1 Iron Coin"), coinConfig);
        String nameConfig = Files.readString(GAME_DIR.resolve("config/tshop_name.toml"));
        assertTrue(nameConfig.contains("shop_title = \"Tycoon Shop\""), nameConfig);
    }
}
