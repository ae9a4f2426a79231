/*
 * Shows a panel over the parent screen that lists copies of the non-empty stacks in the local
 * player's inventory. The user narrows the list with a search box and picks a stack by clicking,
 * and accept hands a copy of the pick to the callback. init lays out the panel and grid from the
 * window size, reads the inventory and runs an empty filter, and the search responder refilters on
 * each edit. Drawing, clicks, dragging and wheel scrolling all read the shared filtered list,
 * scrollRow and grid rectangle, so the cell drawn and the cell hit-tested map to the same index.
 * Escape or cancel return to the parent without calling the callback.
 */
package com.talvirel.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Picks one item from the player's current inventory.
 */
public class InventoryPickerScreen extends Screen {

    private static final int COLS = 9, CELL = 18, PAD = 8, SEARCH_H = 20, BTN_H = 20;
    // The selected item's row, then the search box, above the grid
    private static final int HEADER_H = 52;
    private static final int FOOTER_H = 32;

    private final Screen parent;
    private final Consumer<ItemStack> onAccept;

    /**
     * Snapshot taken at each init; applyFilter rebuilds filtered from it, and filtered is what the
     * grid, scrollbar and hit tests index.
     */
    private List<ItemStack> allItems = new ArrayList<>();
    private List<ItemStack> filtered = List.of();
    /**
     * EMPTY means nothing is picked; the accept button does nothing while it stays empty.
     */
    private ItemStack selected = ItemStack.EMPTY;

    private EditBox      searchBox;
    /**
     * Index of the filtered row shown at the top of the grid; the wheel and drag handlers clamp
     * it, applyFilter leaves it alone, and the search responder and init reset it to zero.
     */
    private int          scrollRow         = 0;
    private boolean      draggingScrollbar = false;
    private int          visibleRows;
    /**
     * Panel rectangle and grid rectangle, both recomputed in init for the current window size.
     */
    private int px, py, pw, ph;
    private int gridX, gridY, gridW, gridH;

    public InventoryPickerScreen(Screen parent, Consumer<ItemStack> onAccept) {
        super(Component.translatable("talvirel.invpicker.title"));
        this.parent   = parent;
        this.onAccept = onAccept;
    }

    @Override
    protected void init() {
        // init runs again after a resize, so the inventory is read afresh each time.
        allItems = buildInventoryList();

        // 9*18 + 2*8 + 6 = 184 pixels; the extra 6 leave room for the 4-pixel scrollbar drawn one
        // pixel right of the grid.
        pw = COLS * CELL + PAD * 2 + 6;
        // Small windows still get at least three rows. A 240-pixel-high window gives (240-120)/18
        // = 6 rows, ph = 52+108+32+8 = 200 and gridH = 108, an exact multiple of CELL.
        int maxRows = Math.max(3, (height - 120) / CELL);
        ph = HEADER_H + maxRows * CELL + FOOTER_H + PAD;
        px = (width  - pw) / 2;
        py = (height - ph) / 2;
        gridX = px + PAD;
        gridY = py + HEADER_H;
        gridW = COLS * CELL;
        gridH = ph - HEADER_H - FOOTER_H - PAD;
        visibleRows = gridH / CELL;

        // With the 52-pixel header the box spans py+28 to py+48, 4 pixels above the separator line
        // drawn in render.
        searchBox = new EditBox(font, px + PAD, py + HEADER_H - SEARCH_H - 4, pw - PAD * 2, SEARCH_H,
                Component.translatable("talvirel.search.placeholder"));
        searchBox.setHint(Component.translatable("talvirel.search.placeholder"));
        searchBox.setMaxLength(64);
        // Each edit refilters and returns to the top, so an old scroll position can't point past a
        // shorter list.
        searchBox.setResponder(s -> { scrollRow = 0; applyFilter(s); });
        addWidget(searchBox);
        setFocused(searchBox);

        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.accept"), b -> {
            // The callback gets its own copy and runs before the parent screen is restored.
            if (!selected.isEmpty()) { onAccept.accept(selected.copy()); minecraft.setScreen(parent); }
        }).bounds(px + PAD, py + ph - FOOTER_H + 6, pw / 2 - PAD - 2, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.cancel"), b -> minecraft.setScreen(parent))
                .bounds(px + pw / 2 + 2, py + ph - FOOTER_H + 6, pw / 2 - PAD - 2, BTN_H).build());

        // The new list may be shorter or the grid taller, so the view starts again at the top.
        scrollRow = 0;
        applyFilter("");
    }

    private List<ItemStack> buildInventoryList() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player there is no inventory, so the grid shows the empty message.
        if (player == null) return List.of();
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack slot = player.getInventory().getItem(i);
            // Copies are stored, so selecting and handing out a stack never touches the live
            // inventory slots.
            if (!slot.isEmpty()) result.add(slot.copy());
        }
        return result;
    }

    private void applyFilter(String raw) {
        // Trimmed and lowercased, so an all-whitespace query counts as empty and shows everything.
        String q = raw.trim().toLowerCase();
        if (q.isEmpty()) {
            filtered = new ArrayList<>(allItems);
        } else {
            // Substring match on display name or registry id, e.g. "ingot" keeps a stack whose id
            // is minecraft:iron_ingot.
            filtered = allItems.stream().filter(s ->
                    s.getHoverName().getString().toLowerCase().contains(q) ||
                    BuiltInRegistries.ITEM.getKey(s.getItem()).toString().toLowerCase().contains(q)
            ).collect(Collectors.toList());
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // The parent is drawn with the mouse far off-screen so none of its widgets show hover
        // state, then dimmed by the translucent black fill.
        if (parent != null) parent.render(g, -9999, -9999, tick);
        g.fill(0, 0, width, height, 0x88000000);

        g.pose().pushPose();
        // Lifts the panel to z 200 so it draws in front of what the parent rendered; the tooltip
        // below is raised a further 400 so it sits above grid items.
        g.pose().translate(0, 0, 200);

        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFF2D2D3F);
        g.fill(px, py, px + pw, py + ph, 0xFF1A1A2E);
        drawBorder(g, px, py, pw, ph, 0xFF534E8F);

        if (!selected.isEmpty()) {
            g.renderItem(selected, px + PAD, py + PAD - 3);
            String selName = font.plainSubstrByWidth(selected.getHoverName().getString(), pw - 30);
            g.drawString(font, selName, px + PAD + 18, py + PAD + 1, 0xFFFFD700, false);
        } else {
            g.drawString(font, Component.translatable("talvirel.invpicker.none").getString(),
                    px + PAD, py + PAD + 1, 0xFFAAAAAA, false);
        }

        searchBox.render(g, mx, my, tick);
        g.fill(px + PAD, gridY - 2, px + pw - PAD, gridY - 1, 0xFF534E8F);

        renderGrid(g, mx, my);
        renderScrollbar(g);

        if (filtered.isEmpty())
            g.drawCenteredString(font, Component.translatable("talvirel.invpicker.empty").getString(),
                    px + pw / 2, gridY + gridH / 2, 0xFF888888);

        super.render(g, mx, my, tick);

        // Uses the same cell math as clicks, so the tooltip names the stack a click would select.
        ItemStack hov = getHoveredItem(mx, my);
        if (!hov.isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 400);
            g.renderTooltip(font, hov, mx, my);
            g.pose().popPose();
        }

        g.pose().popPose();
    }

    private void renderGrid(GuiGraphics g, int mx, int my) {
        g.enableScissor(gridX, gridY, gridX + gridW, gridY + gridH);
        int startIdx = scrollRow * COLS;
        // Covers visibleRows+1 rows from the top row's first index, capped at the list size; the
        // scissor clips any drawing outside the grid box.
        int endIdx   = Math.min(filtered.size(), startIdx + (visibleRows + 1) * COLS);

        for (int i = startIdx; i < endIdx; i++) {
            int col = (i - startIdx) % COLS, row = (i - startIdx) / COLS;
            int cx = gridX + col * CELL, cy = gridY + row * CELL;
            ItemStack stack = filtered.get(i);

            // The component patch is compared too, so stacks of one item with different
            // enchantments or names don't all highlight.
            boolean isSel = !selected.isEmpty() && ItemStack.isSameItem(stack, selected)
                    && stack.getComponentsPatch().equals(selected.getComponentsPatch());
            boolean isHov = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;

            if (isSel) g.fill(cx, cy, cx + CELL, cy + CELL, 0xBB00AA44);
            else if (isHov) g.fill(cx, cy, cx + CELL, cy + CELL, 0x55FFFFFF);
            g.renderItem(stack, cx + 1, cy + 1);
        }
        g.disableScissor();
    }

    private void renderScrollbar(GuiGraphics g) {
        // Ceiling division: 19 items make (19+8)/9 = 3 rows.
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        if (totalRows <= visibleRows) return;
        // With gridH 108, 6 visible and 20 total rows, thumbH = max(10, 648/20) = 32, and the
        // thumb travels 76 pixels as scrollRow goes from 0 to 14, its bottom meeting the track's
        // bottom at 14.
        int sbX = gridX + gridW + 1, thumbH = Math.max(10, gridH * visibleRows / totalRows);
        int thumbY = gridY + (gridH - thumbH) * scrollRow / Math.max(1, totalRows - visibleRows);
        g.fill(sbX, gridY, sbX + 4, gridY + gridH,  0xFF333355);
        g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFF7777AA);
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int sbX = gridX + gridW + 1;
            // A click in the 4-pixel track jumps the view and starts a drag that lasts until the
            // left button is released.
            if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
                draggingScrollbar = true; updateScrollFromMouse(my); return true;
            }
            ItemStack hov = getHoveredItem((int) mx, (int) my);
            // A click on a filled cell replaces the selection with a copy; clicks on empty cells
            // fall through to the buttons and search box.
            if (!hov.isEmpty()) { selected = hov.copy(); return true; }
        }
        return super.mouseClicked(mx, my, button);
    }
    @Override public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) draggingScrollbar = false;
        return super.mouseReleased(mx, my, button);
    }
    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingScrollbar && button == 0) { updateScrollFromMouse(my); return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int total = (filtered.size() + COLS - 1) / COLS;
        // Moves one row per wheel event whatever the delta, toward the top for positive dy,
        // wherever the cursor is; the upper bound is 0 when every row fits.
        scrollRow = Math.clamp(scrollRow + (int) -Math.signum(dy), 0, Math.max(0, total - visibleRows));
        return true;
    }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Escape is checked before the search box can consume it, and leaves without calling the
        // callback.
        if (key == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        // While the search box is focused, every other key goes only to it.
        if (searchBox != null && searchBox.isFocused())
            return searchBox.keyPressed(key, scan, mods);
        return super.keyPressed(key, scan, mods);
    }
    @Override public boolean charTyped(char c, int mods) {
        if (searchBox != null && searchBox.isFocused())
            return searchBox.charTyped(c, mods);
        return super.charTyped(c, mods);
    }

    private void updateScrollFromMouse(double my) {
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        if (totalRows <= visibleRows) return;
        // Maps the cursor's fraction down the track to a row: halfway down with 20 rows and 6
        // visible gives round(0.5*14) = 7, and points above or below the track clamp to the first
        // or last position.
        double rel = (my - gridY) / gridH;
        scrollRow = Math.clamp(Math.round(rel * (totalRows - visibleRows)), 0, totalRows - visibleRows);
    }
    private ItemStack getHoveredItem(int mx, int my) {
        if (mx >= gridX && mx < gridX + gridW && my >= gridY && my < gridY + gridH) {
            // Offsets of 40 and 20 pixels give col 2 and row 1, and with scrollRow 3 the index is
            // (3+1)*9+2 = 38; indices past the list end return EMPTY.
            int col = (mx - gridX) / CELL, row = (my - gridY) / CELL;
            int idx = (scrollRow + row) * COLS + col;
            return (idx >= 0 && idx < filtered.size()) ? filtered.get(idx) : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }
    /**
     * Empty, because the dimmed parent drawn in render serves as the backdrop.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}
    /**
     * The game keeps running while the picker is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * One-pixel outline drawn as four fills just inside the given rectangle.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c); g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c); g.fill(x + w - 1, y, x + w, y + h, c);
    }
}
