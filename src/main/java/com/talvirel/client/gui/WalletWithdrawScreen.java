/*
 * A popup where the player enters how many coins of each currency to withdraw, next to each
 * current wallet balance and its coin icon. init sizes the panel from the number of currencies and
 * lays out one digit-only input per Currency value plus a confirm button. render draws the
 * balances read from ClientShopData's wallet on the same rows. onConfirm collects the positive
 * amounts into one map, sends a single packet only if that map is non-empty, and then opens the
 * inventory screen. Esc closes to no screen instead.
 */
package com.talvirel.client.gui;

import com.talvirel.client.ClientShopData;
import com.talvirel.client.hud.WalletHud;
import com.talvirel.currency.Currency;
import com.talvirel.network.WithdrawCoinsPacket;
import com.talvirel.wallet.WalletData;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Wallet withdraw screen, shown as a horizontally centred popup.
 * Confirming reopens the inventory; closing with Esc does not.
 *
 * One input row per currency; confirming sends a single WithdrawCoinsPacket.
 */
public class WalletWithdrawScreen extends Screen {

    /**
     * currencies and inputs share the same indexes, so row i in init, render and onConfirm always
     * refers to currencies[i].
     */
    private final Currency[] currencies = Currency.values();
    private final EditBox[]  inputs     = new EditBox[currencies.length];

    private static final int ROW_H    = 16;
    private static final int ROWS_GAP = 3;
    private static final int PAD      = 6;
    private static final int ICON_S   = 10;  // item icon shrunk to 10×10 (0.625×16)
    private static final int INPUT_W  = 44;
    private static final int TITLE_SCALE = 75; // title shrunk to 75%

    private static final int W = 130;

    /**
     * These are set in init and read by render.
     */
    private int px, py, pw, ph; // panel top-left corner + size

    public WalletWithdrawScreen() {
        super(Component.translatable("talvirel.wallet.withdraw.title"));
    }

    /**
     * The height grows with the currency count. With five currencies, ph = 14 + 5 * 19 + 6 + 18 +
     * 6 = 139.
     */
    @Override
    protected void init() {
        // 14px title area, then ROW_H + ROWS_GAP per row; at the bottom PAD + button + PAD
        ph = 14
             + currencies.length * (ROW_H + ROWS_GAP)
             + PAD + 18 + PAD;
        pw = W;
        // Centred horizontally, 26px from the top
        px = (width - pw) / 2;
        // The panel sits at a fixed 26px from the top, whatever the screen height.
        py = 26;

        // The list starts below the title
        int y = py + 14;
        for (int i = 0; i < currencies.length; i++) {
            EditBox box = new EditBox(font, px + pw - PAD - INPUT_W, y + 1,
                    INPUT_W, ROW_H - 2, Component.empty());
            // The digit-only filter and the 9-character limit keep any value at or below
            // 999,999,999, which fits in an int. The only text that can fail to parse in onConfirm
            // is therefore empty text.
            box.setMaxLength(9);
            box.setValue("0");
            box.setFilter(s -> s.matches("\\d*"));
            inputs[i] = box;
            addRenderableWidget(box);
            y += ROW_H + ROWS_GAP;
        }

        // Confirm button
        addRenderableWidget(Button.builder(
                        Component.translatable("talvirel.wallet.withdraw.confirm"),
                        b -> onConfirm())
                .bounds(px + PAD, py + ph - PAD - 16, pw - PAD * 2, 16)
                .build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // Dark panel
        g.fill(px, py, px + pw, py + ph, 0xEE1A1A2E);
        drawBorder(g, px, py, pw, ph, 0xFF534E8F);

        // Title (scaled to 75%, centred)
        g.pose().pushPose();
        // Centres the title by subtracting half of its scaled width from the panel's centre.
        g.pose().translate(px + pw / 2f - font.width(title) * (TITLE_SCALE / 100f) / 2f,
                           py + 3, 0);
        float ts = TITLE_SCALE / 100f;
        g.pose().scale(ts, ts, 1f);
        g.drawString(font, title, 0, 0, 0xFFE0E0E0, false);
        g.pose().popPose();

        WalletData wallet = ClientShopData.getWallet();
        ItemStack[] stacks = WalletHud.coinStacks();
        float iconScale = ICON_S / 16f;  // 0.625

        int y = py + 14; // same list start as in init()
        for (int i = 0; i < currencies.length; i++) {
            Currency c = currencies[i];
            int bal = wallet.get(c);
            // A currency with a zero balance is drawn grey instead of in its own colour.
            int nameColor = bal > 0 ? currencyColor(c) : 0xFF666666;

            // Item icon (vertically centred)
            int iconOffY = (ROW_H - ICON_S) / 2;
            g.pose().pushPose();
            g.pose().translate(px + PAD, y + iconOffY, 0);
            g.pose().scale(iconScale, iconScale, 1f);
            g.renderItem(stacks[i], 0, 0);
            g.pose().popPose();

            // Numeric balance (scaled to 75%, vertically centred)
            String balStr = WalletHud.formatAmount(bal);
            float balScale = 0.75f;
            int numH = (int) (font.lineHeight * balScale);
            // With a 9px line height, numH = (int) 6.75 = 6, so numY = y + (16 - 6) / 2 = y + 5.
            int numY = y + (ROW_H - numH) / 2;
            g.pose().pushPose();
            g.pose().translate(px + PAD + ICON_S + 3, numY, 0);
            g.pose().scale(balScale, balScale, 1f);
            g.drawString(font, balStr, 0, 0, nameColor, false);
            g.pose().popPose();

            y += ROW_H + ROWS_GAP;
        }

        super.render(g, mx, my, tick);
    }

    /** Draws no default background. */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}

    private void onConfirm() {
        Map<Currency, Integer> map = new EnumMap<>(Currency.class);
        for (int i = 0; i < currencies.length; i++) {
            String val = inputs[i].getValue().trim();
            // Empty text and "0" are skipped. A value such as "00" parses to 0 and is then dropped
            // by the amount > 0 check.
            if (!val.isEmpty() && !val.equals("0")) {
                try {
                    int amount = Integer.parseInt(val);
                    if (amount > 0) map.put(currencies[i], amount);
                } catch (NumberFormatException ignored) {}
            }
        }
        if (!map.isEmpty()) {
            PacketDistributor.sendToServer(new WithdrawCoinsPacket(map));
        }
        // Close and reopen the inventory
        minecraft.setScreen(new InventoryScreen(minecraft.player));
    }

    @Override
    public void onClose() {
        // Closing with Esc does not reopen the inventory
        minecraft.setScreen(null);
    }

    /** Does not pause the game. */
    @Override
    public boolean isPauseScreen() { return false; }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x,         y,         x + w, y + 1,     color);
        g.fill(x,         y + h - 1, x + w, y + h,     color);
        g.fill(x,         y,         x + 1, y + h,     color);
        g.fill(x + w - 1, y,         x + w, y + h,     color);
    }

    /**
     * Gives each currency's balance colour, which render uses only when that balance is above
     * zero.
     */
    private static int currencyColor(Currency c) {
        return switch (c) {
            case COPPER_COIN  -> 0xFFFF7F50;
            case IRON_COIN    -> 0xFFFFFACD;
            case GOLD_COIN    -> 0xFFFFFF00;
            case DIAMOND_COIN -> 0xFF40E0D0;
            case NETHERITE_COIN -> 0xFF696969;
        };
    }
}
