/*
 * Shows a centred panel listing client quests, where the user can filter by text, pick a quest by
 * click, and confirm it through a callback. The constructor loads the quest list once and may
 * pre-select an entry, and init lays out the panel and rebuilds the filtered view. Rendering and
 * every mouse handler read the same cached geometry and the shared scroll offset. Clicking a row
 * sets the selection, and Accept hands that selection to the callback before returning to the
 * parent screen. Cancel and Escape return to the parent without calling the callback.
 */
package com.talvirel.client.gui;

import com.talvirel.client.ClientFTBQuestsHelper;
import com.talvirel.compat.FTBQuestsCompat;
import com.talvirel.compat.FTBQuestsCompat.QuestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A GUI that lists the client's FTBQuests quests and lets the user choose one.
 *
 * <ul>
 *   <li>Scrollable quest list with a search/filter box</li>
 *   <li>Shows quest title + hex ID; selection highlighted</li>
 *   <li>Shows "FTBQuests not installed" fallback when the mod is absent</li>
 * </ul>
 */
public class QuestPickerScreen extends Screen {

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int W        = 280;
    private static final int ROW_H    = 16;
    private static final int PAD      = 8;
    private static final int SEARCH_H = 20;
    private static final int BTN_H    = 20;
    // The selected quest's label row, then the search box
    private static final int HEADER_H = PAD + ROW_H + SEARCH_H + PAD; // 52
    /**
     * Height of the strip below the list that holds the Accept and Cancel buttons, which sit 6 px
     * below its top edge.
     */
    private static final int FOOTER_H = 32;

    // ── State ─────────────────────────────────────────────────────────────────
    private final Screen parent;
    /**
     * Receives the chosen quest only through the Accept button, and only when a quest is selected.
     */
    private final Consumer<QuestInfo> onAccept;
    private List<QuestInfo> allQuests = List.of();
    /**
     * Subset of allQuests that matches the current search text; rows are drawn and hit-tested
     * against this list.
     */
    private List<QuestInfo> filtered  = List.of();
    /**
     * Kept when the filter changes, so the label and Accept can still refer to a quest that is
     * hidden by the filter.
     */
    private QuestInfo selected        = null; // currently highlighted quest

    private EditBox searchBox;

    /**
     * Index in filtered of the top visible row; the scroll handlers keep it between 0 and
     * filtered.size() - visibleRows.
     */
    private int scrollRow = 0;
    private int visibleRows;
    /**
     * Set by a left click on the scrollbar and cleared on left release, so drags only scroll when
     * they began on the bar.
     */
    private boolean dragging = false;

    // Cached layout (set in init)
    private int px, py, ph;
    /**
     * Geometry of the scrollable rows, shared by rendering, hit-testing and scrolling; the usable
     * row width is W - 2*PAD = 264 px.
     */
    private int listX, listY, listH;

    /**
     * @param parent       previous screen to return to on cancel
     * @param currentHexId pre-selected hex ID (may be empty)
     * @param onAccept     called with the chosen QuestInfo when "Accept" is clicked
     */
    public QuestPickerScreen(Screen parent, String currentHexId, Consumer<QuestInfo> onAccept) {
        super(Component.translatable("talvirel.questpicker.title"));
        this.parent   = parent;
        this.onAccept = onAccept;
        // Read once here, so quests that change while the screen is open are not picked up.
        allQuests     = ClientFTBQuestsHelper.getClientQuests();

        // Pre-select the current quest by hex ID
        if (currentHexId != null && !currentHexId.isBlank()) {
            String id = currentHexId.trim();
            // The hex ID is matched ignoring case after trimming; if nothing matches, the
            // selection stays null.
            selected = allQuests.stream()
                .filter(q -> q.hexId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
        }
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // Reserves 120 px of screen height but always keeps at least 4 rows; e.g. height 360 gives
        // 15 rows and a panel 52 + 240 + 32 = 324 px tall.
        int maxRows = Math.max(4, (height - 120) / ROW_H);
        ph       = HEADER_H + maxRows * ROW_H + FOOTER_H;
        px       = (width  - W) / 2;
        py       = (height - ph) / 2;

        listX    = px + PAD;
        listY    = py + HEADER_H;
        listH    = maxRows * ROW_H;
        visibleRows = maxRows;

        // ── Search box ────────────────────────────────────────────────────────
        searchBox = new EditBox(font, px + PAD, py + HEADER_H - SEARCH_H - 4, W - PAD * 2, SEARCH_H,
            Component.translatable("talvirel.questpicker.search"));
        // The search box is added with addWidget rather than addRenderableWidget, so render draws
        // it by hand.
        searchBox.setHint(Component.translatable("talvirel.questpicker.search"));
        searchBox.setMaxLength(128);
        // Resetting scrollRow before filtering keeps the offset valid when the new list is
        // shorter.
        searchBox.setResponder(s -> { scrollRow = 0; applyFilter(s); });
        addWidget(searchBox);
        setFocused(searchBox);

        // ── Footer buttons ────────────────────────────────────────────────────
        int by    = py + ph - FOOTER_H + 6;
        int halfW = (W - PAD * 2) / 2 - 2;
        addRenderableWidget(Button.builder(
            Component.translatable("talvirel.edit.accept"), b -> {
                // With nothing selected, Accept does nothing and the screen stays open.
                if (selected != null) {
                    onAccept.accept(selected);
                    minecraft.setScreen(parent);
                }
            }).bounds(px + PAD, by, halfW, BTN_H).build());

        addRenderableWidget(Button.builder(
            Component.translatable("talvirel.edit.cancel"), b ->
            minecraft.setScreen(parent)).bounds(px + W / 2 + 2, by, halfW, BTN_H).build());

        // Fills the list on first open, because the responder fires only when the text changes.
        // The list may now be taller, so the view starts again at the top.
        scrollRow = 0;
        applyFilter("");
    }

    // ── Filter ────────────────────────────────────────────────────────────────

    private void applyFilter(String raw) {
        // Blank or whitespace-only input shows every quest. Otherwise a quest matches when its
        // title or hex ID contains the text, ignoring case.
        String q = raw.trim().toLowerCase();
        if (q.isEmpty()) {
            filtered = new ArrayList<>(allQuests);
        } else {
            filtered = allQuests.stream()
                .filter(qi -> qi.title().toLowerCase().contains(q)
                           || qi.hexId().toLowerCase().contains(q))
                .toList();
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // Panel frame + background
        g.fill(px - 2, py - 2, px + W + 2, py + ph + 2, 0xFF2D2D3F);
        g.fill(px, py, px + W, py + ph, 0xFF1A1A2E);
        drawBorder(g, px, py, W, ph, 0xFF534E8F);

        // Selected quest label at the top of the panel
        String selLabel = selected != null
            ? selected.title() + "  [" + selected.hexId() + "]"
            : Component.translatable("talvirel.questpicker.none").getString();
        // The label is cut to the panel's inner width so that a long title cannot spill past the
        // border.
        g.drawString(font, font.plainSubstrByWidth(selLabel, W - PAD * 2), px + PAD, py + 9, 0xFFFFD700, false);

        searchBox.render(g, mx, my, tick);

        // List separator
        g.fill(px + PAD, listY - 2, px + W - PAD, listY - 1, 0xFF534E8F);

        // Show fallback message when FTBQuests is absent
        if (!FTBQuestsCompat.isLoaded()) {
            // Whether FTBQuests is present is checked before emptiness, so a missing mod and an
            // empty quest list give different messages.
            g.drawCenteredString(font, Component.translatable("talvirel.questpicker.no_ftbquests").getString(), px + W / 2, listY + listH / 2, 0xFFAAAAAA);
        } else if (allQuests.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("talvirel.questpicker.no_quests").getString(), px + W / 2, listY + listH / 2, 0xFFAAAAAA);
        } else {
            renderList(g, mx, my);
            renderScrollbar(g);
        }

        // Called last so that the Accept and Cancel buttons draw on top of the panel.
        super.render(g, mx, my, tick);
    }

    private void renderList(GuiGraphics g, int mx, int my) {
        // Clips drawing to the list area so that no row text can leak outside it.
        g.enableScissor(listX, listY, listX + W - PAD * 2, listY + listH);
        for (int i = 0; i < visibleRows; i++) {
            int idx = scrollRow + i;
            if (idx >= filtered.size()) break;
            QuestInfo qi = filtered.get(idx);
            int ry  = listY + i * ROW_H;
            // Selection takes precedence over hover, so a hovered selected row keeps its green
            // fill.
            boolean isSel = qi.equals(selected);
            boolean isHov = mx >= listX && mx < listX + W - PAD * 2 && my >= ry && my < ry + ROW_H;

            if (isSel) {
                g.fill(listX, ry, listX + W - PAD * 2, ry + ROW_H, 0xBB00AA44);
            } else if (isHov) {
                g.fill(listX, ry, listX + W - PAD * 2, ry + ROW_H, 0x55FFFFFF);
            }

            // Truncate title to fit, then append the hex id
            String label = font.plainSubstrByWidth(qi.title(), W - PAD * 2 - 60) +
                "  §7[" + qi.hexId() + "]";
            // The § code greys the bracketed hex ID. The title is cut to 204 px to leave room for
            // it.
            g.drawString(font, label, listX + 2, ry + 4, isSel ? 0xFFFFFFFF : 0xFFCCCCCC, false);
        }
        g.disableScissor();
    }

    private void renderScrollbar(GuiGraphics g) {
        int total = filtered.size();
        // No scrollbar is drawn when every filtered row fits.
        if (total <= visibleRows) return;
        int sbX    = listX + W - PAD * 2 + 1;
        // Thumb height scales with the visible share of the list, with a 10 px minimum. For
        // example, 30 quests, 15 rows and listH 240 give a 120 px thumb, which moves down 8 px per
        // row of scroll.
        int thumbH = Math.max(10, listH * visibleRows / total);
        int thumbY = listY + (listH - thumbH) * scrollRow / Math.max(1, total - visibleRows);
        g.fill(sbX, listY, sbX + 4, listY + listH, 0xFF333355);
        g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFF7777AA);
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // Scrollbar
            int sbX = listX + W - PAD * 2 + 1;
            // The 4 px bar lies just right of the row area, so this test never overlaps row
            // selection.
            if (mx >= sbX && mx < sbX + 4 && my >= listY && my < listY + listH) {
                dragging = true;
                updateScrollFromMouse(my);
                return true;
            }
            // Row selection
            QuestInfo hov = getHovered((int) mx, (int) my);
            if (hov != null) { selected = hov; return true; }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) { updateScrollFromMouse(my); return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (mx >= listX && mx < listX + W - PAD * 2 && my >= listY && my < listY + listH) {
            int total = filtered.size();
            // A positive dy (wheel up) moves the view up one row, and the offset is clamped to the
            // valid range.
            scrollRow = Math.clamp(scrollRow + (int) -Math.signum(dy), 0, Math.max(0, total - visibleRows));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape returns to the parent without accepting.
        if (key == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}

    @Override
    public boolean isPauseScreen() { return false; }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void updateScrollFromMouse(double my) {
        int total = filtered.size();
        if (total <= visibleRows) return;
        // Maps the mouse's height in the list to a scroll offset. For example, halfway down a 240
        // px list with 30 quests and 15 rows gives round(0.5 * 15) = 8.
        double rel = (my - listY) / listH;
        scrollRow  = Math.clamp(Math.round(rel * (total - visibleRows)), 0, total - visibleRows);
    }

    private QuestInfo getHovered(int mx, int my) {
        if (mx < listX || mx >= listX + W - PAD * 2 || my < listY || my >= listY + listH) return null;
        // Integer division turns the pixel offset into a row; rows past the end of filtered return
        // null.
        int idx = scrollRow + (my - listY) / ROW_H;
        return (idx >= 0 && idx < filtered.size()) ? filtered.get(idx) : null;
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        // Draws four 1 px strips along the inside edges of the rectangle, top, bottom, left and
        // right.
        g.fill(x,       y,       x + w, y + 1, c);
        g.fill(x,       y + h-1, x + w, y + h, c);
        g.fill(x,       y,       x + 1, y + h, c);
        g.fill(x + w-1, y,       x + w, y + h, c);
    }

}
