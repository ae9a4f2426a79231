/*
 * A client-side form screen that creates, edits or deletes a shop category or shop entry and sends
 * the result to the server as a packet. Every form value lives in a saved* field that widget
 * responders or picker callbacks update, so init() can rebuild the widgets at any time and refill
 * them from that state. The factory methods forCategory and forEntry prefill that state from
 * existing data, while the public constructors start with defaults. onSave validates the state and
 * sends an update packet when an edit id is set, or a create packet otherwise, then returns to the
 * parent screen. onDelete sends a delete packet. render draws labels and item frames on rows that
 * line up with init's 24-pixel row step.
 */
package com.talvirel.client.gui;

import com.talvirel.client.ClientShopData;
import com.talvirel.currency.Currency;
import com.talvirel.network.CreateCategoryPacket;
import com.talvirel.network.CreateEntryPacket;
import com.talvirel.network.DeleteCategoryPacket;
import com.talvirel.network.DeleteEntryPacket;
import com.talvirel.network.UpdateCategoryPacket;
import com.talvirel.network.UpdateEntryPacket;
import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shop edit screen, with two modes:
 * - CATEGORY: edits a category (name + icon)
 * - ENTRY:    edits a shop entry (item, display name, amount, price, currency, buy-back, required quest)
 *
 * Supports create mode (editXxxId == null) and edit mode (editXxxId non-null).
 */
public class ShopEditScreen extends Screen {

    /**
     * Mode decides which form rows init() builds and which labels render() draws, and it is fixed
     * for the life of the screen.
     */
    public enum Mode { CATEGORY, ENTRY }

    /**
     * The screen that Cancel, Delete and a successful save return to.
     */
    private final Screen parent;
    private final Mode   mode;

    // Non-null in edit mode
    private final ResourceLocation editCatId;
    /**
     * The constructors set at most one of editCatId and editEntId, and onDelete checks editCatId
     * first to decide which delete packet to send.
     */
    private final ResourceLocation editEntId;
    // The category a new entry is fixed to
    private final ResourceLocation fixedCatId;

    // ── Form state (independent of widget references, restored after a rebuild) ──
    // CATEGORY
    private String       savedCatDisplay = "";
    /**
     * EMPTY means no icon has been chosen, and onSave rejects that state.
     */
    private ItemStack    savedCatIcon    = ItemStack.EMPTY;
    // ENTRY
    private ItemStack    savedEntItem      = ItemStack.EMPTY;
    private String       savedEntName      = "";
    /**
     * Numeric fields are kept as raw text and parsed only in onSave, so invalid text survives a
     * rebuild and is only reported when the user saves.
     */
    private String       savedEntAmount    = "1";
    private String       savedEntCost      = "1";
    private Currency     savedEntCurrency  = Currency.COPPER_COIN;
    /**
     * Only forEntry sets this. A new entry built with the Mode constructor has neither this nor
     * fixedCatId, so onSave stops with the no-categories error.
     */
    private ResourceLocation savedEntCatId = null;
    /**
     * Besides the value that is sent, this flag sets whether the sell-price box is editable and
     * whether its label is greyed.
     */
    private boolean      savedSellable     = false;
    private String       savedSellPrice    = "1";
    /**
     * Holds the quest id, and empty means no requirement. The title is only filled by the quest
     * picker callback, so an entry opened through forEntry labels its button with the id alone.
     */
    private String       savedRequiredQuest      = "";
    private String       savedRequiredQuestTitle = "";

    // ── Widgets ────────────────────────────────────────────────────────────────
    private EditBox    catDisplayBox;
    private EditBox    entNameBox;
    private EditBox    entAmountBox;
    private EditBox    entCostBox;
    private EditBox    entSellPriceBox;
    private CycleButton<Currency> entCurrencyBtn;

    /**
     * Drawn above the buttons when it is non-empty, and cleared at the start of every save
     * attempt.
     */
    private String errorMsg = "";

    // ── Layout constants ───────────────────────────────────────────────────────
    private static final int W        = 280;
    private static final int H        = 252;
    private static final int FW       = 168;
    private static final int FH       = 18;   // EditBox / widget height
    private static final int LBL      = 0xFFCCCCCC;

    // ── Constructors ─────────────────────────────────────────────────────────

    /** Creates a new category or entry */
    public ShopEditScreen(Screen parent, Mode mode) {
        // These public constructors always use the create-mode title keys, because no edit id is
        // set.
        super(Component.translatable(mode == Mode.CATEGORY
                ? "talvirel.edit.title.category" : "talvirel.edit.title.entry"));
        this.parent    = parent;
        this.mode      = mode;
        this.editCatId = null;
        this.editEntId = null;
        this.fixedCatId = null;
    }

    /** Creates a new entry (fixed to one category) */
    public ShopEditScreen(Screen parent, ResourceLocation categoryId) {
        super(Component.translatable("talvirel.edit.title.entry"));
        this.parent    = parent;
        this.mode      = Mode.ENTRY;
        this.editCatId = null;
        this.editEntId = null;
        // fixedCatId takes priority over savedEntCatId when onSave picks the target category.
        this.fixedCatId = categoryId;
    }

    private ShopEditScreen(Screen parent, Mode mode,
                           ResourceLocation editCatId, ResourceLocation editEntId) {
        // The title switches to the ".edit" key when the edit id for the current mode is non-null.
        super(Component.translatable(mode == Mode.CATEGORY
                ? (editCatId != null ? "talvirel.edit.title.category.edit"
                                     : "talvirel.edit.title.category")
                : (editEntId != null ? "talvirel.edit.title.entry.edit"
                                     : "talvirel.edit.title.entry")));
        this.parent    = parent;
        this.mode      = mode;
        this.editCatId = editCatId;
        this.editEntId = editEntId;
        this.fixedCatId = null;
    }

    /** Edits an existing category */
    public static ShopEditScreen forCategory(Screen parent, ShopCategory cat) {
        ShopEditScreen s = new ShopEditScreen(parent, Mode.CATEGORY, cat.id(), null);
        s.savedCatDisplay = cat.display();
        // Builds a one-item stack from the item that the registry returns for the stored icon id.
        s.savedCatIcon    = new ItemStack(BuiltInRegistries.ITEM.get(cat.icon()));
        return s;
    }

    /** Edits an existing entry (savedEntCatId is read from the entry) */
    public static ShopEditScreen forEntry(Screen parent, ShopEntry entry) {
        ShopEditScreen s = new ShopEditScreen(parent, Mode.ENTRY, null, entry.id());
        // Needs a loaded client level, whose registry access is used to rebuild the stack together
        // with its data.
        s.savedEntItem          = entry.createStack(Minecraft.getInstance().level.registryAccess());
        s.savedEntName          = entry.displayName() != null ? entry.displayName() : "";
        s.savedEntAmount        = String.valueOf(entry.amount());
        s.savedEntCost          = String.valueOf(entry.cost());
        s.savedEntCurrency      = entry.currency();
        s.savedSellable         = entry.isSellable();
        // A non-sellable entry starts with "1" in the price box, so switching the toggle on gives
        // a usable default.
        s.savedSellPrice        = entry.isSellable() ? String.valueOf(entry.sellPrice()) : "1";
        s.savedRequiredQuest    = entry.requiredQuest() != null ? entry.requiredQuest() : "";
        // Keeps the category of the existing entry, so a save sends it back to the same category.
        s.savedEntCatId         = entry.category();
        return s;
    }

    // ── Init ─────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // Centres the panel. For example, a width of 480 gives cx = (480 - 280) / 2 = 100, so the
        // fields start at x = 180.
        int cx = (width - W) / 2;
        int cy = (height - H) / 2;

        int fieldX = cx + 80;
        // The first row sits 26px below the panel top, and each row advances by 24px: an 18px
        // widget plus a 6px gap.
        int y      = cy + 26;

        if (mode == Mode.CATEGORY) {
            catDisplayBox = addField(fieldX, y, Component.translatable("talvirel.edit.field.name"));
            catDisplayBox.setValue(savedCatDisplay);
            // The responder mirrors every edit into saved state, so a rebuild keeps the text the
            // user typed.
            catDisplayBox.setResponder(s -> savedCatDisplay = s);
            y += 24;
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.pick_icon"),
                    b -> openPicker(true))
                    .bounds(fieldX, y, FW, FH).build());

        } else {
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.pick_item"),
                    b -> openPicker(false))
                    .bounds(fieldX, y, FW - 52, FH).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.from_hand"),
                    b -> takeFromHand())
                    .bounds(fieldX + FW - 50, y, 50, FH).build());
            y += 24;

            entNameBox = addField(fieldX, y, Component.translatable("talvirel.edit.field.display_name"));
            entNameBox.setValue(savedEntName);
            entNameBox.setResponder(s -> savedEntName = s);
            y += 24;

            entAmountBox = addField(fieldX, y, Component.translatable("talvirel.edit.field.amount"));
            entAmountBox.setValue(savedEntAmount);
            entAmountBox.setResponder(s -> savedEntAmount = s);
            y += 24;

            entCostBox = addField(fieldX, y, Component.translatable("talvirel.edit.field.cost"));
            entCostBox.setValue(savedEntCost);
            entCostBox.setResponder(s -> savedEntCost = s);
            y += 24;

            // Cycles through every Currency value, starting at the saved one, and writes each
            // change back to savedEntCurrency.
            entCurrencyBtn = addRenderableWidget(CycleButton.builder(
                            (Currency c) -> Component.literal(c.getDisplayName()))
                    .withValues(Currency.values())
                    .withInitialValue(savedEntCurrency)
                    .create(fieldX, y, FW, FH, Component.translatable("talvirel.edit.currency"),
                            (btn, val) -> savedEntCurrency = val));
            y += 24;

            // Sellable toggle
            addRenderableWidget(CycleButton.builder(
                            (Boolean v) -> Component.translatable(v
                                    ? "talvirel.edit.sellable.yes" : "talvirel.edit.sellable.no"))
                    .withValues(false, true)
                    .withInitialValue(savedSellable)
                    .create(fieldX, y, FW, FH, Component.translatable("talvirel.edit.sellable"),
                            (btn, val) -> {
                                savedSellable = val;
                                // The sell-price box is created below this button, so the guard
                                // covers the case where that field is still null.
                                if (entSellPriceBox != null)
                                    entSellPriceBox.setEditable(val);
                            }));
            y += 24;

            // Sell price
            entSellPriceBox = addField(fieldX, y, Component.translatable("talvirel.edit.field.sell_price"));
            entSellPriceBox.setValue(savedSellPrice);
            entSellPriceBox.setResponder(s -> savedSellPrice = s);
            // The box's editable state follows savedSellable, so a rebuild keeps it locked or
            // unlocked to match the toggle.
            entSellPriceBox.setEditable(savedSellable);
            y += 24;

            // Required quest (chosen in QuestPickerScreen)
            addRenderableWidget(Button.builder(
                    getQuestButtonLabel(),
                    b -> minecraft.setScreen(new QuestPickerScreen(this, savedRequiredQuest, qi -> {
                        savedRequiredQuest      = qi.hexId();
                        savedRequiredQuestTitle = qi.title();
                        minecraft.setScreen(this);
                    })))
                    .bounds(fieldX, y, FW, FH).build());
            y += 24;
        }

        // Button area
        int btnY = cy + H - 26;
        // Create mode shows Save and Cancel. Edit mode shows three 80px buttons with 6px gaps,
        // spanning -126..-46, -40..40 and 46..126 around the centre, with Delete in the middle.
        if (editCatId == null && editEntId == null) {
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.save"), b -> onSave())
                    .bounds(cx + W / 2 - 84, btnY, 80, 20).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.cancel"), b -> minecraft.setScreen(parent))
                    .bounds(cx + W / 2 + 4, btnY, 80, 20).build());
        } else {
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.save"), b -> onSave())
                    .bounds(cx + W / 2 - 126, btnY, 80, 20).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.delete"), b -> onDelete())
                    .bounds(cx + W / 2 - 40, btnY, 80, 20).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("talvirel.edit.cancel"), b -> minecraft.setScreen(parent))
                    .bounds(cx + W / 2 + 46, btnY, 80, 20).build());
        }
    }

    /**
     * Returns the default key when no quest is set, the id alone when the title is blank, and
     * "title [id]" otherwise.
     */
    private Component getQuestButtonLabel() {
        if (savedRequiredQuest == null || savedRequiredQuest.isBlank()) {
            return Component.translatable("talvirel.edit.field.required_quest");
        }
        String label = (savedRequiredQuestTitle == null || savedRequiredQuestTitle.isBlank())
                ? savedRequiredQuest
                : savedRequiredQuestTitle + " [" + savedRequiredQuest + "]";
        return Component.literal(label);
    }

    /**
     * The hint is used both as the box's message and as the placeholder text shown while the box
     * is empty.
     */
    private EditBox addField(int x, int y, Component hint) {
        EditBox box = new EditBox(font, x, y, FW, FH, hint);
        box.setHint(hint);
        addRenderableWidget(box);
        return box;
    }

    // ── Actions ──────────────────────────────────────────────────────────────

    private void takeFromHand() {
        // Does nothing if there is no local player or the main hand is empty.
        if (minecraft.player == null) return;
        ItemStack held = minecraft.player.getMainHandItem();
        if (!held.isEmpty()) {
            // Copies the held stack with a count of 1 and keeps its data. The amount field sets
            // the quantity separately.
            savedEntItem = held.copyWithCount(1);
            // Reruns init, so every box is refilled from the saved fields.
            rebuildWidgets(); // rebuild the widgets
        }
    }

    private void openPicker(boolean isIcon) {
        // The picker opens on the current selection. Its callback only writes saved state, because
        // render reads savedCatIcon and savedEntItem directly.
        ItemStack current = isIcon ? savedCatIcon : savedEntItem;
        minecraft.setScreen(new ItemPickerScreen(this, current, stack -> {
            if (isIcon) savedCatIcon  = stack;
            else        savedEntItem  = stack;
        }));
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        renderBackground(g, mx, my, tick);

        int cx = (width - W) / 2;
        int cy = (height - H) / 2;

        // Panel background
        g.fill(cx, cy, cx + W, cy + H, 0xFF1A1A2E);
        g.fill(cx, cy, cx + W, cy + 18, 0xFF2D2D3F);
        drawBorder(g, cx, cy, W, H, 0xFF534E8F);
        g.drawCenteredString(font, title, cx + W / 2, cy + 5, 0xFFFFD700);

        int lx       = cx + 8;
        // Labels start at cy+29, 3px below the field top at cy+26, and step by 24px just as init
        // does.
        int y        = cy + 29;
        int fieldX   = cx + 80;
        int frameSize = 20;
        // The item preview frame sits 4px to the right of the field column.
        int frameX   = fieldX + FW + 4;

        if (mode == Mode.CATEGORY) {
            g.drawString(font, Component.translatable("talvirel.edit.label.name").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.icon").getString(), lx, y, LBL, false);
            // Because (18 - 20) / 2 = -1, frameY is y - 4 = cy + 25. That is 1px above the field
            // top, so the 20px frame is centred on the 18px field.
            int frameY = y + (FH - frameSize) / 2 - 3;
            drawBorder(g, frameX, frameY, frameSize, frameSize, 0xFF534E8F);
            if (!savedCatIcon.isEmpty())
                g.renderItem(savedCatIcon, frameX + 2, frameY + 2);

        } else {
            g.drawString(font, Component.translatable("talvirel.edit.label.item").getString(), lx, y, LBL, false);
            int frameY = y + (FH - frameSize) / 2 - 3;
            drawBorder(g, frameX, frameY, frameSize, frameSize, 0xFF534E8F);
            if (!savedEntItem.isEmpty())
                g.renderItem(savedEntItem, frameX + 2, frameY + 2);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.display_name").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.amount").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.cost").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.currency").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.sellable").getString(), lx, y, LBL, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.sell_price").getString(), lx, y,
                    savedSellable ? LBL : 0xFF666666, false);
            y += 24;
            g.drawString(font, Component.translatable("talvirel.edit.label.required_quest").getString(), lx, y, LBL, false);
        }

        if (!errorMsg.isEmpty())
            g.drawCenteredString(font, errorMsg, cx + W / 2, cy + H - 44, 0xFFFF5555);

        // Called last so that the widgets draw on top of the panel.
        super.render(g, mx, my, tick);
    }

    /**
     * Replaces the default background with a translucent black overlay over the whole screen.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float tick) {
        g.fill(0, 0, width, height, 0x88000000);
    }
    @Override public boolean isPauseScreen() { return false; }

    // ── Delete & save ────────────────────────────────────────────────────────

    private void onDelete() {
        // Sends the packet and returns to the parent straight away, without waiting for any reply
        // from the server.
        if (editCatId != null)
            PacketDistributor.sendToServer(new DeleteCategoryPacket(editCatId));
        else if (editEntId != null)
            PacketDistributor.sendToServer(new DeleteEntryPacket(editEntId));
        minecraft.setScreen(parent);
    }

    private void onSave() {
        errorMsg = "";
        try {
            if (mode == Mode.CATEGORY) {
                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected.
                String display = savedCatDisplay.trim();
                if (display.isEmpty()) {
                    errorMsg = Component.translatable("talvirel.edit.error.fill_name").getString();
                    return;
                }
                if (savedCatIcon.isEmpty()) {
                    errorMsg = Component.translatable("talvirel.edit.error.pick_icon").getString();
                    return;
                }
                ResourceLocation icon = BuiltInRegistries.ITEM
                        .getKey(savedCatIcon.getItem());
                if (editCatId != null) {
                    PacketDistributor.sendToServer(
                            new UpdateCategoryPacket(editCatId, display, icon));
                } else {
                    // A new category id comes from its icon. For example, minecraft:diamond gives
                    // "diamond", and mymod:tools/axe gives "mymod_tools_axe".
                    String id = icon.getNamespace().equals("minecraft")
                            ? icon.getPath()
                            : icon.getNamespace() + "_" + icon.getPath().replace('/', '_');
                    // The new category's order is the number of categories the client knows, which
                    // places it after them.
                    int order = ClientShopData.getCategories().size();
                    PacketDistributor.sendToServer(
                            new CreateCategoryPacket(id, display, icon, order));
                }

            } else {
                if (savedEntItem.isEmpty()) {
                    errorMsg = Component.translatable("talvirel.edit.error.pick_item").getString();
                    return;
                }
                // Any parse failure jumps to the catch, which sets the invalid-number error and
                // leaves the screen open. Amount and cost are not range-checked here.
                int      amount   = Integer.parseInt(savedEntAmount.trim());
                int      cost     = Integer.parseInt(savedEntCost.trim());
                // The currency is read from the cycle button when it exists, and falls back to
                // copper otherwise.
                Currency currency = entCurrencyBtn != null ? entCurrencyBtn.getValue() : Currency.COPPER_COIN;

                ResourceLocation catId = fixedCatId != null ? fixedCatId : savedEntCatId;
                if (catId == null) {
                    errorMsg = Component.translatable("talvirel.edit.error.no_categories").getString();
                    return;
                }

                ResourceLocation itemId = BuiltInRegistries.ITEM
                        .getKey(savedEntItem.getItem());
                String name = savedEntName.trim();

                // The sell price stays 0 unless the entry is sellable. A parsed negative price,
                // for example "-5", is clamped to 0.
                int sellPrice = 0;
                if (savedSellable) {
                    sellPrice = Integer.parseInt(savedSellPrice.trim());
                    if (sellPrice < 0) sellPrice = 0;
                }

                // The item's data is serialized to text with the level's registry access and sent
                // along with the item id.
                String itemNbt = ShopEntry.serializeStackNbt(savedEntItem,
                        minecraft.level.registryAccess());
                // A blank quest field is sent as an empty string.
                String requiredQuestId = savedRequiredQuest.trim();
                if (editEntId != null) {
                    PacketDistributor.sendToServer(
                            new UpdateEntryPacket(editEntId, itemId, amount, cost, currency, catId, name,
                                    sellPrice, itemNbt, requiredQuestId));
                } else {
                    PacketDistributor.sendToServer(
                            new CreateEntryPacket(itemId, amount, cost, currency, catId, name,
                                    sellPrice, itemNbt, requiredQuestId));
                }
            }
            // Reached only after a packet has been sent. Failed validation returns earlier and
            // keeps the form open with its error.
            minecraft.setScreen(parent);
        } catch (NumberFormatException e) {
            errorMsg = Component.translatable("talvirel.edit.error.invalid_number").getString();
        }
    }

    /**
     * Draws a 1px outline inside the rectangle: the top, bottom, left and right edges in that
     * order.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x,         y,         x + w, y + 1,     c);
        g.fill(x,         y + h - 1, x + w, y + h,     c);
        g.fill(x,         y,         x + 1, y + h,     c);
        g.fill(x + w - 1, y,         x + w, y + h,     c);
    }
}
