/*
 * Dialog for creating a market listing. Clicking the pick button opens an InventoryPickerScreen,
 * and the chosen stack comes back through onItemPicked. That callback records the item id and a
 * copy of the stack, counts matching items in the local inventory, and prefills the amount.
 * Confirm checks the item, the amount and the price in that order and shows the first error as a
 * translation key. If all pass, it sends a CreateListingPacket, including the stack's serialized
 * components, and returns to the parent screen without waiting for the server to reply. The layout
 * is a fixed 200x160 panel centred in init, and render draws the panel, labels and text boxes by
 * hand before the buttons.
 */
package com.talvirel.client.gui;

import com.talvirel.currency.Currency;
import com.talvirel.network.CreateListingPacket;
import com.talvirel.shop.ShopEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Players create a market listing themselves by choosing item from inventory,
 * quantity, price, and currency.
 */
public class CreateListingScreen extends Screen {

    /**
     * Panel size in GUI pixels; every widget position is an offset from the bgX and bgY corner.
     */
    private static final int W = 200, H = 160;
    private static final int PAD = 8;

    private final Screen parent;

    /**
     * Stays null until an item is picked, and confirm refuses to send while it is null.
     */
    private ResourceLocation selectedItemId = null;
    private ItemStack selectedPreview = ItemStack.EMPTY;
    /**
     * Upper bound for the amount: confirm rejects any amount above this count.
     */
    private int totalInInv = 0;
    private Currency selectedCurrency = Currency.GOLD_COIN;

    private EditBox priceBox, amountBox;
    private Button pickBtn;

    /**
     * Holds a translation key, not display text; an empty string means no error is shown.
     */
    private String errorMsg = "";

    private int bgX, bgY;

    public CreateListingScreen(Screen parent) {
        super(Component.translatable("talvirel.market.create.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres the panel; with a 480-pixel-wide screen, for example, bgX is (480 - 200) / 2 =
        // 140.
        bgX = (this.width  - W) / 2;
        bgY = (this.height - H) / 2;
        // init runs again when the picker returns here, so the typed values are carried over.
        String amount = amountBox != null ? amountBox.getValue() : "1";
        String price  = priceBox  != null ? priceBox.getValue()  : "";

        // The picker gets this screen and the onItemPicked callback, which is how the chosen stack
        // comes back here.
        pickBtn = addRenderableWidget(Button.builder(pickLabel(),
                b -> minecraft.setScreen(new InventoryPickerScreen(this, this::onItemPicked)))
                .bounds(bgX + PAD, bgY + 22, W - PAD * 2, 18).build());

        amountBox = new EditBox(font, bgX + PAD + 48, bgY + 52, 50, 14,
                Component.translatable("talvirel.market.create.amount"));
        amountBox.setMaxLength(6);
        amountBox.setValue(amount);
        // Typing in either box clears the current error message.
        amountBox.setResponder(s -> errorMsg = "");
        // Added with addWidget rather than as a renderable, so render draws the box itself after
        // painting its dark backdrop.
        addWidget(amountBox);

        priceBox = new EditBox(font, bgX + PAD + 40, bgY + 76, 70, 14,
                Component.translatable("talvirel.market.create.price"));
        // Nine characters keep every all-digit input within int range, since 999,999,999 is below
        // 2,147,483,647.
        priceBox.setMaxLength(9);
        priceBox.setValue(price);
        priceBox.setResponder(s -> errorMsg = "");
        addWidget(priceBox);
        setFocused(priceBox);

        addRenderableWidget(Button.builder(Component.literal("< " + selectedCurrency.getDisplayName() + " >"), b -> {
            // Cycles through indices 0..COUNT-1 and wraps; for example, index 4 becomes 0.
            selectedCurrency = Currency.byIndex((selectedCurrency.getIndex() + 1) % Currency.COUNT);
            b.setMessage(Component.literal("< " + selectedCurrency.getDisplayName() + " >"));
        }).bounds(bgX + PAD, bgY + 98, W - PAD * 2, 16).build());

        int btnW = 88;
        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.accept"), b -> confirm())
                .bounds(bgX + PAD, bgY + H - 26, btnW, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.cancel"), b -> minecraft.setScreen(parent))
                .bounds(bgX + PAD + btnW + 8, bgY + H - 26, btnW, 18).build());
    }

    private Component pickLabel() {
        if (selectedPreview.isEmpty()) return Component.translatable("talvirel.market.create.pick_btn");
        String name = selectedPreview.getHoverName().getString();
        // Cuts the item name to fit the button, which is W - 2 * PAD - 6 = 178 pixels wide.
        return Component.literal(font.plainSubstrByWidth(name, W - PAD * 2 - 6));
    }

    private void onItemPicked(ItemStack stack) {
        selectedItemId  = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A copy keeps the preview and the serialized data independent of the stack the picker
        // passed in.
        selectedPreview = stack.copy();
        // Count all inventory slots with the same item + components
        LocalPlayer player = Minecraft.getInstance().player;
        totalInInv = 0;
        if (player != null) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                // Only stacks with the same item and an equal component patch are counted, so a
                // renamed or enchanted copy of the item is not added to the total.
                if (!s.isEmpty() && ItemStack.isSameItem(s, stack)
                        && s.getComponentsPatch().equals(stack.getComponentsPatch())) {
                    totalInInv += s.getCount();
                }
            }
        }
        // The amount defaults to everything the player holds, or 0 when there is no local player,
        // in which case any amount fails the check in confirm.
        amountBox.setValue(String.valueOf(totalInInv));
        // The null check allows the callback to run before init has created the button.
        if (pickBtn != null) pickBtn.setMessage(pickLabel());
        errorMsg = "";
    }

    private void confirm() {
        if (selectedItemId == null) {
            errorMsg = "talvirel.market.error.no_item";
            return;
        }
        int amount;
        try {
            amount = Integer.parseInt(amountBox.getValue().trim());
            // An out-of-range amount goes through the same error path as text that does not parse;
            // with 32 held, typing 40 or 0 shows the amount error.
            if (amount <= 0 || amount > totalInInv) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            errorMsg = "talvirel.market.error.amount";
            return;
        }
        int price;
        try {
            price = Integer.parseInt(priceBox.getValue().trim());
            // Zero or negative prices are rejected, so every listing costs at least 1 of the
            // chosen currency.
            if (price <= 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            errorMsg = "talvirel.market.error.price";
            return;
        }
        // Serialize component patch for custom item support
        String snbt = "";
        // Without a client level there is no registry access, so an empty string is sent.
        if (!selectedPreview.isEmpty() && minecraft.level != null) {
            snbt = ShopEntry.serializeStackNbt(selectedPreview, minecraft.level.registryAccess());
        }
        // The screen closes as soon as the packet is sent; it shows no reply from the server.
        PacketDistributor.sendToServer(
            new CreateListingPacket(selectedItemId, amount, snbt, price, selectedCurrency));
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // Background
        g.fill(bgX - 2, bgY - 2, bgX + W + 2, bgY + H + 2, 0xFF2D2D3F);
        g.fill(bgX, bgY, bgX + W, bgY + H, 0xFF1A1A2E);
        drawBorder(g, bgX, bgY, W, H, 0xFF534E8F);

        // Title
        g.drawCenteredString(font, title, bgX + W / 2, bgY + PAD, 0xFFFFFFFF);

        // Item preview
        if (!selectedPreview.isEmpty()) {
            // Drawn just inside the left edge of the pick button, which starts at bgY + 22.
            g.renderItem(selectedPreview, bgX + PAD - 1, bgY + 23);
        }

        // Amount label
        g.drawString(font, Component.translatable("talvirel.market.create.amount").getString() + ":",
            bgX + PAD, bgY + 54, 0xFFAAAAAA, false);
        drawBox(g, amountBox);
        amountBox.render(g, mx, my, tick);
        if (totalInInv > 0) {
            // Shows the available count next to the box, for example "/ 32".
            g.drawString(font, "/ " + totalInInv, amountBox.getX() + amountBox.getWidth() + 3, bgY + 54, 0xFF666666, false);
        }

        // Price label
        g.drawString(font, Component.translatable("talvirel.market.create.price").getString() + ":",
            bgX + PAD, bgY + 78, 0xFFAAAAAA, false);
        drawBox(g, priceBox);
        priceBox.render(g, mx, my, tick);

        // Error
        if (!errorMsg.isEmpty()) {
            // The stored key is translated on every frame.
            g.drawCenteredString(font, Component.translatable(errorMsg).getString(), bgX + W / 2, bgY + H - 34, 0xFFFF5555);
        }

        // Called last so the buttons are drawn after the panel, labels and boxes.
        super.render(g, mx, my, tick);
    }

    private void drawBox(GuiGraphics g, EditBox box) {
        g.fill(box.getX() - 1, box.getY() - 1, box.getX() + box.getWidth() + 1, box.getY() + box.getHeight() + 1, 0xFF0F3460);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape returns to the parent screen instead of closing every screen.
        if (key == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Left empty so the default screen background is not drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}
    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Draws a one-pixel outline as four thin fills: top, bottom, left and right.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c); g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c); g.fill(x + w - 1, y, x + w, y + h, c);
    }
}
