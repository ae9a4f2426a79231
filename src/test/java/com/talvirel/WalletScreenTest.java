/*
 * Drives the wallet icon of the inventory screen and the withdraw screen with simulated clicks,
 * keys and typing on a running host. It then checks Steve's inventory, his wallet balance and the
 * text of the drawn frame. The icon is found by its "Wallet" label, and other widgets by the
 * centres of their boxes in the last frame, so each test draws the frame after a screen change
 * before it clicks again.
 */
package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.currency.Currency;
import com.talvirel.wallet.WalletManager;

import host.ClientInput;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Jobs 8 and 9 through the wallet icon of the inventory screen and the withdraw screen. */
class WalletScreenTest extends HostTest {

    private int balance(Currency c) {
        return WalletManager.getWallet(host.player("Steve")).get(c);
    }

    /** The inventory screen, with the pointer on its wallet icon. */
    private static int[] openInventoryAtIcon() {
        // The screen is drawn once before find, so the label is looked for in a frame of the open
        // inventory.
        ClientInput.openInventory();
        screen();
        return ClientInput.find("Wallet");
    }

    /** The centres of the widgets of this type, in the order the last frame drew them. */
    private static List<int[]> widgets(String type) {
        // Integer division rounds the centre down: a box at x 10 with width 21 gives 20.
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals("widget") && d.info().equals(type))
                .map(d -> new int[] {d.x() + d.w() / 2, d.y() + d.h() / 2}).toList();
    }

    @Test
    void shiftClickOnTheIconDepositsEveryCoinStackHoverShowsBalancesRightClickOpensTheShop() {
        start("Steve");
        host.give("Steve", "minecraft:stone", 3, null);
        host.give("Steve", "talvirel:copper_coin", 30, null);
        host.give("Steve", "talvirel:gold_coin", 2, null);
        int[] icon = openInventoryAtIcon();
        ClientInput.shift(true);
        ClientInput.click(icon[0], icon[1], 0);
        ClientInput.shift(false);

        String frame = screen();
        assertEquals("inventory of Steve:\n  slot 0: 3 minecraft:stone\ndropped at Steve's feet:", host.inventory("Steve"));
        // The 30 copper stays as copper, since it is below the 100 that make one iron coin under
        // the default rates.
        assertEquals(30, balance(Currency.COPPER_COIN));
        assertTrue(frame.startsWith("InventoryScreen"), frame);
        assertTrue(frame.contains("item talvirel:copper_coin x1 at 250,34\ntext \"30\" at 263,36 #FF7F50"), frame);
        assertTrue(frame.contains("item talvirel:gold_coin x1 at 250,58\ntext \"2\" at 263,60 #FFFF00"), frame);

        ClientInput.click(icon[0], icon[1], 1);
        assertTrue(screen().startsWith("ShopScreen"));
    }

    @Test
    void withdrawScreenHandsOutStacksOf99DropsTheRestSkipsWhatCantBePaidAndEscapeJustCloses() {
        start("Steve");
        host.op("Steve");
        host.command("Steve", "/tshop wallet Steve copper_coin set 200");
        // 35 stacks of 64 stone fill slots 0 to 34, which leaves slot 35 as the only free slot, so
        // anything withdrawn past one stack of 99 must land on the ground.
        host.give("Steve", "minecraft:stone", 35 * 64, null);
        int[] icon = openInventoryAtIcon();
        ClientInput.click(icon[0], icon[1], 0);
        String frame = screen();
        assertTrue(frame.startsWith("WalletWithdrawScreen") && frame.contains("text \"200\" at 194,45 #FF7F50"), frame);

        List<int[]> boxes = widgets("EditBox");
        enter(boxes.get(0), "15x0");
        enter(boxes.get(2), "1");
        enter(boxes.get(1), "");
        int[] withdraw = widgets("Button").get(0);
        ClientInput.click(withdraw[0], withdraw[1], 0);

        assertTrue(screen().startsWith("InventoryScreen"));
        String inv = host.inventory("Steve");
        // 150 copper came out, 99 into slot 35 and 51 dropped, which leaves 200 - 150 = 50 in the
        // wallet.
        assertTrue(inv.endsWith("slot 35: 99 talvirel:copper_coin\ndropped at Steve's feet:\n  51 talvirel:copper_coin"), inv);
        assertEquals(50, balance(Currency.COPPER_COIN));

        ClientInput.click(icon[0], icon[1], 0);
        screen();
        enter(widgets("EditBox").get(0), "5");
        // 256 is GLFW's escape key, and it closes the screen without withdrawing the 5 typed just
        // before it.
        ClientInput.key(256);
        assertNull(Minecraft.getInstance().screen);
        assertEquals(50, balance(Currency.COPPER_COIN));
    }
}
