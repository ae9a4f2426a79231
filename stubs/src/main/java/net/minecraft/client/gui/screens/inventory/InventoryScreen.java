// Stand-in for Minecraft's InventoryScreen, which can't be had here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** A plain 176 x 166 panel, centred, with the player's 36 slots and their items. */
public class InventoryScreen extends Screen {

    private final Player player;
    private int leftPos;
    private int topPos;

    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    protected void init() {
        leftPos = (width - 176) / 2;
        topPos = (height - 166) / 2;
    }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(leftPos, topPos, leftPos + 176, topPos + 166, 0xFFC6C6C6);
    }

    /** The background and widgets, then the items: rows 9-35 at y 84, 102, 120; the hotbar 0-8 at y 142. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Inventory inv = player.getInventory();
        for (int i = 0; i < 36; i++) {
            int x = leftPos + 8 + (i % 9) * 18;
            int y = topPos + (i < 9 ? 142 : 84 + (i / 9 - 1) * 18);
            g.renderItem(inv.getItem(i), x, y);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
