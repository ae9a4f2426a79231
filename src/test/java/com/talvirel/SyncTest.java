/*
 * Checks the client's copies of the shop, wallet and market after login and after respawn, and the
 * saved wallet and market data after a restart. The client copies are emptied before the login, so
 * every value asserted afterwards must have been sent by the server.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientMarketData;
import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketSavedData;
import com.talvirel.wallet.WalletData;
import com.talvirel.wallet.WalletManager;
import com.talvirel.wallet.WalletSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Jobs 2 and 11: what a client gets on login and respawn, and what survives a restart. */
class SyncTest extends HostTest {

    @Test
    void loginSendsShopWalletAndMarketAndRespawnTheWallet() {
        start("Steve");
        // A pack with one category, so the category list sent at login is just test:food.
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\"}");
        host.reload();
        UUID steve = host.player("Steve").getUUID();
        // The coins and the inbox entry are added on the server only; the client copies hear of
        // them only through a sync.
        WalletSavedData.get(host.server.overworld()).addCoins(steve, Currency.COPPER_COIN, 7);
        MarketSavedData.get(host.server).addInboxCoins(steve, Currency.IRON_COIN, 3);
        ClientShopData.setShopData(List.of(), List.of());
        ClientShopData.setWallet(new WalletData());
        ClientMarketData.set(List.of(), false);

        // Reconnecting this client is the login that sends the categories, the wallet and the
        // inbox flag.
        host.client("Steve");

        assertEquals(List.of(ResourceLocation.parse("test:food")), ClientShopData.getCategories().stream().map(c -> c.id()).toList());
        assertEquals(7, ClientShopData.getWallet().get(Currency.COPPER_COIN));
        assertTrue(ClientMarketData.hasInbox());

        // 2 more copper on the server; the respawn resends the wallet, so 7 + 2 = 9.
        WalletSavedData.get(host.server.overworld()).addCoins(steve, Currency.COPPER_COIN, 2);
        host.respawn("Steve");
        assertEquals(9, ClientShopData.getWallet().get(Currency.COPPER_COIN));
    }

    @Test
    void walletsAndMarketSurviveARestart() {
        start("Steve", "Alex");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Alex gold_coin add 3");
        MarketSavedData.get(host.server).addInboxItem(host.player("Alex").getUUID(), ResourceLocation.parse("minecraft:bread"), 4, "");

        restart("Steve", "Alex");

        assertEquals(3, WalletManager.getWallet(host.player("Alex")).get(Currency.GOLD_COIN));
        // Inbox items come back as item|count|nbt, here with empty NBT.
        assertEquals(List.of("minecraft:bread|4|"), MarketSavedData.get(host.server).takeInboxItems(host.player("Alex").getUUID()));
    }
}
