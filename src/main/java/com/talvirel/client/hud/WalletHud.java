/*
 * Adds a wallet button to the player inventory screen and draws the player's client-side coin
 * balances. onScreenInit attaches one WalletIconWidget to each InventoryScreen that is built. The
 * widget moves to a spot relative to the container on every render, draws the wallet texture and,
 * while hovered, a tooltip of balances read from ClientShopData. Clicks open the shop or withdraw
 * screen, or send a deposit packet to the server. The static helpers coinStacks, formatAmount and
 * renderWalletPanel are shared with other code, and the balance rows rely on coinStacks listing
 * one stack per currency in Currency index order.
 */
package com.talvirel.client.hud;

import com.talvirel.client.ClientShopData;
import com.talvirel.client.gui.ShopScreen;
import com.talvirel.client.gui.WalletWithdrawScreen;
import com.talvirel.currency.Currency;
import com.talvirel.network.DepositCoinsPacket;
import com.talvirel.registry.ModItems;
import com.talvirel.wallet.WalletData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Wallet HUD (client-side).
 *
 * Attaches a small wallet-icon button to the player inventory screen.
 * Hovering over the icon shows a dark-blue coin-balance tooltip.
 * Right-click opens the shop overview; left-click opens the withdraw screen,
 * shift+left-click deposits coins.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "talvirel")
public class WalletHud {

    /**
     * Vertical step between currency rows; tooltip and panel heights are row count times this plus
     * top and bottom PAD.
     */
    private static final int ROW_H  = 12;   // balance row height
    private static final int ICON_S = 10;   // coin icon size
    private static final int PAD    = 4;

    // ----------------------------------------------------------------
    // Colours
    // ----------------------------------------------------------------

    private static int rgb(int r, int g, int b) {
        // Packs the channels into an opaque ARGB int, e.g. rgb(255, 127, 80) gives 0xFFFF7F50.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static final int COLOR_COPPER_COIN = rgb(255, 127, 80);  // coral
    private static final int COLOR_IRON_COIN    = rgb(255, 250, 205); // lemon chiffon
    private static final int COLOR_GOLD_COIN    = rgb(255, 255, 0);   // yellow
    private static final int COLOR_DIAMOND_COIN = rgb( 64, 224, 208); // turquoise
    private static final int COLOR_NETHERITE_COIN = rgb(105, 105, 105); // dim gray

    /**
     * A switch expression over an enum with no default compiles only if every constant is handled,
     * so Currency has exactly these five coins.
     */
    private static int currencyColor(Currency c) {
        return switch (c) {
            case COPPER_COIN    -> COLOR_COPPER_COIN;
            case IRON_COIN      -> COLOR_IRON_COIN;
            case GOLD_COIN      -> COLOR_GOLD_COIN;
            case DIAMOND_COIN   -> COLOR_DIAMOND_COIN;
            case NETHERITE_COIN -> COLOR_NETHERITE_COIN;
        };
    }

    // ----------------------------------------------------------------
    // Inventory-screen icon widget
    // ----------------------------------------------------------------

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Every other screen type is ignored; the pattern binds the inventory screen for the
        // widget to track.
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        // Position is updated every frame inside renderWidget().
        WalletIconWidget widget = new WalletIconWidget(inv, 0, 0);
        // Registering the widget with the screen is what lets it receive render and mouse calls;
        // the 0,0 position is replaced on the first frame.
        event.addListener(widget);
    }

    /**
     * 16×16 clickable wallet icon drawn over the inventory; it holds no state besides the screen
     * it follows.
     */
    static class WalletIconWidget extends AbstractWidget {

        private static final ResourceLocation WALLET_TEXTURE =
                ResourceLocation.fromNamespaceAndPath(
                        "talvirel", "textures/item/wallet.png");

        /**
         * Kept so the icon can recompute its position from the screen's current left and top on
         * every frame.
         */
        private final InventoryScreen screen;

        WalletIconWidget(InventoryScreen screen, int x, int y) {
            super(x, y, 16, 16, Component.translatable("talvirel.wallet.button"));
            this.screen = screen;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // Offsets are relative to the container's top-left corner, e.g. guiLeft 100 and guiTop
            // 50 put the icon at (178, 92).
            setX(screen.getGuiLeft() + 77 + 1);
            setY(screen.getGuiTop() + 62 - 20);

            // Render wallet.png at 16×16 (0.5× of the 32×32 source)
            g.pose().pushPose();
            // Translate first, then scale, so the 32×32 source image covers exactly the 16×16 area
            // the widget reacts to.
            g.pose().translate(getX(), getY(), 0);
            g.pose().scale(0.5f, 0.5f, 1f);
            g.blit(WALLET_TEXTURE, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
            g.pose().popPose();

            // Hover tooltip with coin balances
            if (isHovered()) {
                // The tooltip is drawn from inside the widget's own render pass, so it is shown
                // only while the inventory screen is open.
                renderWalletTooltip(g, mx, my, Minecraft.getInstance());
            }
        }

        // Dark-blue tooltip with coin balances
        private void renderWalletTooltip(GuiGraphics g, int mx, int my, Minecraft mc) {
            // stacks[i] is paired with Currency.byIndex(i) below, so both sequences must be in the
            // same order.
            ItemStack[] stacks = coinStacks();
            WalletData wallet = ClientShopData.getWallet();
            Currency[] currencies = Currency.values();

            int[] amounts = new int[currencies.length];
            int maxTextW  = 0;
            for (int i = 0; i < currencies.length; i++) {
                // Each amount is formatted and measured here so the box width fits the widest
                // label.
                amounts[i] = wallet.get(Currency.byIndex(i));
                maxTextW   = Math.max(maxTextW, mc.font.width(formatAmount(amounts[i])));
            }
            // Width is icon plus a 3px gap plus the widest label; a widest label of 18px gives
            // contentW 31 and tipW 39, and five rows give tipH 5·12+8 = 68.
            int contentW = ICON_S + 3 + maxTextW;
            int tipW     = PAD + contentW + PAD;
            int tipH     = currencies.length * ROW_H + PAD + PAD;

            // Position above the cursor, flip below if no room
            int tx = mx + 8;
            // The box starts 8px right of the cursor, with its bottom edge 4px above it.
            int ty = my - tipH - 4;
            // If the box would pass the right edge of the scaled window, it moves to the left of
            // the cursor.
            if (tx + tipW > mc.getWindow().getGuiScaledWidth()) tx = mx - tipW - 4;
            // If it would pass the top edge, it is placed 12px below the cursor.
            if (ty < 0) ty = my + 12;

            g.pose().pushPose();
            // A raised z offset draws the tooltip over items and other widgets rendered on the
            // same screen.
            g.pose().translate(0, 0, 300);

            // Background - same dark blue as the wallet panel, fully opaque
            g.fill(tx,           ty,            tx + tipW,     ty + tipH,     0xFF1A1A2E);
            // Border - same blue as the wallet panel
            g.fill(tx,           ty,            tx + tipW,     ty + 1,        0xFF534E8F);
            // The four 1px fills form the border: bottom, left and right, following the top edge
            // above.
            g.fill(tx,           ty + tipH - 1, tx + tipW,     ty + tipH,     0xFF534E8F);
            g.fill(tx,           ty,            tx + 1,        ty + tipH,     0xFF534E8F);
            g.fill(tx + tipW-1,  ty,            tx + tipW,     ty + tipH,     0xFF534E8F);

            for (int i = 0; i < currencies.length; i++) {
                // Rows start PAD below the top edge, one ROW_H apart.
                int rowY = ty + PAD + i * ROW_H;
                g.pose().pushPose();
                g.pose().translate(tx + PAD, rowY, 0);
                // Items render at 16px, so a 0.625 scale shrinks them to 10px, which equals
                // ICON_S.
                g.pose().scale(0.625f, 0.625f, 1f);
                g.renderItem(stacks[i], 0, 0);
                g.pose().popPose();
                // An empty balance is drawn in gray so that only held coins show their colour.
                int color = amounts[i] > 0 ? currencyColor(Currency.byIndex(i)) : 0xFF888888;
                g.drawString(mc.font, formatAmount(amounts[i]),
                             tx + PAD + ICON_S + 3, rowY + 2, color, false);
            }

            g.pose().popPose();
        }

        // Right-click → shop overview; left-click / keyboard → withdraw screen
        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Presses outside the icon are returned as not handled, so the inventory screen can
            // handle them.
            if (!isHovered()) return false;
            // Button 1 is the right mouse button.
            if (button == 1) { // right-click
                Minecraft.getInstance().setScreen(new ShopScreen());
                return true;
            }
            // The base class turns a left click inside the active widget into a call to onClick.
            return super.mouseClicked(mx, my, button);
        }

        @Override
        public void onClick(double mx, double my) {
            // The shift state is read when the click happens, which separates deposit from
            // withdraw.
            if (Screen.hasShiftDown()) {
                // Shift+left-click → deposit all coins in inventory to wallet
                PacketDistributor.sendToServer(
                        new DepositCoinsPacket());
            } else {
                // A plain left click replaces the inventory with the withdraw screen.
                Minecraft.getInstance().setScreen(new WalletWithdrawScreen());
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            // Narrates the widget like a button, using its translated label.
            defaultButtonNarrationText(out);
        }
    }

    // ----------------------------------------------------------------
    // Shared helpers
    // ----------------------------------------------------------------

    public static ItemStack[] coinStacks() {
        // A new array of fresh stacks is built on each call, one per coin in Currency index order.
        return new ItemStack[]{
            new ItemStack(ModItems.COPPER_COIN.get()),
            new ItemStack(ModItems.IRON_COIN.get()),
            new ItemStack(ModItems.GOLD_COIN.get()),
            new ItemStack(ModItems.DIAMOND_COIN.get()),
            new ItemStack(ModItems.NETHERITE_COIN.get()),
        };
    }

    /**
     * Values are shortened by integer division, so 1_500 gives "1k" and 2_750_000 gives "2M";
     * values under 1_000, negatives included, are printed as they are.
     */
    public static String formatAmount(int amount) {
        if (amount >= 1_000_000) return (amount / 1_000_000) + "M";
        if (amount >= 1_000)     return (amount / 1_000)     + "k";
        return String.valueOf(amount);
    }
    /**
     * Draws the same balance list as the tooltip at a given top-left corner, with a see-through
     * background and no z offset, so the caller decides where and when it is drawn.
     */
    public static void renderWalletPanel(GuiGraphics g, int px, int py, Minecraft mc) {
        WalletData wallet     = ClientShopData.getWallet();
        ItemStack[] stacks = coinStacks();
        Currency[] currencies = Currency.values();

        int[] amounts  = new int[currencies.length];
        int maxAmountW = 0;
        for (int i = 0; i < currencies.length; i++) {
            amounts[i]  = wallet.get(Currency.byIndex(i));
            maxAmountW  = Math.max(maxAmountW, mc.font.width(formatAmount(amounts[i])));
        }

        int contentW = ICON_S + 3 + maxAmountW;
        int panelW   = PAD + contentW + PAD;
        int panelH   = currencies.length * ROW_H + PAD + PAD;

        // Alpha 0xAA makes the panel background partly transparent, while the tooltip's background
        // is opaque.
        g.fill(px, py, px + panelW, py + panelH, 0xAA1A1A2E);
        g.fill(px,              py,              px + panelW, py + 1,          0xFF534E8F);
        g.fill(px,              py + panelH - 1, px + panelW, py + panelH,     0xFF534E8F);
        g.fill(px,              py,              px + 1,      py + panelH,     0xFF534E8F);
        g.fill(px + panelW - 1, py,              px + panelW, py + panelH,     0xFF534E8F);

        for (int i = 0; i < currencies.length; i++) {
            int rowY = py + PAD + i * ROW_H;
            g.pose().pushPose();
            g.pose().translate(px + PAD, rowY, 0);
            g.pose().scale(0.625f, 0.625f, 1f);
            g.renderItem(stacks[i], 0, 0);
            g.pose().popPose();
            int color = amounts[i] > 0 ? currencyColor(Currency.byIndex(i)) : 0xFF888888;
            g.drawString(mc.font, formatAmount(amounts[i]), px + PAD + ICON_S + 3, rowY + 2, color, false);
        }
    }
}
