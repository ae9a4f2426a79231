/*
 * Shows the current market listings from ClientMarketData in a scrollable grid. The grid can be
 * narrowed by an All/Mine tab and a free-text search, and clicks turn into buy, cancel or
 * inbox-claim packets sent to the server. Each frame, render re-filters the listings and
 * recomputes the shared cellW field. mouseClicked, mouseScrolled and updateScrollFromMouse repeat
 * the same filtering and layout math to map mouse positions onto cells. So any change to a
 * position or size in the drawing code must be mirrored in the hit tests. The fields tab,
 * scrollRow, searchQuery and searchActive hold the view state between frames and across resizes.
 */
package com.talvirel.client.gui;

import com.talvirel.client.ClientMarketData;
import com.talvirel.client.hud.WalletHud;
import com.talvirel.config.TalviRelNameConfig;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;
import com.talvirel.network.BuyListingPacket;
import com.talvirel.network.CancelListingPacket;
import com.talvirel.network.ClaimInboxPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Market screen showing listings in a scrollable grid.
 *
 * Cell layout (adapts per listing):
 *   - Default cell width: 40px
 *   - Expands to fit "Seller: Name" string if needed, up to 80px max
 *
 * Own listings:
 *   - Distinct border colour
 *   - Remove button below the cell
 */
public class MarketScreen extends Screen {

    /**
     * ARGB colours; the EE alpha on the two panel colours leaves the world faintly visible behind
     * the screen.
     */
    private static final int BG_COLOR     = 0xEE1A1A2E;
    private static final int PANEL_COLOR  = 0xEE16213E;
    private static final int BORDER_COLOR = 0xFF53448F;
    private static final int TEXT_COLOR   = 0xFFE0E0E0;

    // Comfortable default — fits icon + seller name at small scale
    private static final int MIN_CELL_W   = 40;
    // Max cell width — caps it so it doesn't go insane with long names
    private static final int MAX_CELL_W   = 80;
    /**
     * Holds the icon plus three text rows: icon at cy+3 for 10px, then count at cy+14, price at
     * cy+21 and seller at cy+28, each row about 6px tall at 0.625 scale.
     */
    private static final int ITEM_BOX_H  = 36;
    private static final int REMOVE_BTN_H = 9;
    // Item box + gap + remove button
    private static final int CELL_H      = ITEM_BOX_H + 2 + REMOVE_BTN_H;
    private static final int HEADER_H    = 30;
    private static final int FOOTER_H    = 24;
    /**
     * With a full 320x200 panel this gives gridH = 200 - 30 - 24 - 12 = 134, so visRows() = 134 /
     * 47 = 2.
     */
    private static final int PAD         = 6;

    // ---- State ----

    private enum Tab { ALL, MINE }

    /**
     * Tab, search query and search toggle each reset scrollRow to 0 when changed, so the view
     * never starts past the end of a shorter list.
     */
    private Tab tab = Tab.ALL;
    /**
     * Index of the first grid row drawn at the top, kept between 0 and totalRows - visRows() by
     * the scroll handlers.
     */
    private int scrollRow = 0;
    /**
     * Set when the left button goes down on the scrollbar track and cleared on left release; while
     * set, drags move scrollRow.
     */
    private boolean draggingScroll = false;
    // Cell width, recomputed from the current listings
    private int cellW = MIN_CELL_W;

    /**
     * Recreated on every init call, so it is null only before the first init.
     */
    private EditBox searchBox;
    /**
     * Kept outside the box so the filter survives init rebuilding the box on resize.
     */
    private String  searchQuery      = "";
    private boolean searchActive     = false;
    /**
     * Cleared and refilled each frame by the grid loop; read after super.render to draw the
     * tooltip on top.
     */
    private MarketListing hoveredListing = null;
    public MarketScreen() {
        super(Component.literal(TalviRelNameConfig.marketTitle()));
    }

    // ---- Layout ----

    private int bgX() { return (width - bgW()) / 2; }
    /**
     * Centres the panel; bgX() works the same way horizontally.
     */
    private int bgY() { return (height - bgH()) / 2; }

    /**
     * The panel keeps a 10px margin each side and is capped at 320x200, e.g. a 427px-wide screen
     * gives bgW 320 and bgX 53.
     */
    private int bgW() { return Math.min(width - 20, 320); }
    private int bgH() { return Math.min(height - 20, 200); }

    private int gridX() { return bgX() + PAD; }
    private int gridY() { return bgY() + HEADER_H + PAD; }
    /**
     * Leaves 6px on the right for the 4px scrollbar at sbX(); at full width gridW = 320 - 12 - 6 =
     * 302.
     */
    private int gridW() { return bgW() - PAD * 2 - 6; }
    private int gridH() { return bgH() - HEADER_H - FOOTER_H - PAD * 2; }

    private int cols() {
        // Never below 1, so the ceiling divisions by cols() stay defined even when cellW exceeds
        // the grid width. With gridW 302, cellW 40 gives 7 columns and cellW 80 gives 3.
        return Math.max(1, gridW() / cellW);
    }

    /**
     * Computes cellW from the widest "Seller: Name" text of the listings,
     * between MIN_CELL_W and MAX_CELL_W.
     */
    private int computeCellW(List<MarketListing> listings) {
        // An empty list keeps the 40px default.
        int w = MIN_CELL_W;
        for (MarketListing l : listings) {
            // "Seller: Name" rendered at 0.625 scale in a 6px high row
            int needed = (int) Math.ceil(font.width("Seller: " + l.sellerName()) * 0.625f) + 4 + 4;
            if (needed > w) w = needed;
        }
        // Long names are clamped here; renderCell truncates them to fit instead.
        return Math.min(w, MAX_CELL_W);
    }


    /**
     * Counts only whole rows; render and mouseClicked add one extra, partly clipped row.
     */
    private int visRows() { return gridH() / CELL_H; }

    private int sbX() { return gridX() + gridW(); }

    /**
     * Places the 9px search icon 13px left of the 16px wallet icon in the top-right corner.
     */
    private int searchBtnX() { return walletBtnX() - 10 - 3; }
    private int searchBtnY() { return bgY() + 6; }

    // ---- Screen init ----

    @Override
    protected void init() {
        // init runs when the screen opens and again on resize, so the scroll position restarts at
        // the top.
        scrollRow = 0;
        int titleW = font.width(title);
        // The box runs from 6px right of the centred title up to 3px before the search icon.
        int sx     = bgX() + bgW() / 2 + titleW / 2 + 6;
        int sy     = bgY() + 3;
        int sw     = searchBtnX() - sx - 3;
        searchBox = new EditBox(font, sx, sy, sw, 12, Component.translatable("talvirel.search.placeholder"));
        searchBox.setHint(Component.translatable("talvirel.search.placeholder"));
        searchBox.setMaxLength(64);
        searchBox.setBordered(false);
        // Visibility and text are restored from the fields so a resize keeps an open search open.
        searchBox.setVisible(searchActive);
        // The query still filtering after a resize is put back into the new box.
        searchBox.setValue(searchQuery);
        // Each edit updates the query used by filtered() and jumps back to the top row.
        searchBox.setResponder(s -> { searchQuery = s; scrollRow = 0; });
        // Registered for input only; render draws it manually and only while the search is active.
        addWidget(searchBox);
    }

    /**
     * Rebuilt from ClientMarketData on each call. It runs once per frame and again on each click,
     * scroll and drag step, so the grid always follows the latest client data.
     */
    private List<MarketListing> filtered() {
        // Without a player the UUID is null and the Mine tab shows nothing.
        UUID myUUID = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID() : null;
        return ClientMarketData.getListings().stream()
            .filter(l -> tab != Tab.MINE || (myUUID != null && l.sellerUUID().equals(myUUID)))
            .filter(l -> {
                // A blank or whitespace-only query matches every listing.
                if (searchQuery.isBlank()) return true;
                // Case-insensitive substring match, tried in order against the item's display
                // name, the seller name, then each tooltip line; the first hit accepts the
                // listing.
                String q = searchQuery.toLowerCase();
                Minecraft mc = Minecraft.getInstance();
                HolderLookup.Provider reg =
                    mc.level != null ? mc.level.registryAccess() : null;
                // Falls back to the registry-free stack when no level is loaded.
                ItemStack stack = reg != null ? l.createStack(reg) : l.createStack();
                if (stack.getHoverName().getString().toLowerCase().contains(q)) return true;
                if (l.sellerName().toLowerCase().contains(q)) return true;
                Item.TooltipContext ctx =
                    Item.TooltipContext.of(mc.level);
                for (Component line :
                        stack.getTooltipLines(ctx, mc.player,
                            TooltipFlag.Default.NORMAL)) {
                    if (line.getString().toLowerCase().contains(q)) return true;
                }
                return false;
            })
            .toList();
    }

    // ---- Render ----

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // Draw order matters: panel, header, tabs, search, clipped grid, scrollbar, footer, wallet
        // panel, widgets, and last the raised item tooltip so nothing covers it.
        int x = bgX(), y = bgY(), w = bgW(), h = bgH();

        g.fill(x, y, x + w, y + h, BG_COLOR);
        drawBorder(g, x, y, w, h, BORDER_COLOR);

        g.fill(x, y, x + w, y + 18, PANEL_COLOR);
        int titleW = font.width(title);
        // Same box mouseClicked uses for the title; the gold highlight marks the title as a link
        // back to ShopScreen.
        boolean titleHov = mx >= x + w/2 - titleW/2 && mx < x + w/2 + titleW/2 && my >= y + 4 && my < y + 14;
        g.drawCenteredString(font, title, x + w / 2, y + 5, titleHov ? 0xFFFFD700 : TEXT_COLOR);

        renderTabs(g, mx, my);
        renderSearchButton(g, mx, my);

        if (searchActive && searchBox != null) {
            g.fill(searchBox.getX() - 1, searchBox.getY() - 1,
                   searchBox.getX() + searchBox.getWidth() + 1,
                   searchBox.getY() + searchBox.getHeight() + 1, 0xFF0F3460);
            searchBox.render(g, mx, my, tick);
        }

        hoveredListing = null;
        // Filtering must run before computeCellW so the width fits only the listings actually
        // shown.
        List<MarketListing> listings = filtered();
        // Recompute cell width each frame so it stays in sync with filter
        cellW = computeCellW(listings);
        int cols     = cols();
        // Ceiling division, e.g. 15 listings in 7 columns give 3 rows.
        int totalRows = (listings.size() + cols - 1) / cols;

        HolderLookup.Provider reg = minecraft.level != null ? minecraft.level.registryAccess() : null;

        // Clips the extra bottom row and the empty-list message to the grid area.
        g.enableScissor(gridX(), gridY(), gridX() + gridW(), gridY() + gridH());
        // One row beyond visRows() so a partly visible row at the bottom is still drawn.
        for (int row = scrollRow; row < scrollRow + visRows() + 1; row++) {
            for (int col = 0; col < cols; col++) {
                int idx = row * cols + col;
                // Listings fill row by row, so once an index runs past the list every later cell
                // is empty too.
                if (idx >= listings.size()) break;
                int cx = gridX() + col * cellW;
                int cy = gridY() + (row - scrollRow) * CELL_H;
                // Skips cells lying wholly above or below the grid.
                if (cy + CELL_H < gridY() || cy > gridY() + gridH()) continue;
                MarketListing l = listings.get(idx);
                UUID playerUUID = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID(): null;
                boolean isMineCell = playerUUID != null && l.sellerUUID().equals(playerUUID);
                int removeBtnY = cy + ITEM_BOX_H + 2;
                boolean onRemoveBtn = isMineCell && mx >= cx && mx < cx + cellW && my >= removeBtnY && my < removeBtnY + REMOVE_BTN_H;
                boolean hov = !onRemoveBtn && mx >= cx && mx < cx + cellW && my >= cy && my < cy + ITEM_BOX_H;
                // The remove button sits below the item box, so hovering it shows no tooltip.
                if (hov) hoveredListing = l;
                renderCell(g, l, cx, cy, hov, mx, my, reg);
            }
        }

        // The message is drawn inside the grid scissor, centred on the grid.
        if (listings.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("talvirel.market.empty").getString(), x + w / 2, gridY() + gridH() / 2, 0xFF888888);
        }

        g.disableScissor();
        renderScrollbar(g, totalRows);
        renderFooter(g, mx, my);
        int wbx = walletBtnX();
        // Hovering the 16x16 wallet icon opens the wallet panel just right of the market panel.
        if (mx >= wbx && mx < wbx + 16 && my >= y && my < y + 16)
            WalletHud.renderWalletPanel(g, x + w + 4, y, Minecraft.getInstance());
        super.render(g, mx, my, tick);
        if (hoveredListing != null) {
            ItemStack tipStack = reg != null ? hoveredListing.createStack(reg) : hoveredListing.createStack();
            g.pose().pushPose();
            // Lifts the tooltip in z so it draws above the item icons rendered in the grid.
            g.pose().translate(0, 0, 300);
            g.renderTooltip(font, tipStack, mx, my);
            g.pose().popPose();
        }
    }

    private void renderCell(GuiGraphics g, MarketListing l,
                             int cx, int cy, boolean hov, int mx, int my,
                             HolderLookup.Provider reg) {
        UUID myUUID = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID() : null;
        // Own listings get the reddish border and a remove button; others get the bluish border.
        boolean isMine = myUUID != null && l.sellerUUID().equals(myUUID);

        // Border — reddish for own listings, bluish for others
        drawBorder(g, cx, cy, cellW, ITEM_BOX_H, isMine ? 0xFF5A3A3A : 0xFF3A3A5A);
        if (hov) {
            g.fill(cx + 1, cy + 1, cx + cellW - 1, cy + ITEM_BOX_H - 1, 0x33FFFFFF);
        }

        // Clips the text rows to the cell interior so long text does not spill into the next cell;
        // it is lifted again before the remove button, which lies outside this box.
        g.enableScissor(cx + 1, cy + 1, cx + cellW - 1, cy + ITEM_BOX_H - 1);

        ItemStack stack = reg != null ? l.createStack(reg) : l.createStack();

        // --- All text/items at scale 0.625 ---
        final float sc    = 0.625f;
        // Roughly a 16px item icon times 0.625.
        final int   iconSz = 10;          // icon size in px at 0.625 scale
        final int   lh     = 6;           // row height per text line (physical px)
        final int   gap    = 1;           // gap between rows (physical px)
        final int   SPAD   = 2;           // x padding from cell edge

        // Icon — centered at top, scaled down
        int startY = cy + 3;
        // Centres the icon, e.g. cellW 40 puts it at cx + 15.
        int iconX  = cx + (cellW - iconSz) / 2;
        g.pose().pushPose();
        g.pose().translate(iconX, startY, 0);
        g.pose().scale(sc, sc, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();

        // Row 1 — Count
        int countY = startY + iconSz + gap;
        String countLine = Component.translatable("talvirel.shop.cell.count").getString()
                         + l.amount();
        g.pose().pushPose();
        g.pose().translate(cx + SPAD, countY, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(font, countLine, 0, 0, TEXT_COLOR, false);
        g.pose().popPose();

        // Row 2 — Price: label + coin icon + price
        int priceY = countY + lh + gap;
        String priceLabel = Component.translatable("talvirel.shop.cell.buy").getString();
        // Label width in screen pixels, used to place the coin and price after the scaled label.
        int labelW = (int)(font.width(priceLabel) * sc);
        g.pose().pushPose();
        g.pose().translate(cx + SPAD, priceY, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(font, priceLabel, 0, 0, TEXT_COLOR, false);
        g.pose().popPose();

        // Coin icon at 0.5 scale (physical px ~8)
        int coinPx = 8;
        ItemStack coinStack =
            WalletHud.coinStacks()[l.currency().getIndex()];
        g.pose().pushPose();
        // Shifted up 1px so the 8px coin lines up with the 6px text row.
        g.pose().translate(cx + SPAD + labelW, priceY - 1, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.renderItem(coinStack, 0, 0);
        g.pose().popPose();

        // Price number right after coin icon
        g.pose().pushPose();
        // Price starts after label, 8px coin and 1px gap, drawn in the currency's colour.
        g.pose().translate(cx + SPAD + labelW + coinPx + 1, priceY, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(font, String.valueOf(l.price()), 0, 0,
            currencyColor(l.currency()), false);
        g.pose().popPose();

        // Row 3 — Seller (truncate if needed)
        int sellerY = priceY + lh + gap;
        String sellerLabel = "Seller: ";
        // Truncate to fit cell width
        String sellerName   = font.plainSubstrByWidth(l.sellerName(),
            (int)((cellW - SPAD * 2) / sc) - font.width(sellerLabel));
        g.pose().pushPose();
        g.pose().translate(cx + SPAD, sellerY, 0);
        g.pose().scale(sc, sc, 1f);
        // The section-sign code makes the name green while the label stays white.
        g.drawString(font, sellerLabel + "§a" + sellerName, 0, 0, 0xFFFFFFFF, false);
        g.pose().popPose();

        g.disableScissor();

        // ---- Remove button — only on own listings ----
        if (isMine) {
            int btnY = cy + ITEM_BOX_H + 2;
            // Uses the same button rectangle as mouseClicked's cancel check.
            boolean btnHov = mx >= cx && mx < cx + cellW && my >= btnY && my < btnY + REMOVE_BTN_H;
            int bg     = btnHov ? 0xFF7A2020 : 0xFF4A1010;
            int border = 0xFF5A3A3A;
            g.fill(cx, btnY, cx + cellW, btnY + REMOVE_BTN_H, bg);
            drawBorder(g, cx, btnY, cellW, REMOVE_BTN_H, border);
            String removeLabel = "Remove";
            float removeScale = 0.5f;
            // Integer halves of the 9px line height and label width, used to centre the label;
            // removeH 4 puts the text 2px below the button top.
            int removeH = (int)(font.lineHeight * removeScale);
            int removeW = (int)(font.width(removeLabel) * removeScale);
            g.pose().pushPose();
            g.pose().translate(cx + (cellW - removeW) / 2, btnY + (REMOVE_BTN_H - removeH) / 2, 0);
            g.pose().scale(removeScale, removeScale, 1f);
            g.drawString(font, removeLabel, 0, 0, 0xFFFFAAAA, false);
            g.pose().popPose();
        }
    }

    /**
     * The tab rectangles here must match the ones tested in mouseClicked.
     */
    private void renderTabs(GuiGraphics g, int mx, int my) {
        int x = bgX(), y = bgY();
        int allW  = font.width("All")  + 6;
        int mineW = font.width("Mine") + 6;
        int stY = y + 3, stH = 9;

        boolean allSel = tab == Tab.ALL;
        boolean allHov = mx >= x + 6 && mx < x + 6 + allW && my >= stY && my < stY + stH;
        // The selected tab is filled solid dark blue; others brighten on hover.
        g.fill(x + 6, stY, x + 6 + allW, stY + stH, allSel ? 0xFF0F3460 : (allHov ? 0x44FFFFFF : 0x22FFFFFF));
        g.drawString(font, "All", x + 6 + 3, stY + 1, allSel ? 0xFFFFFFFF : 0xFFAAAAAA, false);

        boolean mineSel = tab == Tab.MINE;
        boolean mineHov = mx >= x + 6 + allW + 2 && mx < x + 6 + allW + 2 + mineW && my >= stY && my < stY + stH;
        g.fill(x + 6 + allW + 2, stY, x + 6 + allW + 2 + mineW, stY + stH, mineSel ? 0xFF0F3460 : (mineHov ? 0x44FFFFFF : 0x22FFFFFF));
        g.drawString(font, "Mine", x + 6 + allW + 5, stY + 1, mineSel ? 0xFFFFFFFF : 0xFFAAAAAA, false);
    }

    private void renderScrollbar(GuiGraphics g, int totalRows) {
        // No scrollbar when every row fits.
        if (totalRows <= visRows()) return;
        // Thumb height is proportional to the visible share, at least 10px. gridH 134, 2 visible
        // of 10 rows gives 26px.
        int thumbH = Math.max(10, gridH() * visRows() / totalRows);
        // Moves the thumb over the free track: at scrollRow 8 of max 8 it sits at gridY + 108,
        // flush with the bottom. The max(1, ...) guards the division.
        int thumbY = gridY() + (gridH() - thumbH) * scrollRow / Math.max(1, totalRows - visRows());
        g.fill(sbX(), gridY(), sbX() + 4, gridY() + gridH(), 0xFF333355);
        g.fill(sbX(), thumbY, sbX() + 4, thumbY + thumbH, 0xFF7777AA);
    }

    private void renderFooter(GuiGraphics g, int mx, int my) {
        int x = bgX(), y = bgY(), w = bgW(), h = bgH();
        // Footer buttons are 16px tall, starting 3px into the footer strip.
        int fy = y + h - FOOTER_H + 3;

        String createLabel = Component.translatable("talvirel.market.create").getString();
        int createW = font.width(createLabel) + 10;
        boolean createHov = mx >= x + 6 && mx < x + 6 + createW && my >= fy && my < fy + 16;
        g.fill(x + 6, fy, x + 6 + createW, fy + 16, createHov ? 0xFF1A5C2E : 0xFF0F3A1E);
        drawBorder(g, x + 6, fy, createW, 16, BORDER_COLOR);
        g.drawString(font, createLabel, x + 6 + 5, fy + 4, 0xFF55FF55, false);

        boolean hasInbox = ClientMarketData.hasInbox();
        // Adds a red "(!)" marker while the inbox has items, widening the right-aligned button.
        String inboxLabel = Component.translatable("talvirel.market.inbox").getString() + (hasInbox ? " §c(!)" : "");
        int inboxW = font.width(inboxLabel) + 10;
        // Right-aligned with a 6px margin.
        int inboxX = x + w - 6 - inboxW;
        boolean inboxHov = mx >= inboxX && mx < inboxX + inboxW && my >= fy && my < fy + 16;
        g.fill(inboxX, fy, inboxX + inboxW, fy + 16, inboxHov ? 0xFF1A3A5C : 0xFF0F2040);
        drawBorder(g, inboxX, fy, inboxW, 16, BORDER_COLOR);
        g.drawString(font, inboxLabel, inboxX + 5, fy + 4, hasInbox ? 0xFFFFD700 : 0xFFAAAAAA, false);

        renderWalletBtn(g, mx, my);
    }

    private void renderSearchButton(GuiGraphics g, int mx, int my) {
        int bx = searchBtnX(), by = searchBtnY();
        boolean hov = mx >= bx && mx < bx + 9 && my >= by && my < by + 9;
        int col = searchActive ? 0xFFFFD700 : (hov ? 0xFFFFFFFF : 0xFFAAAAAA);
        int cx = bx + 3, cy = by + 3;
        // Four 1px lines form the lens ring around (cx, cy).
        g.fill(cx - 2, cy - 3, cx + 2, cy - 2, col);
        g.fill(cx - 2, cy + 2, cx + 2, cy + 3, col);
        g.fill(cx - 3, cy - 2, cx - 2, cy + 2, col);
        g.fill(cx + 2, cy - 2, cx + 3, cy + 2, col);
        // A 3x3 block at the lower right forms the handle.
        g.fill(cx + 2, cy + 2, cx + 5, cy + 5, col);
    }

    /**
     * 16px icon inset 2px from the panel's right edge, on the header's top line.
     */
    private int walletBtnX() { return bgX() + bgW() - 16 - 2; }
    private static final ResourceLocation WALLET_TEX =
        ResourceLocation.fromNamespaceAndPath("talvirel",
            "textures/item/wallet.png");

    private void renderWalletBtn(GuiGraphics g, int mx, int my) {
        int bx = walletBtnX();
        int by = bgY();
        // Texture is 32x32, render at 0.5 scale = 16x16 draw size
        g.pose().pushPose();
        g.pose().translate(bx, by, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        // Draws the full 32x32 texture, halved by the pose scale to 16x16.
        g.blit(WALLET_TEX, 0, 0, 0f, 0f, 32, 32, 32, 32);
        g.pose().popPose();
    }

    // ---- Input ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Title click goes back to shop
        if (button == 0) {
            int x = bgX(); int y = bgY(); int w = bgW();
            int tw = font.width(title);
            // Clicking the title swaps to ShopScreen; this check comes first for left clicks.
            if (mx >= x + w/2 - tw/2 && mx < x + w/2 + tw/2 && my >= y + 4 && my < y + 14) {
                minecraft.setScreen(new ShopScreen());
                return true;
            }
        }

        // Only left clicks reach the checks below, which run in order: search icon, tabs,
        // scrollbar, grid, footer.
        if (button != 0) return super.mouseClicked(mx, my, button);
        int x = bgX(), y = bgY(), w = bgW(), h = bgH();

        // Search button
        int bx = searchBtnX(), by = searchBtnY();
        if (mx >= bx && mx < bx + 9 && my >= by && my < by + 9) {
            searchActive = !searchActive;
            if (searchBox != null) {
                searchBox.setVisible(searchActive);
                // Opening focuses the box for typing; closing clears the query and the scroll.
                if (searchActive) searchBox.setFocused(true);
                else { searchQuery = ""; searchBox.setValue(""); scrollRow = 0; }
            }
            return true;
        }

        // Tabs
        int allW = font.width("All") + 6;
        int stY = y + 3, stH = 9;
        if (mx >= x + 6 && mx < x + 6 + allW && my >= stY && my < stY + stH) {
            tab = Tab.ALL; scrollRow = 0; return true;
        }
        if (mx >= x + 6 + allW + 2 && mx < x + 6 + allW + 2 + font.width("Mine") + 6 && my >= stY && my < stY + stH) {
            tab = Tab.MINE; scrollRow = 0; return true;
        }

        // Scrollbar drag
        if (mx >= sbX() && mx < sbX() + 4 && my >= gridY() && my < gridY() + gridH()) {
            draggingScroll = true;
            updateScrollFromMouse(my);
            return true;
        }

        // Grid cells + remove buttons
        List<MarketListing> listings = filtered();
        // Recomputed so the hit test uses the same cell width as the last drawn frame.
        cellW = computeCellW(listings);
        int cols = cols();
        UUID myUUID = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID() : null;

        // The extra row is clipped at the bottom of the grid, so hits below it go to the footer.
        for (int row = scrollRow; row < scrollRow + visRows() + 1; row++) {
            for (int col = 0; col < cols; col++) {
                int idx = row * cols + col;
                if (idx >= listings.size()) break;
                int cx = gridX() + col * cellW;
                int cy = gridY() + (row - scrollRow) * CELL_H;
                MarketListing l = listings.get(idx);
                boolean isMine = myUUID != null && l.sellerUUID().equals(myUUID);
                if (isMine) {
                    int btnY = cy + ITEM_BOX_H + 2;
                    // The grid-bottom check stops the clipped part of the extra row from catching
                    // clicks.
                    if (mx >= cx && mx < cx + cellW && my >= btnY && my < btnY + REMOVE_BTN_H && my < gridY() + gridH()) {
                        PacketDistributor.sendToServer(new CancelListingPacket(l.id()));
                        return true;
                    }
                    continue; // own listings can't be bought
                }
                if (mx >= cx && mx < cx + cellW && my >= cy && my < cy + ITEM_BOX_H && my < gridY() + gridH()) {
                    // Sends only the listing id; the server decides whether the purchase goes
                    // through.
                    PacketDistributor.sendToServer(new BuyListingPacket(l.id()));
                    return true;
                }
            }
        }

        // Footer
        int fy = y + h - FOOTER_H + 3;
        String createLabel = Component.translatable("talvirel.market.create").getString();
        int createW = font.width(createLabel) + 10;
        if (mx >= x + 6 && mx < x + 6 + createW && my >= fy && my < fy + 16) {
            minecraft.setScreen(new CreateListingScreen(this)); return true;
        }
        String inboxLabel = Component.translatable("talvirel.market.inbox").getString();
        // Sized with the width of " (!)" plus a further 10px whether or not the marker is shown.
        // The hit area therefore reaches at least as far left as the drawn button in both cases.
        int inboxW = font.width(inboxLabel) + 10 + font.width(" (!)") + 10;
        int inboxX = x + w - 6 - inboxW;
        if (mx >= inboxX && mx < inboxX + inboxW && my >= fy && my < fy + 16) {
            PacketDistributor.sendToServer(new ClaimInboxPacket());
            return true;
        }

        return super.mouseClicked(mx, my, button);
    }

    @Override public boolean mouseReleased(double mx, double my, int button) {
        // Ends any scrollbar drag on left release, wherever the pointer is.
        if (button == 0) draggingScroll = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // While dragging, every left-drag step moves the view to the pointer's track position.
        if (draggingScroll && button == 0) { updateScrollFromMouse(my); return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        List<MarketListing> listings = filtered();
        // Uses the current filter, so scrolling limits match what is shown.
        int totalRows = (listings.size() + cols() - 1) / cols();
        // Wheel up (positive dy) moves one row up and wheel down one row down, clamped to
        // 0..totalRows - visRows().
        scrollRow = Math.clamp(scrollRow + (int) -Math.signum(dy), 0, Math.max(0, totalRows - visRows()));
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // The first Escape closes an active search, and a later press closes the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // The first Escape only closes the search and clears the query.
            if (searchActive) {
                searchActive = false;
                if (searchBox != null) { searchBox.setVisible(false); searchBox.setValue(""); }
                searchQuery = ""; scrollRow = 0; return true;
            }
            // A later Escape closes the screen.
            minecraft.setScreen(null);
            return true;
        }
        // Keys go to the search box only while it is visible and focused; otherwise the default
        // handling applies.
        if (searchActive && searchBox != null && searchBox.isFocused())
            return searchBox.keyPressed(key, scan, mods);
        return super.keyPressed(key, scan, mods);
    }

    @Override public boolean charTyped(char c, int mods) {
        if (searchActive && searchBox != null && searchBox.isFocused())
            return searchBox.charTyped(c, mods);
        return super.charTyped(c, mods);
    }

    private void updateScrollFromMouse(double my) {
        List<MarketListing> listings = filtered();
        int totalRows = (listings.size() + cols() - 1) / cols();
        if (totalRows <= visRows()) return;
        // Pointer position as a fraction of the track. Halfway down with 10 rows and 2 visible
        // gives round(0.5 * 8) = row 4.
        double rel = (my - gridY()) / gridH();
        scrollRow = Math.clamp(Math.round(rel * (totalRows - visRows())), 0, totalRows - visRows());
    }

    /**
     * Empty, so no default dimming is drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float tick) {}
    /**
     * The game keeps running while the market is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Draws 1px edges inside the given rectangle, so borders never extend past w or h.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    private static int currencyColor(Currency c) {
        // The switch has no default, so it must list every Currency constant to compile.
        return switch (c) {
            case COPPER_COIN    -> 0xFFFF7F50;
            case IRON_COIN      -> 0xFFFFFACD;
            case GOLD_COIN      -> 0xFFFFFF00;
            case DIAMOND_COIN   -> 0xFF40E0D0;
            case NETHERITE_COIN -> 0xFF696969;
        };
    }
}
