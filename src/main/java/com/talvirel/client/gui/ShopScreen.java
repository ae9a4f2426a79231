/*
 * Client-side shop window: a left column lists the categories from ClientShopData, and a right
 * grid shows the selected category's entries, filtered by an optional search query. Clicking an
 * entry sends a buy or sell packet to the server. An op in edit mode gets [+] buttons, right-click
 * editing through ShopEditScreen, and drag-and-drop reordering that is sent as reorder packets.
 * Rendering and input handlers both rebuild the same geometry from the helper methods, but cellW
 * is only set while rendering, so hit tests depend on the last drawn frame. Drag state is set in
 * mouseClicked, updated in mouseDragged, and used and reset in mouseReleased.
 */
package com.talvirel.client.gui;

import com.talvirel.client.ClientShopData;
import com.talvirel.client.hud.WalletHud;
import com.talvirel.config.TalviRelNameConfig;
import com.talvirel.currency.Currency;
import com.talvirel.network.BuyItemPacket;
import com.talvirel.network.ReorderCategoriesPacket;
import com.talvirel.network.ReorderEntriesPacket;
import com.talvirel.network.SellItemPacket;
import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class ShopScreen extends Screen {

    // ========================= Layout =========================
    private static final int BG_COLOR     = 0xEE1A1A2E;
    /**
     * Colours are ARGB ints, the form GuiGraphics.fill and drawString take; the 0xEE alpha byte
     * leaves the panels slightly see-through.
     */
    private static final int PANEL_COLOR  = 0xEE16213E;
    private static final int SEL_COLOR    = 0xEE0F3460;
    private static final int HOVER_COLOR  = 0x44FFFFFF;
    private static final int BORDER_COLOR = 0xFF534E8F;
    private static final int TEXT_COLOR   = 0xFFE0E0E0;
    private static final int ADD_COLOR    = 0xFF55FF55;

    /**
     * Width kept for the category column; catW subtracts PADDING, so rows are 94px wide, and the
     * entry panel starts two paddings past this width.
     */
    private static final int CAT_PANEL_W = 100;
    private static final int CAT_ROW_H   =  20;
    private static final int PADDING     =   6;
    /**
     * A cell's content (10px icon, two 6px text lines, two 1px gaps) is 24px tall, so it sits 6px
     * down inside this 36px height.
     */
    private static final int CELL_H      =  36;
    /**
     * Overwritten by renderEntries every frame; entryCols and the mouse handlers read the value
     * left by the last render, so their hit tests line up with the grid that was drawn.
     */
    private int cellW                    =  40; // updated dynamically
    /**
     * renderEntries resets this to 0 each frame, and cellX is its only reader.
     */
    private int gridOffX                 =   0;

    // ========================= State =========================
    private int selectedCatIndex = 0;
    /**
     * First visible category row; mouseScrolled bounds it below at 0 only.
     */
    private int catScroll        = 0;
    /**
     * Counts whole grid rows, not entries: the first shown entry is entryScroll * cols.
     */
    private int entryScroll      = 0;
    /**
     * Set in init from permission level 2; every edit feature also needs
     * ClientShopData.isEditMode().
     */
    private boolean isOp         = false;
    private String  buyMsg         = "";
    private int     buyMsgColor    = 0xFFFFFFFF;
    /**
     * Counted in client ticks; tick() lowers it by one and render fades the message over the last
     * 20.
     */
    private int     buyMsgTimer     = 0;

    /**
     * Shows a green or red line near the bottom of the panel for 80 ticks, fully opaque while the
     * timer is above 20.
     */
    public void showBuyResult(boolean success, String message) {
        this.buyMsg      = message;
        this.buyMsgColor = success ? 0xFF55FF55 : 0xFFFF5555;
        this.buyMsgTimer = 80;
    }
    /**
     * Drawn at half size by renderWalletButton, so its 32x32 image fills a 16x16 button.
     */
    private static final ResourceLocation WALLET_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("talvirel", "textures/item/wallet.png");
    /**
     * Cleared and then set during renderEntries, and read later in the same render() to draw the
     * tooltip after everything else.
     */
    private ShopEntry hoveredEntry = null;
    /**
     * Toggled by clicking the mode label; it switches the cell text to sell prices and makes entry
     * clicks send SellItemPacket.
     */
    private boolean sellMode = false;

    // ---- Search ----
    private EditBox searchBox = null;
    private boolean    searchActive  = false;
    /**
     * Kept outside the widget so the filter survives init building a new EditBox.
     */
    private String     searchQuery   = "";

    // ---- Category drag and drop ----
    private int     dragCatIndex  = -1;
    private int     dragMouseY    =  0;
    private int     dropTargetIdx = -1;

    // ---- Entry drag and drop ----
    private int     dragEntIndex    = -1;
    private int     dragEntMouseX   =  0;
    private int     dragEntMouseY   =  0;
    private int     dropEntTarget   = -1;

    public ShopScreen() {
        super(Component.literal(TalviRelNameConfig.shopTitle()));
    }

    @Override
    protected void init() {
        super.init();
        // Permission level 2 is required for the edit features.
        isOp = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.hasPermissions(2);
        int titleW = this.font.width(this.title);
        // The box starts 6px right of the centred title and stretches to 3px before the magnifier,
        // so its width depends on the configured title length.
        int sx = bgX() + bgW() / 2 + titleW / 2 + 6;
        int sy = bgY() + 3;
        int sw = searchBtnX() - sx - 3;
        searchBox = new EditBox(this.font, sx, sy, sw, 12,
                Component.translatable("talvirel.search.placeholder"));
        searchBox.setHint(Component.translatable("talvirel.search.placeholder"));
        searchBox.setMaxLength(64);
        // Unbordered, so render fills its dark background itself.
        searchBox.setBordered(false);
        searchBox.setVisible(searchActive);
        // init runs again on a resize or on return from the editor; the query still filtering is
        // put back into the new box.
        searchBox.setValue(searchQuery);
        // Each edit stores the query and jumps back to the first grid row, so a shorter result
        // list isn't left scrolled out of view.
        searchBox.setResponder(s -> { searchQuery = s; entryScroll = 0; });
        // addWidget routes input to the box without adding it to the renderables, so super.render
        // never draws it; render draws it only while search is active.
        this.addWidget(searchBox);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        if (buyMsgTimer > 0) buyMsgTimer--;
    }

    /**
     * Left empty so no default background is drawn behind the screen; the panel fill in render is
     * the only backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    // Geometry helpers
    private int bgX(){return(width -bgW())/2;}
    private int bgY(){return(height-bgH())/2;}
    private int bgW(){return Math.min(width -20,320);}
    private int bgH(){return Math.min(height-20,200);}
    private int catX()   {return bgX()+PADDING;}
    private int catY()   {return bgY()+20+PADDING;}
    private int catW()   {return CAT_PANEL_W-PADDING;}
    private int catH()   {return bgH()-20-PADDING*2;}
    private int entryX() {return bgX()+CAT_PANEL_W+PADDING*2;}
    private int entryY() {return bgY()+20+PADDING;}
    private int entryW() {return bgW()-CAT_PANEL_W-PADDING*3;}
    private int entryH() {return bgH()-20-PADDING*2;}

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        int x=bgX(); int y=bgY(); int w=bgW(); int h=bgH();
        g.fill(x,y,x+w,y+h,BG_COLOR);
        drawBorder(g,x,y,w,h,BORDER_COLOR);
        // Header band; the title, mode label, search box, magnifier and wallet button all sit
        // inside it.
        g.fill(x,y,x+w,y+18,PANEL_COLOR);
        int titleW = this.font.width(this.title);  // measured width of the configured title
        // Same box as the title click test in mouseClicked; it turns gold on hover because
        // clicking it opens MarketScreen.
        boolean titleHov = mx >= x + w/2 - titleW/2 && mx < x + w/2 + titleW/2
                       && my >= y + 4               && my < y + 14;
        g.drawCenteredString(this.font,this.title,x+w/2,y+5, titleHov ? 0xFFFFD700 : TEXT_COLOR);
        g.fill(catX()-2,catY()-2,catX()+catW()+2,catY()+catH()+2,PANEL_COLOR);
        g.fill(entryX()-2,entryY()-2,entryX()+entryW()+2,entryY()+entryH()+2,PANEL_COLOR);
        int leftLabelX = x + 4;
        // In edit mode the EDIT MODE tag replaces the buy/sell label, and mouseClicked skips the
        // mode toggle too.
        if (isOp && ClientShopData.isEditMode()) {
            g.drawString(this.font, "§eEDIT MODE", leftLabelX, y + 5, 0xFFFFD700, false);
        } else {
            String modeLabel = sellMode ? Component.translatable("talvirel.mode.sell").getString()
                                        : Component.translatable("talvirel.mode.buy").getString();
            int modeColor = sellMode
                    ? 0xFFFF5555
                    : 0xFF55FF55;
            // Uses the same bounds that mouseClicked tests for the mode toggle.
            boolean modeHov = mx >= leftLabelX && mx < leftLabelX + this.font.width(modeLabel)
                           && my >= y + 4 && my < y + 14;
            g.drawString(this.font, modeLabel, leftLabelX, y + 5, modeHov ? 0xFFFFFFFF : modeColor, false);
        }
        // renderEntries must run before the tooltip code below, since it sets both cellW and
        // hoveredEntry.
        renderCategories(g,mx,my);
        renderEntries(g,mx,my);
        renderWalletButton(g,mx,my);
        renderSearchButton(g,mx,my);
        if (searchActive && searchBox != null) {
            // One-pixel dark frame behind the unbordered box.
            g.fill(searchBox.getX()-1, searchBox.getY()-1,
                   searchBox.getX()+searchBox.getWidth()+1,
                   searchBox.getY()+searchBox.getHeight()+1, 0xFF0F3460);
            searchBox.render(g, mx, my, tick);
        }
        if (buyMsgTimer > 0 && !buyMsg.isEmpty()) {
            // Full opacity above 20 ticks, then linear: with 10 ticks left, alpha = 0.5 * 255 =
            // 127.
            int alpha = buyMsgTimer > 20 ? 0xFF : (int)((buyMsgTimer / 20f) * 0xFF);
            int color = (buyMsgColor & 0x00FFFFFF) | (alpha << 24);
            int msgX  = x + (w - this.font.width(buyMsg)) / 2;
            int msgY  = y + h - 12;
            // A black backing strip at half the text's alpha, so it fades together with the text.
            g.fill(msgX - 3, msgY - 2, msgX + this.font.width(buyMsg) + 3, msgY + this.font.lineHeight + 1, (alpha / 2) << 24);
            g.drawString(this.font, buyMsg, msgX, msgY, color, false);
        }
        if (isWalletHovered(mx, my)) {
            // The wallet details panel opens just right of the shop panel while the wallet icon is
            // hovered.
            WalletHud.renderWalletPanel(g, bgX() + bgW() + 4, bgY(), Minecraft.getInstance());
        }
        super.render(g,mx,my,tick);
        if (hoveredEntry != null) {
            // Uses the level's registry access when a world is loaded, and the no-argument stack
            // builder otherwise.
            ItemStack tipStack = minecraft.level != null
                    ? hoveredEntry.createStack(minecraft.level.registryAccess())
                    : hoveredEntry.createStack();
            if (!tipStack.isEmpty()) {
                g.pose().pushPose();
                // Lifting the tooltip to z 300 keeps it above the item icons already drawn in the
                // grid.
                g.pose().translate(0, 0, 300);
                g.renderTooltip(this.font, tipStack, mx, my);
                g.pose().popPose();
            }
        }
    }

    // ---- Categories on the left ----
    private void renderCategories(GuiGraphics g,int mx,int my){
        List<ShopCategory> cats=ClientShopData.getCategories();
        // The loop draws visRows + 1 rows so a partly visible last row appears, clipped by the
        // scissor.
        int x=catX(); int pw=catW(); int visRows=catH()/CAT_ROW_H;
        g.enableScissor(x,catY(),x+pw,catY()+catH());
        boolean editMode = isOp && ClientShopData.isEditMode();
        // The drop line marks the gap above row dropTargetIdx; lineRow may equal visRows so a drop
        // after the last visible row is still shown.
        if (editMode && dragCatIndex >= 0 && dropTargetIdx >= 0) {
            int lineRow = dropTargetIdx - catScroll;
            if (lineRow >= 0 && lineRow <= visRows) {
                int lineY = catY() + lineRow * CAT_ROW_H;
                g.fill(x, lineY - 1, x + pw, lineY + 1, 0xFFFFD700);
            }
        }
        for(int i=catScroll;i<cats.size()&&i<catScroll+visRows+1;i++){
            // The dragged row is left out of the list; a ghost copy is drawn after the scissor
            // ends, so it can follow the mouse past the panel edge.
            if (editMode && dragCatIndex == i) continue;
            ShopCategory cat=cats.get(i);
            int rowY=catY()+(i-catScroll)*CAT_ROW_H;
            // Hover highlighting is turned off while a category is being dragged.
            boolean sel=(i==selectedCatIndex); boolean hov=(dragCatIndex<0&&mx>=x&&mx<x+pw&&my>=rowY&&my<rowY+CAT_ROW_H);
            if(sel) g.fill(x,rowY,x+pw,rowY+CAT_ROW_H,SEL_COLOR);
            else if(hov) g.fill(x,rowY,x+pw,rowY+CAT_ROW_H,HOVER_COLOR);
            renderCatRow(g,cat,x,rowY,pw,1.0f);
        }
        if (editMode) {
            // The [+] sits 2px below the last category row, shifted by scroll, and is drawn only
            // if its 10px fits; mouseClicked repeats this formula for its hit test.
            int addY = catY() + (cats.size() - catScroll) * CAT_ROW_H + 2;
            if (addY + 10 <= catY() + catH()) {
                String lbl = "[+]"; int addX = x + (pw - font.width(lbl)) / 2;
                boolean hov = mx >= addX && mx < addX + font.width(lbl) && my >= addY && my < addY + font.lineHeight;
                g.drawString(this.font, lbl, addX, addY, hov ? 0xFFFFFFFF : ADD_COLOR, false);
            }
        }
        g.disableScissor();
        if (editMode && dragCatIndex >= 0 && dragCatIndex < cats.size()) {
            ShopCategory ghost = cats.get(dragCatIndex);
            // The ghost is centred vertically on the mouse but stays fixed horizontally to the
            // column.
            int ghostY = dragMouseY - CAT_ROW_H / 2;
            g.fill(x, ghostY, x + pw, ghostY + CAT_ROW_H, 0xAA0F3460);
            renderCatRow(g, ghost, x, ghostY, pw, 0.7f);
        }
    }

    /** Draws one category row. alpha=1.0 normal / alpha=0.7 drag ghost */
    private void renderCatRow(GuiGraphics g,ShopCategory cat,int x,int rowY,int pw,float alpha){
        drawBorder(g,x,rowY,pw,CAT_ROW_H,0xFF3A3A5A);
        // The item icon is scaled to 0.75, so the 16px item becomes 12px, drawn 3px in and 4px
        // down.
        Item icon=BuiltInRegistries.ITEM.get(cat.icon());
        if(icon!=null){g.pose().pushPose();g.pose().translate(x+3,rowY+4,0);g.pose().scale(0.75f,0.75f,1f);g.renderItem(new ItemStack(icon),0,0);g.pose().popPose();}
        // alpha only chooses between an opaque and a 0xAA text colour; the icon is drawn the same
        // in both.
        int col = alpha>=1f ? TEXT_COLOR : 0xAAE0E0E0;
        int textX = x + CAT_ROW_H - 1;   // just past the icon's right edge
        // The text is drawn at half scale, so its height is half a line; with lineHeight 9 that is
        // 4, and (20 - 4) / 2 puts it at rowY + 8.
        int textY = rowY + (CAT_ROW_H - (int)(this.font.lineHeight * 0.5f)) / 2;
        g.pose().pushPose();
        g.pose().translate(textX, textY, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(this.font, cat.display(), 0, 0, col, false);
        g.pose().popPose();
    }

    // ---- Entries on the right (grid UI) ----

    private int entryCols()         { return Math.max(1, entryW() / cellW); }
    private int cellX(int col)      { return entryX() + gridOffX + col * cellW; }
    private int cellY(int row)      { return entryY() + row * CELL_H; }

    /** Computes the cell width an entry needs (scale 10/16 = 0.625) */
    private int computeCellW(ShopEntry e) {
        final float sc = 10f / 16f;
        final int coinPx = 8;
        String countLine = Component.translatable("talvirel.shop.cell.count").getString() + e.amount();
        String priceLabel = Component.translatable("talvirel.shop.cell.price").getString();
        String costStr    = String.valueOf(e.cost());

        int countPx = (int)(this.font.width(countLine) * sc);
        int pricePx = (int)(this.font.width(priceLabel) * sc) +
                      coinPx + 1 +
                      (int)(this.font.width(costStr) * sc);
        return Math.max(countPx, pricePx) + 4;
    }

    /** Returns the current category's entries, filtered by the search query */
    private List<ShopEntry> getVisibleEntries(ResourceLocation catId) {
        List<ShopEntry> all = ClientShopData.getEntriesForCategory(catId);
        if (searchQuery.isBlank()) return all;
        String q = searchQuery.toLowerCase();
        return all.stream()
                .filter(e -> e.resolvedName().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    private void renderEntries(GuiGraphics g,int mx,int my){
        List<ShopCategory> cats=ClientShopData.getCategories();
        if(cats.isEmpty()) return;
        // The stored index is capped at the last category in case the list has shrunk since it was
        // chosen.
        ShopCategory cat=cats.get(Math.min(selectedCatIndex,cats.size()-1));
        List<ShopEntry> entries=getVisibleEntries(cat.id());
        // Every cell gets the width of the widest entry's content, or 40 when no entry is shown.
        int minCellW = entries.stream().mapToInt(this::computeCellW).max().orElse(40);
        int cols = Math.max(1, entryW() / minCellW);
        // For example, entryW 202 with a widest cell of 45 gives 4 columns of 50px. If one cell
        // needs more than entryW, there is a single column as wide as the panel.
        this.cellW = entryW() / cols;   // equal widths
        gridOffX = 0;
        int visRows=entryH()/CELL_H;
        int x=entryX(); int ew=entryW();
        g.enableScissor(x,entryY(),x+ew,entryY()+entryH());
        int startIdx=entryScroll*cols;
        // Covers visRows + 1 rows so the partly visible bottom row is drawn and clipped.
        int endIdx=Math.min(entries.size(),(entryScroll+visRows+1)*cols);
        hoveredEntry = null;

        for (int i = startIdx; i < endIdx; i++) {
            // The dragged entry's cell is left empty; its ghost follows the mouse instead.
            if (dragEntIndex == i) continue;
            int col = (i - startIdx) % cols;
            int row = (i - startIdx) / cols;
            int cx = cellX(col); int cy = cellY(row);
            boolean hov = (dragEntIndex < 0) && mx >= cx && mx < cx + cellW && my >= cy && my < cy + CELL_H;
            if (hov) { hoveredEntry = entries.get(i); }
            if (hov) g.fill(cx, cy, cx + cellW, cy + CELL_H, HOVER_COLOR);
            renderEntryCell(g, entries.get(i), cx, cy, false);
        }

        // [+] cell
        boolean entEditMode = isOp && ClientShopData.isEditMode();
        if (entEditMode) {
            // The [+] takes the slot right after the last entry. When scrolled past the end,
            // addIdx is negative and no [+] is drawn.
            int addIdx = entries.size() - startIdx;
            if (addIdx >= 0) {
                int addCol = addIdx % cols; int addRow = addIdx / cols;
                int addCx = cellX(addCol); int addCy = cellY(addRow);
                int entryBottom = entryY() + entryH();
                // It is only drawn when the whole cell fits above the panel bottom, matching the
                // click test.
                if (addCy + CELL_H <= entryBottom) {
                    String lbl = "[+]"; int lx = addCx + (cellW - font.width(lbl)) / 2;
                    int ly = addCy + (CELL_H - font.lineHeight) / 2;
                    boolean hov = mx >= addCx && mx < addCx + cellW && my >= addCy && my < addCy + CELL_H;
                    g.drawString(this.font, lbl, lx, ly, hov ? 0xFFFFFFFF : ADD_COLOR, false);
                }
            }
        }
        g.disableScissor();

        // Entry drag ghost (positioned at the mouse, centre-anchored)
        if (dragEntIndex >= 0 && dragEntIndex < entries.size()) {
            int ghostCx = dragEntMouseX - cellW / 2;
            int ghostCy = dragEntMouseY - CELL_H / 2;
            g.fill(ghostCx, ghostCy, ghostCx + cellW, ghostCy + CELL_H, 0xAA0F3460);
            renderEntryCell(g, entries.get(dragEntIndex), ghostCx, ghostCy, true);
        }
    }

    private void renderEntryCell(GuiGraphics g, ShopEntry entry, int cx, int cy, boolean ghost) {
        // In sell mode, unsellable entries get a darker border and show only their icon and count.
        int borderColor = (sellMode && !entry.isSellable()) ? 0xFF2A2A3A : 0xFF3A3A5A;
        drawBorder(g, cx, cy, cellW, CELL_H, borderColor);

        ItemStack stack = minecraft.level != null
                ? entry.createStack(minecraft.level.registryAccess())
                : entry.createStack();

        final float sc = 10f / 16f;
        final int coinPx = 8;
        final int LINE_H = 6;  // row height of the numbers
        final int GAP    = 1;
        final int iconSz = 10;
        final int SIDE_PAD = 2;

        // 10 + 1 + 6 + 1 + 6 = 24, so startY = cy + (36 - 24) / 2 = cy + 6.
        int totalH = iconSz + GAP + LINE_H + GAP + LINE_H;
        int startY = cy + (CELL_H - totalH) / 2;
        // A 16px item drawn at 0.625 scale is 10px, centred across the cell's width.
        int iconX  = cx + (cellW - iconSz) / 2;
        g.pose().pushPose();
        g.pose().translate(iconX, startY, 0);
        g.pose().scale(sc, sc, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();

        int row1Y = startY + iconSz + GAP;
        int row2Y = row1Y + LINE_H + GAP;

        String countLine = Component.translatable("talvirel.shop.cell.count").getString() + entry.amount();
        g.pose().pushPose();
        g.pose().translate(cx + SIDE_PAD, row1Y, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(this.font, countLine, 0, 0, TEXT_COLOR, false);
        g.pose().popPose();

        if (sellMode) {
            if (!entry.isSellable()) return;
            String sellLabel = Component.translatable("talvirel.shop.cell.sell").getString();
            int sellLabelW = (int)(this.font.width(sellLabel) * sc);
            g.pose().pushPose();
            g.pose().translate(cx + SIDE_PAD, row2Y, 0);
            g.pose().scale(sc, sc, 1f);
            g.drawString(this.font, sellLabel, 0, 0, TEXT_COLOR, false);
            g.pose().popPose();
            // Coin stacks are looked up by the currency's index.
            ItemStack coinStack = WalletHud.coinStacks()[entry.currency().getIndex()];
            g.pose().pushPose();
            // The coin is drawn at 0.5 scale (16px becomes 8px, which is coinPx), starting 1px
            // above the text line; the price text starts coinPx + 1 later.
            g.pose().translate(cx + SIDE_PAD + sellLabelW, row2Y - 1, 0);
            g.pose().scale(0.5f, 0.5f, 1f);
            g.renderItem(coinStack, 0, 0);
            g.pose().popPose();
            g.pose().pushPose();
            g.pose().translate(cx + SIDE_PAD + sellLabelW + coinPx + 1, row2Y, 0);
            g.pose().scale(sc, sc, 1f);
            g.drawString(this.font, String.valueOf(entry.sellPrice()), 0, 0, currencyColor(entry.currency()), false);
            g.pose().popPose();
            return;
        }

        String priceLabel = Component.translatable("talvirel.shop.cell.buy").getString();
        int labelW = (int)(this.font.width(priceLabel) * sc);
        g.pose().pushPose();
        g.pose().translate(cx + SIDE_PAD, row2Y, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(this.font, priceLabel, 0, 0, TEXT_COLOR, false);
        g.pose().popPose();

        ItemStack coinStack = WalletHud.coinStacks()[entry.currency().getIndex()];
        g.pose().pushPose();
        g.pose().translate(cx + SIDE_PAD + labelW, row2Y - 1, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.renderItem(coinStack, 0, 0);
        g.pose().popPose();

        // The price number uses the currency's colour; the labels stay TEXT_COLOR.
        int col = currencyColor(entry.currency());
        String costStr = String.valueOf(entry.cost());

        g.pose().pushPose();
        g.pose().translate(cx + SIDE_PAD + labelW + coinPx + 1, row2Y, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(this.font, costStr, 0, 0, col, false);
        g.pose().popPose();
    }

    // ---- Input ----
    @Override
    public boolean mouseClicked(double mx,double my,int button){
        // Title click → go to MarketScreen
        if (button == 0) {
            // Same box as titleHov in render, checked before anything else on a left click.
            int tw = font.width(this.title);
            int x = bgX(); int y = bgY(); int w = bgW();
            if (mx >= x + w/2 - tw/2 && mx < x + w/2 + tw/2 && my >= y + 4 && my < y + 14) {
                minecraft.setScreen(new MarketScreen());
                return true;
            }
        }

        // Right-click: edit a category or entry, only for an op in edit mode
        if (button == 1 && isOp && ClientShopData.isEditMode()) {
            // Categories are tested before entries, over the same row ranges that renderCategories
            // draws, so only visible rows respond.
            List<ShopCategory> cats = ClientShopData.getCategories();
            int cx = catX(); int pw = catW(); int visRows = catH() / CAT_ROW_H;
            // Right-click a category to edit it
            for (int i = catScroll; i < cats.size() && i < catScroll + visRows + 1; i++) {
                int rowY = catY() + (i - catScroll) * CAT_ROW_H;
                if (mx >= cx && mx < cx + pw && my >= rowY && my < rowY + CAT_ROW_H) {
                    minecraft.setScreen(ShopEditScreen.forCategory(this, cats.get(i))); return true;
                }
            }
            // Right-click an entry to edit it
            if (!cats.isEmpty()) {
                ShopCategory cat = cats.get(Math.min(selectedCatIndex, cats.size() - 1));
                List<ShopEntry> entries = getVisibleEntries(cat.id());
                // The entry ranges repeat renderEntries' grid, using the column count derived from
                // the last drawn cellW.
                int rCols = entryCols(); 
                int rVisRows = entryH() / CELL_H;
                int rStart = entryScroll * rCols;
                int rEnd = Math.min(entries.size(), (entryScroll + rVisRows + 1) * rCols);
                for (int i = rStart; i < rEnd; i++) {
                    int col = (i - rStart) % rCols; int row = (i - rStart) / rCols;
                    int rcx = cellX(col); int rcy = cellY(row);
                    if (mx >= rcx && mx < rcx + cellW && my >= rcy && my < rcy + CELL_H) {
                        minecraft.setScreen(ShopEditScreen.forEntry(this, entries.get(i))); return true;
                    }
                }
            }
        }

        // Search button click
        {
            int bx = searchBtnX(), by = searchBtnY();
            // The same 9x9 square that renderSearchButton highlights on hover.
            if (mx >= bx && mx < bx + 9 && my >= by && my < by + 9) {
                searchActive = !searchActive;
                if (searchBox != null) {
                    searchBox.setVisible(searchActive);
                    // Opening focuses the box so typing goes to it at once; closing clears the
                    // query and returns the grid to its first row.
                    if (searchActive) {
                        searchBox.setFocused(true);
                    } else {
                        searchQuery = "";
                        searchBox.setValue("");
                        entryScroll = 0;
                    }
                }
                return true;
            }
        }

        // The mode label toggles on any mouse button, because this test comes before the
        // left-button check.
        if (!isOp || !ClientShopData.isEditMode()) {
            String modeLabel = sellMode ? Component.translatable("talvirel.mode.sell").getString()
                                        : Component.translatable("talvirel.mode.buy").getString();
            int modeLabelX = bgX() + 4;
            if (mx >= modeLabelX && mx < modeLabelX + this.font.width(modeLabel)
                    && my >= bgY() + 4 && my < bgY() + 14) {
                sellMode = !sellMode;
                return true;
            }
        }

        // Everything below handles the left button only.
        if(button!=0) return super.mouseClicked(mx,my,button);

        boolean editMode = isOp && ClientShopData.isEditMode();

        // Edit mode only: category [+] button / entry [+] button
        if (editMode) {
            List<ShopCategory> catsCheck = ClientShopData.getCategories();
            int x = catX(); int pw = catW();
            // Same formula and fit check as the [+] drawn in renderCategories.
            int addY = catY() + (catsCheck.size() - catScroll) * CAT_ROW_H + 2;
            if (addY + 10 <= catY() + catH()) {
                String lbl = "[+]"; int addX = x + (pw - font.width(lbl)) / 2;
                if (mx >= addX && mx < addX + font.width(lbl) && my >= addY && my < addY + font.lineHeight) {
                    minecraft.setScreen(new ShopEditScreen(this, ShopEditScreen.Mode.CATEGORY)); return true;
                }
            }

            // Entry [+] button (position computed from the same grid as the render)
            if (!catsCheck.isEmpty()) {
                ShopCategory catChk = catsCheck.get(Math.min(selectedCatIndex, catsCheck.size() - 1));
                List<ShopEntry> entsChk = getVisibleEntries(catChk.id());
                int pCols = entryCols(); 
                // A negative value gives a negative column and row here, which the addIdx >= 0
                // test then rejects.
                int addIdx = entsChk.size() - entryScroll * pCols;
                int addCol = addIdx % pCols; 
                int addRow = addIdx / pCols;
                int addCx = cellX(addCol); 
                int addCy = cellY(addRow);
                if (addIdx >= 0 && addCy + CELL_H <= entryY() + entryH()
                        && mx >= addCx && mx < addCx + cellW && my >= addCy && my < addCy + CELL_H) {
                    // Opens the editor to add a new entry to the selected category.
                    minecraft.setScreen(new ShopEditScreen(this, catChk.id())); return true;
                }
            }
        }

        // Category click
        List<ShopCategory> cats=ClientShopData.getCategories();
        int cx=catX(); int pw=catW(); int visRows=catH()/CAT_ROW_H;
        for(int i=catScroll;i<cats.size()&&i<catScroll+visRows+1;i++){
            int rowY=catY()+(i-catScroll)*CAT_ROW_H;
            if(mx>=cx&&mx<cx+pw&&my>=rowY&&my<rowY+CAT_ROW_H){
                // Choosing a category returns the grid to its top. In edit mode it also starts a
                // drag whose gap target is its own index, so a release without moving changes
                // nothing.
                selectedCatIndex=i; entryScroll=0;
                if(editMode){dragCatIndex=i;dragMouseY=(int)my;dropTargetIdx=i;}
                return true;
            }
        }

        // Entry click: edit mode = start a drag / otherwise = buy or sell
        if(!cats.isEmpty()){
            ShopCategory cat=cats.get(Math.min(selectedCatIndex,cats.size()-1));
            // The filtered list is used, so the index matches the cell drawn under the cursor. A drag
            // keeps indices into it; the release maps them onto the full category order.
            List<ShopEntry> entries=getVisibleEntries(cat.id());
            int eCols = entryCols();
            int eVisRows = entryH() / CELL_H;
            int startIdx = entryScroll * eCols;
            int endIdx = Math.min(entries.size(), (entryScroll + eVisRows + 1) * eCols);

            for (int i = startIdx; i < endIdx; i++) {

                int col = (i - startIdx) % eCols;

                int row = (i - startIdx) / eCols;

                int ecx = cellX(col); int ecy = cellY(row);

                if (mx >= ecx && mx < ecx + cellW && my >= ecy && my < ecy + CELL_H) {

                    // In edit mode a press only begins a drag; mouseReleased decides between a
                    // move and no change.
                    if (editMode) { dragEntIndex = i; dragEntMouseX = (int)mx; dragEntMouseY = (int)my; dropEntTarget = i; }

                    else if (sellMode) {
                        // An unsellable entry in sell mode still consumes the click but sends
                        // nothing.
                        if (entries.get(i).isSellable())
                            PacketDistributor.sendToServer(new SellItemPacket(entries.get(i).id()));
                    } else PacketDistributor.sendToServer(new BuyItemPacket(entries.get(i).id()));

                    return true;

                }

            }
        }

        return super.mouseClicked(mx,my,button);
    }

    @Override
    public boolean mouseDragged(double mx,double my,int button,double dx,double dy){
        if(button==0 && dragCatIndex>=0){
            dragMouseY=(int)my;
            List<ShopCategory> cats=ClientShopData.getCategories();
            int relY=(int)my-catY();
            // The mouse is rounded to the nearest gap between rows. For example, with catY 46 and
            // my 75, relY = 29 and (29 + 10) / 20 = 1, so the line falls between rows 0 and 1. The
            // result is clamped to 0..size.
            dropTargetIdx=Math.max(0,Math.min(cats.size(),(relY+CAT_ROW_H/2)/CAT_ROW_H+catScroll));
            return true;
        }
        if(button==0 && dragEntIndex>=0){
            dragEntMouseX=(int)mx;
            dragEntMouseY=(int)my;
            List<ShopCategory> cats=ClientShopData.getCategories();
            if(!cats.isEmpty()){
                ShopCategory cat=cats.get(Math.min(selectedCatIndex,cats.size()-1));
                int entCount=getVisibleEntries(cat.id()).size();
                int dCols=entryCols();
                // The cell under the cursor, for example with entryX 165, cellW 50 and mx 280: 115
                // / 50 = column 2; with entryY 46 and my 120: 74 / 36 = row 2; slot = (2 +
                // entryScroll) * 4 + 2 = 10.
                int relCol=((int)mx-entryX())/cellW;
                int relRow=((int)my-entryY())/CELL_H;
                int slot=(relRow+entryScroll)*dCols+relCol;
                // It may equal the entry count here; mouseReleased clamps it to the last index.
                dropEntTarget=Math.max(0,Math.min(entCount,slot));
            }
            return true;
        }
        return super.mouseDragged(mx,my,button,dx,dy);
    }

    @Override
    public boolean mouseReleased(double mx,double my,int button){
        if(button==0 && dragCatIndex>=0){
            List<ShopCategory> cats=ClientShopData.getCategories();
            int from=dragCatIndex;
            int to=dropTargetIdx;
            // Converts the gap into an insertion index after removal. For example, in [A,B,C,D,E],
            // dragging B (1) to gap 4 gives to = 3; removing B gives [A,C,D,E], and inserting at 3
            // gives [A,C,D,B,E], where the line was drawn.
            if(to>from) to--;
            to=Math.max(0,Math.min(cats.size()-1,to));
            if(from!=to){
                List<ResourceLocation> ids=new ArrayList<>();
                for(ShopCategory c:cats) ids.add(c.id());
                ids.add(to,ids.remove(from));
                // The selection follows the moved category.
                selectedCatIndex=to;
                // The full new ID order is sent to the server; no local list is reordered here.
                PacketDistributor.sendToServer(new ReorderCategoriesPacket(ids));
            }
            dragCatIndex=-1; dropTargetIdx=-1; return true;
        }
        if(button==0 && dragEntIndex>=0){
            List<ShopCategory> cats=ClientShopData.getCategories();
            if(!cats.isEmpty()){
                ShopCategory cat=cats.get(Math.min(selectedCatIndex,cats.size()-1));
                List<ShopEntry> entries=getVisibleEntries(cat.id());
                List<ShopEntry> all=ClientShopData.getEntriesForCategory(cat.id());
                int from=dragEntIndex;
                int to=dropEntTarget;
                // Unlike the category gap, the target is the cell under the cursor, so the entry
                // takes that cell's place and needs no shift.
                to=Math.max(0,Math.min(entries.size()-1,to));
                if(from!=to){
                    List<ResourceLocation> ids=new ArrayList<>();
                    for(ShopEntry e:all) ids.add(e.id());
                    // The entry takes the full-order place of the shown entry it was dropped on.
                    ids.add(all.indexOf(entries.get(to)),ids.remove(all.indexOf(entries.get(from))));
                    PacketDistributor.sendToServer(new ReorderEntriesPacket(cat.id(),ids));
                } else if(!ClientShopData.isEditMode()){
                    PacketDistributor.sendToServer(new BuyItemPacket(entries.get(from).id()));
                }
            }
            // Drag state is reset on every left release that ends an entry drag, even if no
            // category exists.
            dragEntIndex=-1; dropEntTarget=-1; return true;
        }
        return super.mouseReleased(mx,my,button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the box has focus, keys go only to it; keys it doesn't handle are not passed to
        // the screen.
        if (searchActive && searchBox != null && searchBox.isFocused()) {
            // While searching, Escape closes and clears the search instead of the screen.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                searchActive = false;
                searchBox.setVisible(false);
                searchQuery = "";
                searchBox.setValue("");
                entryScroll = 0;
                return true;
            }
            return searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (searchActive && searchBox != null && searchBox.isFocused()) {
            // Typed characters go to the search box only while it is open and focused.
            return searchBox.charTyped(c, modifiers);
        }
        return super.charTyped(c, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx,double my,double scrollX,double scrollY){
        // Wheel up (positive scrollY) gives -1 and scrolls toward the top; each notch moves one
        // category row or one grid row.
        int delta=(int)-Math.signum(scrollY);
        if(mx>=catX()&&mx<catX()+catW()) catScroll=Math.max(0,catScroll+delta);
        else if(mx>=entryX()&&mx<entryX()+entryW()) entryScroll=Math.max(0,entryScroll+delta);
        // Scroll events are consumed even outside both panels.
        return true;
    }

    /**
     * A 16x16 button in the panel's top-right corner, 2px in from the edge.
     */
    private int walletBtnX() { return bgX() + bgW() - 16 - 2; }

    private int walletBtnY() { return bgY(); }

    private boolean isWalletHovered(double mx, double my) {

        int bx = walletBtnX(); int by = walletBtnY();

        return mx >= bx && mx < bx + 16 && my >= by && my < by + 16;

    }

    /**
     * The magnifier sits 13px left of the wallet button; its hit box is 9x9.
     */
    private int searchBtnX() { return walletBtnX() - 10 - 3; }

    private int searchBtnY() { return bgY() + 6; }

    /** Draws the magnifying-glass "search" icon */
    private void renderSearchButton(GuiGraphics g, int mx, int my) {
        int bx = searchBtnX(); 
        int by = searchBtnY();
        boolean hov = mx >= bx && mx < bx + 9 && my >= by && my < by + 9;
        int col = searchActive ? 0xFFFFD700 : (hov ? 0xFFFFFFFF : 0xFFAAAAAA);
        // Circle (the magnifier's lens)
        int cx = bx + 3; int cy = by + 3;
        // An outline-only circle approximated in 4x4
        g.fill(cx - 2, cy - 3, cx + 2, cy - 2, col); // top edge
        g.fill(cx - 2, cy + 2, cx + 2, cy + 3, col); // bottom edge
        g.fill(cx - 3, cy - 2, cx - 2, cy + 2, col); // left edge
        g.fill(cx + 2, cy - 2, cx + 3, cy + 2, col); // right edge
        // Handle (diagonal to the lower right)
        g.fill(cx + 2, cy + 2, cx + 5, cy + 5, col);
    }

    private void renderWalletButton(GuiGraphics g, int mx, int my) {

        int bx = walletBtnX(); int by = walletBtnY();

        boolean hov = isWalletHovered(mx, my);
        
        // An 18x18 gold frame one pixel outside the 16x16 icon.
        if (hov) drawBorder(g, bx - 1, by - 1, 18, 18, 0xFFCCAA00);

        // Draws the 32×32 texture at half size (16×16)

        g.pose().pushPose();

        g.pose().translate(bx, by, 0);

        g.pose().scale(0.5f, 0.5f, 1f);

        // Draws the whole 32x32 texture, which the 0.5 scale shrinks to 16x16.
        g.blit(WALLET_TEXTURE, 0, 0, 0f, 0f, 32, 32, 32, 32);

        g.pose().popPose();

    }

    private void drawBorder(GuiGraphics g,int x,int y,int w,int h,int color){
        // Four 1px fills lying inside the given rectangle, so the border takes no room outside w
        // by h.
        g.fill(x,y,x+w,y+1,color);g.fill(x,y+h-1,x+w,y+h,color);g.fill(x,y,x+1,y+h,color);g.fill(x+w-1,y,x+w,y+h,color);
    }

    /**
     * Plain 24-bit RGB values with no alpha byte, built by rgb().
     */
    private static final int COLOR_COPPER_COIN    = rgb(255, 127, 80);   // Coral
    private static final int COLOR_IRON_COIN      = rgb(255, 250, 205);  // Lemon Chiffon
    private static final int COLOR_GOLD_COIN      = rgb(255, 255, 0);    // Yellow
    private static final int COLOR_DIAMOND_COIN   = rgb(64, 224, 208);   // Turquoise
    private static final int COLOR_NETHERITE_COIN = rgb(105, 105, 105);  // DimGray

    private static int rgb(int r, int g, int b) {
        // For example, rgb(255, 127, 80) packs to 0xFF7F50.
        return (r << 16) | (g << 8) | b;
    }

    private static int currencyColor(Currency currency) {
        // The switch expression has no default, so adding a Currency constant without a case here
        // fails to compile.
        return switch (currency) {
            case COPPER_COIN    -> COLOR_COPPER_COIN;
            case IRON_COIN      -> COLOR_IRON_COIN;
            case GOLD_COIN      -> COLOR_GOLD_COIN;
            case DIAMOND_COIN   -> COLOR_DIAMOND_COIN;
            case NETHERITE_COIN -> COLOR_NETHERITE_COIN;
        };
    }
}
