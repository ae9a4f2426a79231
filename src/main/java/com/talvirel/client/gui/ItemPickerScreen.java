/*
 * Lets the user pick any registered item, or an enchanted book at any level of any enchantment in
 * the current world, from a searchable, scrollable grid, and hands the chosen stack to the
 * callback on accept. The item list and a parallel lowercase search index are built on the first
 * init and kept across later ones, while the layout is redone each time from the window size.
 * Search text is split into tokens that must all match, each checked against the index, the item's
 * namespace or its tags. The resulting filtered list drives drawing, tooltips, clicks and both
 * scrolling paths through the shared scrollRow and grid rectangle.
 */
package com.talvirel.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import org.lwjgl.glfw.GLFW;

public class ItemPickerScreen extends Screen {

    private static final int COLS = 9, CELL = 18, PAD = 8, SEARCH_H = 20, BTN_H = 20;
    // The selected item's row, then the search box, above the grid
    private static final int HEADER_H = 52;
    private static final int FOOTER_H = 32;

    private final Screen parent;
    private final Consumer<ItemStack> onAccept;

    /**
     * Null until the first init fills it; later inits, such as after a resize, reuse it.
     */
    private List<ItemStack> allItems;
    /**
     * Holds one entry per allItems entry at the same index, so applyFilter can pair the two lists
     * by position.
     */
    private List<String>    searchIndex;
    private List<ItemStack> filtered = List.of();
    private ItemStack selected = ItemStack.EMPTY;

    private EditBox searchBox;
    /**
     * Top visible row of filtered; reset to zero on each search edit and each init.
     */
    private int     scrollRow    = 0;
    private int     visibleRows;
    private int px, py, pw, ph;
    private int gridX, gridY, gridW, gridH;
    private boolean draggingScrollbar = false;

    public ItemPickerScreen(Screen parent, ItemStack initial, Consumer<ItemStack> onAccept) {
        super(Component.translatable("talvirel.itempicker.title"));
        this.parent   = parent;
        this.onAccept = onAccept;
        // A null or empty initial stack leaves nothing selected, so accept does nothing until a
        // click picks something.
        this.selected = (initial != null && !initial.isEmpty()) ? initial : ItemStack.EMPTY;
    }

    @Override
    protected void init() {
        if (allItems == null) {
            allItems = new ArrayList<>();
            // One default stack per registry entry, skipping air.
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) continue;
                allItems.add(new ItemStack(item));
            }
            // Enchantments come from the loaded world's registries, so with no level no books are
            // added.
            if (minecraft.level != null) {
                var enchReg = minecraft.level.registryAccess()
                        .registryOrThrow(Registries.ENCHANTMENT);
                for (var holder : enchReg.holders().toList()) {
                    Enchantment ench = holder.value();
                    // One book per level from 1 up to the enchantment's maximum, so an enchantment
                    // with max level 3 adds three books.
                    for (int lvl = 1; lvl <= ench.getMaxLevel(); lvl++) {
                        allItems.add(EnchantedBookItem.createForEnchantment(
                                new EnchantmentInstance(holder, lvl)));
                    }
                }
            }
            // Runs after the books are appended, so the index covers them too.
            buildSearchIndex();
        }

        pw = COLS * CELL + PAD * 2 + 6;
        int maxRows = Math.max(3, (height - 120) / CELL);
        // gridH below comes out as maxRows*CELL, so visibleRows equals maxRows; a 240-pixel window
        // gives 6 rows.
        ph = HEADER_H + maxRows * CELL + FOOTER_H + PAD;
        px = (width  - pw) / 2;
        py = (height - ph) / 2;

        gridX = px + PAD;
        gridY = py + HEADER_H;
        gridW = COLS * CELL;
        gridH = ph - HEADER_H - FOOTER_H - PAD;
        visibleRows = gridH / CELL;

        searchBox = new EditBox(font, px + PAD, py + HEADER_H - SEARCH_H - 4, pw - PAD * 2, SEARCH_H,
                Component.translatable("talvirel.itempicker.search"));
        searchBox.setHint(Component.translatable("talvirel.itempicker.search"));
        searchBox.setMaxLength(128);
        // Each edit resets to the top row and refilters the whole list.
        searchBox.setResponder(s -> { scrollRow = 0; applyFilter(s); });
        addWidget(searchBox);
        setFocused(searchBox);

        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.accept"), b -> {
            // The stored selection is passed as it is, and then the parent screen is restored.
            if (!selected.isEmpty()) { onAccept.accept(selected); minecraft.setScreen(parent); }
        }).bounds(px + PAD, py + ph - FOOTER_H + 6, pw / 2 - PAD - 2, BTN_H).build());

        addRenderableWidget(Button.builder(Component.translatable("talvirel.edit.cancel"), b -> minecraft.setScreen(parent))
                .bounds(px + pw / 2 + 2, py + ph - FOOTER_H + 6, pw / 2 - PAD - 2, BTN_H).build());

        // The grid may now be taller, so the view starts again at the top.
        scrollRow = 0;
        applyFilter("");
    }

    /**
     * Pre-computes a lowercase search string for each item once at init.
     * Includes display name, registry ID, and all tooltip lines.
     */
    private void buildSearchIndex() {
        searchIndex = new ArrayList<>(allItems.size());
        // Tooltips are built with the world's registry access when a level exists, and with the
        // empty context otherwise.
        Item.TooltipContext ctx = minecraft.level != null
                ? Item.TooltipContext.of(minecraft.level.registryAccess())
                : Item.TooltipContext.EMPTY;

        for (ItemStack stack : allItems) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            StringBuilder sb = new StringBuilder();
            // Each entry joins name, id and tooltip lines with newlines; tokens come from a
            // whitespace split and so never contain a newline, which keeps a match from spanning
            // two lines.
            sb.append(stack.getHoverName().getString().toLowerCase()).append('\n');
            sb.append(key.toString().toLowerCase()).append('\n');
            for (Component line : stack.getTooltipLines(
                    ctx, null, TooltipFlag.Default.NORMAL)) {
                sb.append(line.getString().toLowerCase()).append('\n');
            }
            searchIndex.add(sb.toString());
        }
    }

    /**
     * Filters items by name, registry ID, mod namespace, tag or tooltip content.
     * Multiple space-separated tokens are ANDed — each must match.
     *
     * Prefixes:
     *   @mymod   — only items whose namespace contains the text
     *   #tagname — only items with a tag whose id contains the text
     *   (none)   — matches name, registry ID, OR tooltip
     */
    private void applyFilter(String raw) {
        String q = raw.trim();
        if (q.isEmpty()) { filtered = new ArrayList<>(allItems); return; }

        // Splitting trimmed text on runs of whitespace yields no empty tokens, so "@minecraft
        // sword" gives two tokens and both are required.
        String[] tokens = q.toLowerCase().split("\\s+");
        filtered = new ArrayList<>();

        for (int i = 0; i < allItems.size(); i++) {
            ItemStack stack = allItems.get(i);
            // Without an index only prefixed tokens can match, since a non-empty token is never
            // found in "".
            String idx = searchIndex != null ? searchIndex.get(i) : "";
            boolean match = true;
            for (String token : tokens) {
                // Stops at the first failing token.
                if (!matchToken(stack, token, idx)) { match = false; break; }
            }
            if (match) filtered.add(stack);
        }
    }

    private boolean matchToken(ItemStack stack, String token, String idx) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());

        if (token.startsWith("@")) {
            // A bare "@" searches for "" and so matches every item.
            return key.getNamespace().contains(token.substring(1));
        }
        if (token.startsWith("#")) {
            String tagQuery = token.substring(1);
            // Reads the item's tags through its registry holder; a bare "#" keeps any item with at
            // least one tag.
            return BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem())
                    .tags().anyMatch(t -> t.location().toString().contains(tagQuery));
        }
        // Plain tokens search the precomputed index, so no tooltip is rebuilt on each keystroke.
        return idx.contains(token);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // Frame: a fill 2 pixels wider on each side, the inner panel fill, then a one-pixel
        // border.
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFF2D2D3F);
        g.fill(px, py, px + pw, py + ph, 0xFF1A1A2E);
        drawBorder(g, px, py, pw, ph, 0xFF534E8F);

        if (!selected.isEmpty()) {
            // The header row shows the selection's icon and its name cut to fit, or a placeholder
            // text when nothing is selected.
            g.renderItem(selected, px + PAD, py + PAD - 3);
            String selName = font.plainSubstrByWidth(selected.getHoverName().getString(), pw - 30);
            g.drawString(font, selName, px + PAD + 18, py + PAD + 1, 0xFFFFD700, false);
        } else {
            g.drawString(font, Component.translatable("talvirel.itempicker.none").getString(),
                    px + PAD, py + PAD + 1, 0xFFAAAAAA, false);
        }

        searchBox.render(g, mx, my, tick);

        g.fill(px + PAD, gridY - 2, px + pw - PAD, gridY - 1, 0xFF534E8F);

        renderGrid(g, mx, my);
        renderScrollbar(g);

        ItemStack hov = getHoveredItem(mx, my);
        if (!hov.isEmpty()) g.renderTooltip(font, hov, mx, my);

        super.render(g, mx, my, tick);
    }

    private void renderGrid(GuiGraphics g, int mx, int my) {
        g.enableScissor(gridX, gridY, gridX + gridW, gridY + gridH);
        int startIdx = scrollRow * COLS;
        // Covers visibleRows+1 rows from the top row's first index, capped at the list size, with
        // the scissor clipping to the grid box.
        int endIdx   = Math.min(filtered.size(), startIdx + (visibleRows + 1) * COLS);

        for (int i = startIdx; i < endIdx; i++) {
            int col = (i - startIdx) % COLS;
            int row = (i - startIdx) / COLS;
            int cx  = gridX + col * CELL;
            int cy  = gridY + row * CELL;
            ItemStack stack = filtered.get(i);

            // The component patch is compared too, so only the selected book level highlights.
            boolean isSel = ItemStack.isSameItem(stack, selected)
                    && stack.getComponentsPatch().equals(selected.getComponentsPatch());
            boolean isHov = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;

            if (isSel) g.fill(cx, cy, cx + CELL, cy + CELL, 0xBB00AA44);
            else if (isHov) g.fill(cx, cy, cx + CELL, cy + CELL, 0x55FFFFFF);

            g.renderItem(stack, cx + 1, cy + 1);
        }
        g.disableScissor();
    }

    private void renderScrollbar(GuiGraphics g) {
        // Ceiling division of the item count by nine columns: 19 items give 3 rows.
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        if (totalRows <= visibleRows) return;
        int sbX    = gridX + gridW + 1;
        // With gridH 108 and 6 of 20 rows visible, thumbH is 32 and thumbY sits 76*scrollRow/14
        // pixels below the track top.
        int thumbH = Math.max(10, gridH * visibleRows / totalRows);
        int thumbY = gridY + (gridH - thumbH) * scrollRow / Math.max(1, totalRows - visibleRows);
        g.fill(sbX, gridY,  sbX + 4, gridY + gridH,   0xFF333355);
        g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH,  0xFF7777AA);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int sbX = gridX + gridW + 1;
            // A click in the 4-pixel track jumps the view there and starts a drag.
            if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
                draggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }
            ItemStack hov = getHoveredItem((int) mx, (int) my);
            // Selects a copy, so the stored selection is separate from the grid's list entry.
            if (!hov.isEmpty()) { selected = hov.copy(); return true; }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releasing the left button anywhere ends a drag.
        if (button == 0) draggingScrollbar = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    private void updateScrollFromMouse(double my) {
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        if (totalRows <= visibleRows) return;
        // The cursor's fraction down the track picks the row: halfway with 20 rows and 6 visible
        // gives round(0.5*14) = 7, and positions outside the track clamp.
        double rel = (my - gridY) / gridH;
        scrollRow = Math.clamp(Math.round(rel * (totalRows - visibleRows)), 0, totalRows - visibleRows);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The extra 6 pixels of x range take in the scrollbar, so the wheel works over it too;
        // elsewhere the event goes to the base screen.
        if (mx >= gridX && mx < gridX + gridW + 6 && my >= gridY && my < gridY + gridH) {
            int total = (filtered.size() + COLS - 1) / COLS;
            // One row per event whatever the delta, toward the top for positive dy, with an upper
            // bound of 0 when every row fits.
            scrollRow = Math.clamp(scrollRow + (int) -Math.signum(dy), 0, Math.max(0, total - visibleRows));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape leaves without accepting; other keys go to the base screen, which passes them to
        // the focused search box.
        if (key == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Empty, so nothing is drawn behind the panel beyond what render draws itself.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}
    @Override public boolean isPauseScreen() { return false; }

    private ItemStack getHoveredItem(int mx, int my) {
        // Points outside the grid and cells past the list end give EMPTY; otherwise the index is
        // (scrollRow+row)*9+col.
        if (mx < gridX || mx >= gridX + gridW || my < gridY || my >= gridY + gridH) return ItemStack.EMPTY;
        int col = (mx - gridX) / CELL;
        int row = (my - gridY) / CELL;
        int idx = (scrollRow + row) * COLS + col;
        return (idx >= 0 && idx < filtered.size()) ? filtered.get(idx) : ItemStack.EMPTY;
    }

    /**
     * One-pixel outline drawn as four fills just inside the given rectangle.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x,         y,         x + w, y + 1,     c);
        g.fill(x,         y + h - 1, x + w, y + h,     c);
        g.fill(x,         y,         x + 1, y + h,     c);
        g.fill(x + w - 1, y,         x + w, y + h,     c);
    }
}
