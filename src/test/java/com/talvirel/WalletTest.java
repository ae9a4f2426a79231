/*
 * Checks the coin wallet from end to end. Using a coin stack moves all of it into the wallet, and
 * WalletData carries amounts up into higher tiers and breaks higher coins for change. A failed
 * spend keeps the total value, and /tcoins lists each tier.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletData;
import com.talvirel.wallet.WalletManager;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Jobs 3, 4 and 7: using coins, the wallet's carry and change rules, and /tcoins. */
class WalletTest extends HostTest {

    @Test
    void usingCoinsDepositsTheWholeStack() {
        start("Steve");
        host.give("Steve", "talvirel:copper_coin", 25, null);

        // The given coins are in the main hand, which the use leaves empty.
        host.use("Steve");

        assertEquals(25, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertEquals(ItemStack.EMPTY, host.player("Steve").getMainHandItem());
        assertTrue(messages("Steve").contains("(action bar) Deposited 25 Copper Coin into your wallet"), messages("Steve").toString());
    }

    @Test
    void addsCarryUpByTheConfiguredRatesAndSpendsMakeChange() {
        write(GAME_DIR.resolve("config/tshop_coin.toml"), "[exchange_rates]\ncopper_to_iron = 10\n");
        wipe(GAME_DIR.resolve("world"));
        // The restart comes after the config write, so the wallets below use the rate of 10 copper
        // per iron.
        restart("Steve");
        WalletData wallet = new WalletData();

        // At 10 copper per iron, 25 copper carries up to 2 iron with 5 copper left.
        wallet.add(Currency.COPPER_COIN, 25);
        assertEquals(5, wallet.get(Currency.COPPER_COIN));
        assertEquals(2, wallet.get(Currency.IRON_COIN));

        WalletData gold = new WalletData();
        gold.add(Currency.GOLD_COIN, 1);
        assertTrue(gold.spend(Currency.COPPER_COIN, 15));
        // The gold coin breaks into 100 iron, two of which break into 20 copper.
        assertEquals(5, gold.get(Currency.COPPER_COIN));
        assertEquals(98, gold.get(Currency.IRON_COIN));
        assertEquals(0, gold.get(Currency.GOLD_COIN));
    }

    @Test
    void aSpendLargerThanTheWalletFailsAndTakesNothing() {
        start("Steve");
        WalletData wallet = new WalletData();
        wallet.add(Currency.IRON_COIN, 1);

        // At the default 100 copper per iron, the wallet is worth only 100 copper, which is short
        // of 150.
        assertFalse(wallet.spend(Currency.COPPER_COIN, 150));

        // The failed spend may have broken tiers, so this check sums the value in copper rather
        // than tier by tier.
        assertEquals(100, wallet.get(Currency.COPPER_COIN) + 100 * wallet.get(Currency.IRON_COIN));
        // Whatever tiers the failed spend left, their value still pays one iron coin.
        assertTrue(wallet.spend(Currency.IRON_COIN, 1));
        assertEquals(0, wallet.get(Currency.COPPER_COIN) + wallet.get(Currency.IRON_COIN));
    }

    @Test
    void tcoinsListsTheOwnBalancePerTier() {
        start("Steve", "Alex");
        host.op("Steve");
        // The 250 copper added is carried up to 2 iron and 50 copper, as the listing shows.
        host.command("Steve", "/tshop wallet Alex copper_coin add 250");

        host.command("Alex", "/tcoins");

        assertEquals(List.of("Your wallet:", "Copper Coin: 50", "Iron Coin: 2", "Gold Coin: 0", "Diamond Coin: 0",
                "Netherite Coin: 0"), messages("Alex"));
    }
}
