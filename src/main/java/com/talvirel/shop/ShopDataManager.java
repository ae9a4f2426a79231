/*
 * Keeps the server's shop catalogue in one shared instance. On each resource reload, prepare reads
 * categories and entries from data packs, and apply swaps them in and re-reads
 * config/talvirel/custom_shop.json. That file holds custom categories and entries, hidden
 * data-pack ids and display orders. Each mutation method changes memory, rewrites the whole file,
 * then sends every online player a packet with the categories and the entries that player may see.
 * The listing methods build fresh merged lists on every call: they drop suppressed data-pack items
 * and sort by the saved orders.
 */
package com.talvirel.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvirel.TalviRel;
import com.talvirel.compat.FTBQuestsCompat;
import com.talvirel.currency.Currency;
import com.talvirel.network.ShopDataSyncPacket;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The type argument is the snapshot handed from prepare to apply.
 */
public class ShopDataManager extends SimplePreparableReloadListener<ShopDataManager.LoadedData> {

    /**
     * The constructor is private, so every caller reaches this one object and its state.
     */
    private static final ShopDataManager INSTANCE = new ShopDataManager();

    /**
     * Plain Gson parses, and the pretty printer writes the config files so they stay readable when
     * edited by hand.
     */
    private static final Gson GSON = new Gson();
    private static final Gson GSON_PRETTY = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Folders scanned in every namespace. The strip helpers cut their length plus one for the
     * slash from resource paths.
     */
    private static final String CATEGORIES_DIR = "talvirel/categories";
    private static final String ENTRIES_DIR    = "talvirel/entries";

    /**
     * custom_shop.json holds every edit. default_shop.json is only a template: it is copied over
     * when the first file is missing and is written only by saveDefault.
     */
    private static final Path CONFIG_FILE =
            FMLPaths.CONFIGDIR.get().resolve("talvirel").resolve("custom_shop.json");
    private static final Path DEFAULT_FILE =
            FMLPaths.CONFIGDIR.get().resolve("talvirel").resolve("default_shop.json");

    // Immutable lists loaded from data packs
    private List<ShopCategory> dpCategories = List.of();
    /**
     * Replaced wholesale in apply and never changed in place. Data-pack entry ids are what the
     * suppressed sets and order lists refer to.
     */
    private List<ShopEntry>    dpEntries    = List.of();

    // Custom data (saved to the JSON file)
    private final List<ShopCategory> customCategories = new ArrayList<>();
    /**
     * Changed by the add, update and delete methods. Each change is followed by a full rewrite of
     * custom_shop.json.
     */
    private final List<ShopEntry>    customEntries    = new ArrayList<>();

    // Hidden data-pack ids (treated as deleted)
    private final Set<ResourceLocation> suppressedCategories = new HashSet<>();
    /**
     * Only data-pack ids go here, because custom items are removed outright. A suppressed category
     * also hides its data-pack entries in getEntries, but not custom entries filed under it.
     * Nothing in this class takes an id back out, short of editing the file and reloading.
     */
    private final Set<ResourceLocation> suppressedEntries    = new HashSet<>();

    // Display order of category ids
    private final List<ResourceLocation> categoryOrder = new ArrayList<>();
    // Display order of entry ids (per category id)
    private final Map<ResourceLocation, List<ResourceLocation>> entryOrders = new HashMap<>();
    // The millis of the last custom entry ID, kept so that two adds in one millisecond differ
    private long lastEntryMillis;

    private ShopDataManager() {}

    public static ShopDataManager getInstance() { return INSTANCE; }

    // ========== listing ==========

    public List<ShopCategory> getCategories() {
        // Visible data-pack categories come first, then custom ones, and the merged list is then
        // sorted.
        List<ShopCategory> all = new ArrayList<>();
        dpCategories.stream()
                .filter(c -> !suppressedCategories.contains(c.id()))
                .forEach(all::add);
        all.addAll(customCategories);
        // A saved order replaces the order field entirely. Ids missing from it get key 9999 and,
        // because List.sort is stable, keep their merged order after the listed ones. For example,
        // order [b, a] over categories a, b, c gives b, a, c.
        if (!categoryOrder.isEmpty()) {
            all.sort(Comparator.comparingInt(c -> {
                int idx = categoryOrder.indexOf(c.id());
                return idx < 0 ? 9999 : idx;
            }));
        } else {
            // With no saved order the order field decides, and ties keep data-pack categories
            // ahead of custom ones.
            all.sort(Comparator.comparingInt(ShopCategory::order));
        }
        return Collections.unmodifiableList(all);
    }

    public List<ShopEntry> getEntries() {
        // A data-pack entry is hidden when its own id or its category is suppressed. Custom
        // entries are added unfiltered, even under a suppressed category.
        List<ShopEntry> all = new ArrayList<>();
        dpEntries.stream()
                .filter(e -> !suppressedEntries.contains(e.id()) && !suppressedCategories.contains(e.category()))
                .forEach(all::add);
        all.addAll(customEntries);
        return Collections.unmodifiableList(all);
    }

    public List<ShopEntry> getEntriesForCategory(ResourceLocation categoryId) {
        // Copied into an ArrayList because toList() is unmodifiable and the sort below changes the
        // list.
        List<ShopEntry> list = new ArrayList<>(
                getEntries().stream().filter(e -> e.category().equals(categoryId)).toList());
        List<ResourceLocation> order = entryOrders.get(categoryId);
        // Without a saved order, entries keep the getEntries order: data-pack entries, then custom
        // ones in the order they were added. Ids missing from the order get 9999 and go last.
        if (order != null && !order.isEmpty()) {
            list.sort(Comparator.comparingInt(e -> {
                int idx = order.indexOf(e.id());
                return idx < 0 ? 9999 : idx;
            }));
        }
        return Collections.unmodifiableList(list);
    }

    // ========== mutation ==========

    public void reorderEntries(ResourceLocation categoryId, List<ResourceLocation> orderedIds,
                               MinecraftServer srv) {
        // The list is copied so later changes to the caller's list don't leak in. Ids are not
        // checked; unknown ones simply never match.
        entryOrders.put(categoryId, new ArrayList<>(orderedIds));
        saveCustomData();
        syncToAll(srv);
    }

    public void addCustomCategory(ResourceLocation id, String display,
                                   ResourceLocation icon, int order, MinecraftServer srv) {
        // Remove any with the same id, then add (when editing)
        customCategories.removeIf(c -> c.id().equals(id));
        // Removing first means editing a custom category replaces it rather than duplicating it.
        // The new copy goes to the end of the custom list, and a category not in categoryOrder
        // gets key 9999.
        customCategories.add(new ShopCategory(id, display, icon, order));
        saveCustomData();
        syncToAll(srv);
    }

    public void addCustomEntry(ResourceLocation itemId, int amount, int cost,
                               Currency currency, ResourceLocation categoryId,
                               String displayName, int sellPrice, String nbtTag,
                               String requiredQuest, MinecraftServer srv) {
        // The item namespace is dropped. For example, minecraft:diamond at millis 1234 becomes
        // talvirel:custom/diamond_1234. A second add in the same millisecond takes 1235.
        lastEntryMillis = Math.max(lastEntryMillis + 1, System.currentTimeMillis());
        ResourceLocation entryId = ResourceLocation.fromNamespaceAndPath(
                "talvirel", "custom/" + itemId.getPath() + "_" + lastEntryMillis);
        // Appended at the end. Where the category already has an order list, the new id is not in
        // it and sorts last. lastEntryMillis is not saved, so after a restart it starts again from
        // the clock.
        customEntries.add(new ShopEntry(entryId, itemId, amount, cost, currency,
                categoryId, displayName, sellPrice, nbtTag, requiredQuest));
        saveCustomData();
        syncToAll(srv);
    }

    public void deleteCustomCategory(ResourceLocation id, MinecraftServer srv) {
        // Data-pack lists can't be edited, so a data-pack category is hidden by id, which also
        // hides its data-pack entries. Its entry order and any custom entries filed under it stay
        // stored.
        boolean wasDp = dpCategories.stream().anyMatch(c -> c.id().equals(id));
        if (wasDp) {
            suppressedCategories.add(id);
        } else {
            // Deleting a custom category cascades to its custom entries, its entry order list and
            // its slot in categoryOrder.
            customCategories.removeIf(c -> c.id().equals(id));
            customEntries.removeIf(e -> e.category().equals(id));
            entryOrders.remove(id);
            categoryOrder.remove(id);
        }
        saveCustomData();
        syncToAll(srv);
    }

    public void deleteCustomEntry(ResourceLocation id, MinecraftServer srv) {
        // A data-pack entry is only hidden, so its id stays in any order list.
        boolean wasDp = dpEntries.stream().anyMatch(e -> e.id().equals(id));
        if (wasDp) {
            suppressedEntries.add(id);
        } else {
            customEntries.removeIf(e -> e.id().equals(id));
            // A custom entry is gone for good, so its id is also stripped from every order list
            // and is not written back to the file.
            entryOrders.values().forEach(list -> list.remove(id));
        }
        saveCustomData();
        syncToAll(srv);
    }

    public void updateCustomCategory(ResourceLocation id, String display,
                                     ResourceLocation icon, MinecraftServer srv) {
        // Only custom categories are searched. A data-pack id or an unknown id is ignored, with no
        // save and no sync. The old order field is kept because this call carries none.
        for (int i = 0; i < customCategories.size(); i++) {
            if (customCategories.get(i).id().equals(id)) {
                ShopCategory old = customCategories.get(i);
                customCategories.set(i, new ShopCategory(id, display, icon, old.order()));
                saveCustomData();
                syncToAll(srv);
                return;
            }
        }
    }

    public void updateCustomEntry(ResourceLocation entryId, ResourceLocation itemId,
                                  int amount, int cost, Currency currency,
                                  ResourceLocation categoryId, String displayName,
                                  int sellPrice, String nbtTag, String requiredQuest,
                                  MinecraftServer srv) {
        // The entry is replaced in place, so it keeps its id and list position. Moving it to
        // another category leaves its id in the old category's order list. An unknown id does
        // nothing.
        for (int i = 0; i < customEntries.size(); i++) {
            if (customEntries.get(i).id().equals(entryId)) {
                customEntries.set(i, new ShopEntry(entryId, itemId, amount, cost, currency,
                        categoryId, displayName, sellPrice, nbtTag, requiredQuest));
                saveCustomData();
                syncToAll(srv);
                return;
            }
        }
    }

    public void reorderCategories(List<ResourceLocation> orderedIds, MinecraftServer srv) {
        // Categories left out of the new list sort after the listed ones. An empty list makes
        // getCategories fall back to the order field.
        categoryOrder.clear();
        categoryOrder.addAll(orderedIds);
        saveCustomData();
        syncToAll(srv);
    }

    public List<ShopEntry> getVisibleEntries(ServerPlayer player) {
        // An entry with no quest requirement always shows; otherwise it shows only when
        // FTBQuestsCompat reports the quest completed for this player. The order matches
        // getEntries.
        return getEntries().stream()
                .filter(e -> !e.hasQuestRequirement()
                          || FTBQuestsCompat.isQuestCompleted(player, e.requiredQuest()))
                .toList();
    }

    /**
     * With no server there is nobody to send to, though the caller has already saved. Each player
     * gets an individual packet because quest visibility differs. Entries are grouped in category
     * display order, and entries whose category is not listed are dropped. Within a category the
     * order follows entryOrders, through getEntriesForCategory.
     */
    private void syncToAll(MinecraftServer srv) {
        if (srv == null) return;
        // Categories are computed once and shared by every packet; entries are rebuilt per player.
        // Every category is sent, even if none of its entries are visible to that player.
        List<ShopCategory> cats = getCategories();
        srv.getPlayerList().getPlayers().forEach(p -> {
            List<ShopEntry> visible = getVisibleEntries(p);
            List<ShopEntry> sorted  = new ArrayList<>();
            for (ShopCategory cat : cats) {
                getEntriesForCategory(cat.id()).stream().filter(visible::contains).forEach(sorted::add);
            }
            PacketDistributor.sendToPlayer(p, new ShopDataSyncPacket(cats, sorted));
        });
    }

    /**
     * Builds the same payload as syncToAll for one player, and saves nothing first.
     */
    public void syncToPlayer(ServerPlayer player) {
        List<ShopCategory> cats = getCategories();
        List<ShopEntry> visible = getVisibleEntries(player);
        List<ShopEntry> sorted  = new ArrayList<>();
        for (ShopCategory cat : cats) {
            getEntriesForCategory(cat.id()).stream().filter(visible::contains).forEach(sorted::add);
        }
        PacketDistributor.sendToPlayer(player, new ShopDataSyncPacket(cats, sorted));
    }

    // ========== persistence ==========

    // ── default_shop.json handling ───────────────────────

    /** Saves the current custom data as default_shop.json */
    public void saveDefault() {
        // Writes the full current state, including orders and suppressions, not just the custom
        // lists. It takes effect only where custom_shop.json does not yet exist.
        saveToFile(DEFAULT_FILE);
    }

    /** If custom_shop.json does not exist, copies default_shop.json to it */
    private void applyDefaultIfNeeded() {
        if (Files.exists(CONFIG_FILE)) return; // existing data: nothing to do
        if (!Files.exists(DEFAULT_FILE)) return; // no default either: nothing to do
        try {
            // The folder may not exist on a first run. Files.copy without REPLACE_EXISTING throws
            // if the target appears meanwhile, and the catch below logs that.
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.copy(DEFAULT_FILE, CONFIG_FILE);
            TalviRel.LOGGER.info("TalviRel: applied default_shop.json");
        } catch (Exception ex) {
            TalviRel.LOGGER.error("TalviRel: failed to apply default_shop.json: {}", ex.getMessage());
        }
    }

    // Normal save (to custom_shop.json)
    private void saveCustomData() {
        saveToFile(CONFIG_FILE);
    }

    // Shared save logic
    private void saveToFile(Path path) {
        try {
            // The whole document is built in memory and then written in one pass. On an IO error
            // only a log line results and memory stays as it is, so the next successful save
            // writes everything again.
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();

            // Key names here must match the ones loadCustomData reads.
            JsonArray orderArr = new JsonArray();
            categoryOrder.forEach(id -> orderArr.add(id.toString()));
            root.add("category_order", orderArr);

            JsonArray cats = new JsonArray();
            for (ShopCategory c : customCategories) {
                JsonObject o = new JsonObject();
                o.addProperty("id",      c.id().toString());
                o.addProperty("display", c.display());
                o.addProperty("icon",    c.icon().toString());
                o.addProperty("order",   c.order());
                cats.add(o);
            }
            root.add("categories", cats);

            JsonArray ents = new JsonArray();
            for (ShopEntry e : customEntries) {
                JsonObject o = new JsonObject();
                o.addProperty("id",       e.id().toString());
                o.addProperty("item",     e.itemId().toString());
                o.addProperty("amount",   e.amount());
                o.addProperty("cost",     e.cost());
                // Stored by currency id. On load, an id that Currency.byId doesn't know skips the
                // entry.
                o.addProperty("currency", e.currency().getId());
                o.addProperty("category", e.category().toString());
                // Optional fields are left out when blank, empty or not positive, and load reads
                // absent fields back as an empty string or 0. A sell price of -5, for example, is
                // written as absent and comes back as 0.
                if (e.displayName() != null && !e.displayName().isBlank())
                    o.addProperty("name", e.displayName());
                if (e.sellPrice() > 0) o.addProperty("sell_price", e.sellPrice());
                if (e.nbtTag() != null && !e.nbtTag().isEmpty())
                    o.addProperty("nbt", e.nbtTag());
                if (e.requiredQuest() != null && !e.requiredQuest().isBlank())
                    o.addProperty("required_quest", e.requiredQuest());
                ents.add(o);
            }
            root.add("entries", ents);

            // Written for every category key, data-pack or custom.
            JsonObject entryOrdersObj = new JsonObject();
            entryOrders.forEach((catId, ids) -> {
                JsonArray arr = new JsonArray();
                ids.forEach(id -> arr.add(id.toString()));
                entryOrdersObj.add(catId.toString(), arr);
            });
            root.add("entry_orders", entryOrdersObj);

            JsonArray suppCats = new JsonArray();
            suppressedCategories.forEach(id -> suppCats.add(id.toString()));
            root.add("suppressed_categories", suppCats);

            JsonArray suppEnts = new JsonArray();
            suppressedEntries.forEach(id -> suppEnts.add(id.toString()));
            root.add("suppressed_entries", suppEnts);

            // The default open options create or truncate the file, so each save replaces the
            // whole content.
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON_PRETTY.toJson(root, w);
            }
        } catch (IOException ex) {
            TalviRel.LOGGER.error("Failed to save shop data to {}: {}", path, ex.getMessage());
        }
    }

    /**
     * Every collection is cleared first so that a reload fully reflects the file. Parsing stops at
     * the first bad value. Sections read before it stay loaded and later ones stay empty, for
     * example suppressions after a bad entry; the file itself is then copied to
     * custom_shop.json.bak, so the next save does not lose what was not read.
     */
    private void loadCustomData() {
        // Applies default_shop.json, if present, when custom_shop.json is missing
        applyDefaultIfNeeded();

        // Clearing happens before the existence check, so a reload after the file is removed
        // starts with no custom data.
        customCategories.clear();
        customEntries.clear();
        categoryOrder.clear();
        entryOrders.clear();
        suppressedCategories.clear();
        suppressedEntries.clear();
        if (!Files.exists(CONFIG_FILE)) return;
        try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
            // Gson returns null for an empty file, which leaves every collection cleared.
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;

            // Sections are read in this fixed order, which decides what stays loaded when a later
            // one throws.
            if (root.has("category_order")) {
                for (JsonElement el : root.getAsJsonArray("category_order"))
                    categoryOrder.add(ResourceLocation.parse(el.getAsString()));
            }

            if (root.has("categories")) {
                for (JsonElement el : root.getAsJsonArray("categories")) {
                    JsonObject o = el.getAsJsonObject();
                    customCategories.add(new ShopCategory(
                            ResourceLocation.parse(o.get("id").getAsString()),
                            o.get("display").getAsString(),
                            ResourceLocation.parse(o.get("icon").getAsString()),
                            o.has("order") ? o.get("order").getAsInt() : 0));
                }
            }

            if (root.has("entry_orders")) {
                JsonObject obj = root.getAsJsonObject("entry_orders");
                obj.entrySet().forEach(e -> {
                    // Keys are parsed as ids without checking that such a category exists.
                    ResourceLocation catId = ResourceLocation.parse(e.getKey());
                    List<ResourceLocation> ids = new ArrayList<>();
                    for (JsonElement el : e.getValue().getAsJsonArray())
                        ids.add(ResourceLocation.parse(el.getAsString()));
                    entryOrders.put(catId, ids);
                });
            }

            if (root.has("entries")) {
                for (JsonElement el : root.getAsJsonArray("entries")) {
                    JsonObject o = el.getAsJsonObject();
                    Currency currency = Currency.byId(o.get("currency").getAsString());
                    // An unknown currency skips only this entry. A missing id, item, cost or
                    // category throws and stops the load. amount defaults to 1.
                    if (currency == null) continue;
                    customEntries.add(new ShopEntry(
                            ResourceLocation.parse(o.get("id").getAsString()),
                            ResourceLocation.parse(o.get("item").getAsString()),
                            o.has("amount")    ? o.get("amount").getAsInt()    : 1,
                            o.get("cost").getAsInt(),
                            currency,
                            ResourceLocation.parse(o.get("category").getAsString()),
                            o.has("name")           ? o.get("name").getAsString()           : "",
                            o.has("sell_price")     ? o.get("sell_price").getAsInt()        : 0,
                            o.has("nbt")            ? o.get("nbt").getAsString()            : "",
                            o.has("required_quest") ? o.get("required_quest").getAsString() : ""));
                }
            }

            // Suppressions come last, so any earlier failure leaves every data-pack item visible
            // until the next reload.
            if (root.has("suppressed_categories")) {
                for (JsonElement el : root.getAsJsonArray("suppressed_categories"))
                    suppressedCategories.add(ResourceLocation.parse(el.getAsString()));
            }
            if (root.has("suppressed_entries")) {
                for (JsonElement el : root.getAsJsonArray("suppressed_entries"))
                    suppressedEntries.add(ResourceLocation.parse(el.getAsString()));
            }
        } catch (Exception ex) {
            TalviRel.LOGGER.error("Failed to load custom shop data: {}", ex.getMessage());
            // The next save writes only what was read, so the file is first kept aside as it is.
            try {
                // REPLACE_EXISTING means only the latest unreadable file is kept.
                Files.copy(CONFIG_FILE, CONFIG_FILE.resolveSibling("custom_shop.json.bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyEx) {
                TalviRel.LOGGER.error("Failed to keep custom_shop.json aside: {}", copyEx.getMessage());
            }
        }
    }

    // ========== SimplePreparableReloadListener ==========

    record LoadedData(List<ShopCategory> categories, List<ShopEntry> entries) {}

    @Override
    protected LoadedData prepare(ResourceManager manager, ProfilerFiller profiler) {
        // Runs in the reload preparation phase and touches no shop state. It only builds the
        // snapshot that apply installs.
        List<ShopCategory> cats = new ArrayList<>();
        List<ShopEntry>    ents = new ArrayList<>();

        // The category ID comes from the file path. For example,
        // ns:talvirel/categories/tools.json becomes ns:tools.
        manager.listResources(CATEGORIES_DIR, loc -> loc.getPath().endsWith(".json"))
               .forEach((loc, resource) -> {
                   // A file that fails to open or parse is logged and skipped, and the remaining
                   // files still load.
                   try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                       cats.add(ShopCategory.fromJson(
                               stripPathAndExtension(loc, CATEGORIES_DIR),
                               GSON.fromJson(reader, JsonObject.class)));
                   } catch (Exception e) {
                       TalviRel.LOGGER.error("Category {}: {}", loc, e.getMessage());
                   }
               });

        manager.listResources(ENTRIES_DIR, loc -> loc.getPath().endsWith(".json"))
               .forEach((loc, resource) -> {
                   try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                       // A file whose top level isn't an array throws here, and the whole file is
                       // skipped.
                       JsonArray array = GSON.fromJson(reader, JsonArray.class);
                       // Each entry file is a JSON array, and IDs are the file base plus the
                       // element index. For example, the third element of
                       // ns:talvirel/entries/food.json becomes ns:food/2. Reordering elements in
                       // a file therefore changes IDs that suppressions and entry orders refer to.
                       String base = stripPathString(loc, ENTRIES_DIR);
                       int i = 0;
                       for (JsonElement el : array) {
                           // An element that isn't an object throws and drops the rest of its
                           // file, but elements already added from it stay, since ents is appended
                           // to directly.
                           ents.add(ShopEntry.fromJson(
                                   ResourceLocation.fromNamespaceAndPath(
                                           loc.getNamespace(), base + "/" + i),
                                   el.getAsJsonObject()));
                           i++;
                       }
                   } catch (Exception e) {
                       TalviRel.LOGGER.error("Entries {}: {}", loc, e.getMessage());
                   }
               });

        // Data-pack categories are sorted by their order field, and List.copyOf makes the snapshot
        // unmodifiable before it reaches apply.
        cats.sort(Comparator.comparingInt(ShopCategory::order));
        return new LoadedData(List.copyOf(cats), List.copyOf(ents));
    }

    @Override
    protected void apply(LoadedData data, ResourceManager manager, ProfilerFiller profiler) {
        // The data-pack lists are swapped before the custom data is re-read, so both come from the
        // same reload. No packet is sent to players here.
        dpCategories = data.categories();
        dpEntries    = data.entries();
        loadCustomData();
        TalviRel.LOGGER.info("TalviRel: {} dp + {} custom categories, {} dp + {} custom entries",
                dpCategories.size(), customCategories.size(),
                dpEntries.size(), customEntries.size());
    }

    // ========== path conversion ==========

    private ResourceLocation stripPathAndExtension(ResourceLocation full, String prefix) {
        // Cuts the prefix, its slash and the .json ending, keeping any subfolders. For example,
        // talvirel/categories/sub/tools.json with the 19-character prefix loses 20 characters,
        // leaving sub/tools.json and then sub/tools.
        String path = full.getPath().substring(prefix.length() + 1);
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        return ResourceLocation.fromNamespaceAndPath(full.getNamespace(), path);
    }

    private String stripPathString(ResourceLocation full, String prefix) {
        // Same cut as stripPathAndExtension, but returns the bare path so prepare can append an
        // index to build entry ids.
        String path = full.getPath().substring(prefix.length() + 1);
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        return path;
    }
}
