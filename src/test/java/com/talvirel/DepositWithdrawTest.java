package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.currency.Currency;
import com.talvirel.network.DepositCoinsPacket;
import com.talvirel.network.WithdrawCoinsPacket;
import com.talvirel.wallet.WalletManager;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 8 and 9, server side: the deposit and withdraw payloads as the wallet screens send them. */
class DepositWithdrawTest extends HostTest {

    @Test
    void depositMovesEveryCoinStackIntoTheWallet() {
        start("Steve");
        host.give("Steve", "minecraft:stone", 3, null);
        host.give("Steve", "talvirel:copper_coin", 30, null);
        host.give("Steve", "talvirel:iron_coin", 2, null);

        PacketDistributor.sendToServer(new DepositCoinsPacket());

        assertEquals(30, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertEquals(2, WalletManager.getWallet(host.player("Steve")).get(Currency.IRON_COIN));
        assertEquals("inventory of Steve:\n  slot 0: 3 minecraft:stone\ndropped at Steve's feet:", host.inventory("Steve"));
    }

    @Test
    void withdrawHandsOutStacksOf99DropsOverflowAndSkipsWhatCantBePaid() {
        start("Steve");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve copper_coin set 250");
        for (int i = 0; i < 34; i++) host.give("Steve", "minecraft:stone", 64, null);
        Map<Currency, Integer> amounts = new EnumMap<>(Currency.class);
        amounts.put(Currency.COPPER_COIN, 250);
        amounts.put(Currency.GOLD_COIN, 1);

        PacketDistributor.sendToServer(new WithdrawCoinsPacket(amounts));

        String inv = host.inventory("Steve");
        assertTrue(inv.endsWith("slot 34: 99 talvirel:copper_coin\n  slot 35: 99 talvirel:copper_coin\n"
                + "dropped at Steve's feet:\n  52 talvirel:copper_coin"), inv);
        assertEquals(0, WalletManager.getWallet(host.player("Steve")).get(Currency.COPPER_COIN));
        assertTrue(!inv.contains("gold_coin"), inv);
    }
}
