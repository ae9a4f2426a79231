// Stand-in for the game and its loader, which can't be had here: loads the mod and runs a server with one client.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part: the mod is loaded once per process, as the loader does; then a server runs on
 * {@code <gameDir>/world} with the named players, the first of whom has the client. Every message a
 * player gets, and every failure, is printed and kept in {@link #log}.
 */
public final class Host {

    /** Every line printed so far. */
    public static final List<String> log = new ArrayList<>();

    private static ModContainer container;
    private static final RegistryAccess REGISTRIES = new RegistryAccess();

    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<PreparableReloadListener> reloadListeners;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    public static void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Loads the mod if not yet loaded (with the given other mods present), then starts the server. */
    public static Host start(Collection<String> withMods, String... names) {
        Player.output = Host::print;
        if (container == null) loadMod(withMods);
        else container.loadConfigs();
        return new Host(names);
    }

    private Host(String... names) {
        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"), REGISTRIES);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        AddReloadListenerEvent reloadEvent = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        reloadListeners = reloadEvent.getListeners();
        reload();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        for (int i = 0; i < names.length; i++) {
            if (i == 0) client(names[0]);
            else login(names[i]);
        }
    }

    private static void loadMod(Collection<String> withMods) {
        // Only these two enchantments are registered here, while the game's enchantment registry
        // holds every vanilla enchantment, so an item component naming any other one will not
        // resolve.
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT, null);
        enchantments.register(ResourceLocation.parse("sharpness"), new Enchantment(5));
        enchantments.register(ResourceLocation.parse("mending"), new Enchantment(1));
        REGISTRIES.add(enchantments);
        try {
            Path root = modRoot();
            String modId = readModId(root);
            ModList.get().add(modId);
            withMods.forEach(ModList.get()::add);
            IEventBus modBus = BusBuilder.builder().build();
            container = new ModContainer();
            Class<?> modClass = null;
            for (Class<?> c : modClasses(root)) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) modClass = c;
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(modId) && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                    NeoForge.EVENT_BUS.register(c);
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
            // This requires exactly an (IEventBus, ModContainer) constructor. The loader also
            // accepts a mod constructor that takes only some of its injectable arguments, in any
            // order.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            // Only the item, creative tab and attachment type registries get a RegisterEvent here,
            // and only these five mod bus events are posted, in this order. The loader posts a
            // RegisterEvent for every registry, along with further lifecycle events.
            modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
            modBus.post(new RegisterEvent(BuiltInRegistries.CREATIVE_MODE_TAB));
            modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("The mod failed to load", e);
        }
    }

    /** The class path root holding the mod's META-INF/neoforge.mods.toml. */
    private static Path modRoot() throws IOException {
        var url = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (url == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (java.nio.file.FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                return fs.getPath("/");
            }
            return Path.of(uri).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String readModId(Path root) throws IOException {
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
        if (!m.find()) throw new IllegalStateException("No modId in neoforge.mods.toml");
        return m.group(1);
    }

    /** Every class under the root, loaded without running its static code. */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.');
                if (name.contains("-")) continue;
                classes.add(Class.forName(name, false, Host.class.getClassLoader()));
            }
        }
        return classes;
    }

    // ---- players ----

    public ServerPlayer player(String name) {
        ServerPlayer p = players.get(name);
        if (p == null) throw new IllegalArgumentException("Unknown player " + name);
        return p;
    }

    public void login(String name) {
        ServerPlayer p = players.computeIfAbsent(name, n -> new ServerPlayer(server, n));
        if (server.getPlayerList().getPlayers().contains(p)) return;
        server.getPlayerList().getPlayers().add(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    public void logout(String name) {
        ServerPlayer p = player(name);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.serverPlayer() == p) {
            mc.setScreen(null);
            mc.player = null;
            mc.level = null;
        }
        // No PlayerLoggedOutEvent is posted here, unlike the game, which posts one when a player
        // leaves. Handlers that save or clean up on logout therefore never run.
        server.getPlayerList().getPlayers().remove(p);
    }

    /** The client now plays as NAME: NAME (re)connects from it. */
    public void client(String name) {
        if (players.containsKey(name) && server.getPlayerList().getPlayers().contains(player(name))) logout(name);
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        ServerPlayer p = players.computeIfAbsent(name, n -> new ServerPlayer(server, n));
        mc.player = new LocalPlayer(p);
        mc.level = new ClientLevel(REGISTRIES);
        login(name);
    }

    public void respawn(String name) {
        // The same player object is kept and nothing on it is reset. In the game, respawning
        // builds a new ServerPlayer before this event fires, and the event also carries whether
        // the End was conquered.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player(name)));
    }

    /**
     * The level is always 2 and is held only on this player object. The game's op command grants
     * the server's op-permission-level, which is 4 by default, and records the op in ops.json.
     */
    public void op(String name) { player(name).setPermissionLevel(2); }

    /** NAME runs a command line (without the slash); a syntax error is shown to NAME. */
    public int command(String name, String line) {
        ServerPlayer p = player(name);
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, p.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            p.sendSystemMessage(net.minecraft.network.chat.Component.literal(e.getMessage()));
            return 0;
        }
    }

    // ---- items ----

    /** Items into NAME's inventory; components as SNBT, e.g. {"minecraft:enchantments":{levels:{"minecraft:sharpness":5}}}. */
    public void give(String name, String item, int count, String componentsSnbt) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", ResourceLocation.parse(item).toString());
        tag.putInt("count", count);
        try {
            if (componentsSnbt != null && !componentsSnbt.isBlank()) tag.put("components", TagParser.parseTag(componentsSnbt));
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Bad components: " + e.getMessage());
        }
        ItemStack stack = ItemStack.parse(REGISTRIES, tag).orElseThrow(() -> new IllegalArgumentException("Unknown item " + item));
        ServerPlayer p = player(name);
        if (!p.getInventory().add(stack)) p.drop(stack, false);
    }

    /** NAME uses the item in the main hand. */
    public void use(String name) {
        ServerPlayer p = player(name);
        ItemStack held = p.getMainHandItem();
        ItemStack left = held.getItem().use(p.serverLevel(), p, InteractionHand.MAIN_HAND).getObject();
        p.getInventory().setItem(p.getInventory().selected, left.isEmpty() ? ItemStack.EMPTY : left);
    }

    /** NAME's inventory, slot by slot, then what was dropped at NAME's feet. */
    public String inventory(String name) {
        ServerPlayer p = player(name);
        StringBuilder sb = new StringBuilder("inventory of " + name + ":");
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) sb.append("\n  slot ").append(i).append(": ").append(describe(s));
        }
        sb.append("\ndropped at ").append(name).append("'s feet:");
        p.getDropped().forEach(s -> sb.append("\n  ").append(describe(s)));
        return sb.toString();
    }

    private static String describe(ItemStack s) {
        CompoundTag tag = (CompoundTag) s.save(REGISTRIES);
        return s + (tag.contains("components") ? " " + tag.getCompound("components") : "");
    }

    /** Each creative tab and its items, in order. */
    public String tabs() {
        StringBuilder sb = new StringBuilder();
        BuiltInRegistries.CREATIVE_MODE_TAB.holders().forEach(h -> {
            CreativeModeTab tab = h.value();
            sb.append(sb.isEmpty() ? "" : "\n").append("tab ").append(h.id()).append(" \"")
                    .append(tab.getDisplayName().getString()).append("\":");
            tab.getDisplayItems().forEach(s -> sb.append(' ').append(BuiltInRegistries.ITEM.getKey(s.getItem())));
        });
        return sb.toString();
    }

    // ---- world ----

    /** Runs every reload listener over the data packs of {@code <world>/datapacks}. */
    public void reload() {
        // Only the world's datapacks folder is read. The game also loads the data of vanilla and
        // of every mod as packs, so data that ships inside the mod is not seen here.
        ResourceManager manager = new ResourceManager(FMLPaths.GAMEDIR.get().resolve("world").resolve("datapacks"));
        reloadListeners.forEach(l -> l.reload(manager));
    }

    public void save() { server.overworld().getDataStorage().save(); }

    /** Saves the world and disconnects the client. */
    public void stop() {
        save();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) logout(mc.player.getName().getString());
    }

}
