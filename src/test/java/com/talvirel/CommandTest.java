/*
 * Drives /tshop wallet and /tshop pay through the host as real players, then checks the balances
 * and, through messages(), the exact chat lines each player got.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import host.Host;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: the op wallet command and paying another player. */
class CommandTest extends HostTest {

    /**
     * Reads the server-side wallet from WalletManager, not the client's copy.
     */
    private int balance(String name, Currency c) {
        return WalletManager.getWallet(host.player(name)).get(c);
    }

    @Test
    void opWalletCommandAddsSetsAndGets() {
        start("Steve", "Alex");
        host.op("Steve");

        // Steve is op, so each call runs and replies to him, giving three messages in this order.
        host.command("Steve", "/tshop wallet Alex iron_coin add 7");
        host.command("Steve", "/tshop wallet Alex copper_coin set 30");
        host.command("Steve", "/tshop wallet Alex copper_coin get");

        assertEquals(7, balance("Alex", Currency.IRON_COIN));
        assertEquals(List.of("Added 7 iron_coin to Alex", "Set copper_coin to 30 for Alex", "Alex has 30 copper_coin"),
                messages("Steve"));
    }

    @Test
    void walletCommandRefusesUnknownCurrenciesAndNonOps() {
        start("Steve", "Alex");
        host.op("Steve");

        host.command("Steve", "/tshop wallet Alex ruby add 5");
        // Alex is not op, so Brigadier answers with its generic parse error and nothing is added.
        host.command("Alex", "/tshop wallet Alex copper_coin add 5");

        assertEquals(List.of("Unknown currency: ruby. Valid: copper_coin, iron_coin, gold_coin, diamond_coin, netherite_coin"),
                messages("Steve"));
        assertEquals(List.of("Unknown or incomplete command"), messages("Alex"));
        assertEquals(0, balance("Alex", Currency.COPPER_COIN));
    }

    @Test
    void payMovesCoinsAndTellsBoth() {
        start("Steve", "Alex");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve gold_coin add 1");
        // Drops the reply to the setup command so only the pay messages are compared.
        Host.log.clear();

        host.command("Steve", "/tshop pay Alex copper_coin 30");

        // Steve held only one gold coin; paying 30 copper breaks it, and the assertions expect 100
        // copper from it: 100 - 30 = 70, with no gold left.
        assertEquals(70, balance("Steve", Currency.COPPER_COIN));
        assertEquals(0, balance("Steve", Currency.GOLD_COIN));
        assertEquals(30, balance("Alex", Currency.COPPER_COIN));
        assertEquals(List.of("Sent 30 Copper Coin to Alex"), messages("Steve"));
        assertEquals(List.of("Received 30 Copper Coin from Steve"), messages("Alex"));
    }

    @Test
    void payRefusesSelfTooLittleUnknownPlayerAndZero() {
        start("Steve", "Alex");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve copper_coin add 5");
        Host.log.clear();

        host.command("Steve", "/tshop pay Steve copper_coin 1");
        host.command("Steve", "/tshop pay Alex copper_coin 6");
        host.command("Steve", "/tshop pay Nobody copper_coin 1");
        // Zero fails the integer argument's lower bound of 1 before the command body runs, hence
        // Brigadier's message.
        host.command("Steve", "/tshop pay Alex copper_coin 0");

        assertEquals(List.of("You can't pay yourself", "Insufficient funds", "No player was found",
                "Integer must not be less than 1, found 0"), messages("Steve"));
        assertEquals(5, balance("Steve", Currency.COPPER_COIN));
        assertEquals(0, balance("Alex", Currency.COPPER_COIN));
    }
}
