package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvirel.client.ClientShopData;
import com.talvirel.command.TShopCommand;

import host.ClientInput;
import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;

/** Starts the host on a fresh game dir, as the runner does, and reads what the players were told. */
public abstract class HostTest {

    protected static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    static {
        System.setProperty("host.gameDir", GAME_DIR.toString());
    }

    protected Host host;

    /** A fresh world and config, then the server with the players; the first has the client. */
    protected Host start(String... names) {
        wipe(GAME_DIR);
        return restart(names);
    }

    /** Stops the server (saving it) if running, and starts it again on the same game dir. */
    protected Host restart(String... names) {
        if (host != null) host.stop();
        Host.log.clear();
        ClientInput.reset();
        host = Host.start(List.of(), names);
        return host;
    }

    /** Ticks and renders the open screen, as the runner does after each line, and prints it. */
    protected static String screen() {
        ClientInput.frame();
        return ClientInput.screen();
    }

    /** Clicks the middle of the first text or widget drawn with this text, then draws a frame. */
    protected static void click(String text, int button) {
        int[] at = ClientInput.find(text);
        assertNotNull(at, "\"" + text + "\" is not drawn:\n" + ClientInput.screen());
        ClientInput.click(at[0], at[1], button);
        ClientInput.frame();
    }

    /** The things of this kind ("text", "item", "widget", "texture") the last frame drew with exactly this text. */
    protected static List<GuiGraphics.Drawn> drawn(String kind, String text) {
        return ClientInput.lastFrame().stream().filter(d -> d.kind().equals(kind) && d.text().equals(text)).toList();
    }

    /** The centre of the n-th of them, from 0 (-1: the last, as a picker draws its parent first). */
    protected static int[] at(String kind, String text, int n) {
        List<GuiGraphics.Drawn> found = drawn(kind, text);
        assertTrue(found.size() > n, kind + " \"" + text + "\" is not drawn:\n" + ClientInput.screen());
        GuiGraphics.Drawn d = found.get(n < 0 ? found.size() + n : n);
        return new int[] {d.x() + d.w() / 2, d.y() + d.h() / 2};
    }

    /** Clicks the middle of the n-th of them, then draws a frame. */
    protected static void click(String kind, String text, int n, int button) {
        int[] p = at(kind, text, n);
        ClientInput.click(p[0], p[1], button);
        ClientInput.frame();
    }

    /** The text was drawn in the last frame, and no edit box drawn after it lies over it. */
    protected static void assertNotCovered(String text) {
        List<GuiGraphics.Drawn> frame = ClientInput.lastFrame();
        GuiGraphics.Drawn t = drawn("text", text).getLast();
        for (GuiGraphics.Drawn b : frame.subList(frame.indexOf(t), frame.size()))
            assertFalse(b.info().equals("EditBox") && b.x() < t.x() + t.w() && t.x() < b.x() + b.w()
                    && b.y() < t.y() + t.h() && t.y() < b.y() + b.h(), text + " is under " + b);
    }

    /** Clicks the edit box at BOX, empties it, types the text and draws a frame. */
    protected static void enter(int[] box, String text) {
        ClientInput.click(box[0], box[1], 0);
        for (int i = 0; i < 10; i++) ClientInput.key(259);
        ClientInput.type(text);
        ClientInput.frame();
    }

    /**
     * The shop data pack "test": categories Tools (order 1), Food (order 2) and a broken one; Food sells bread
     * (4 for 10 copper, sold back for 5), 16 stone named "Cobble" for 2 gold and 8 iron ingots for 3 copper,
     * then a bad element (unknown currency) that ends the file; Tools a sharpness V sword for 1 iron.
     */
    protected void shopDatapack() {
        datapack("test/talvirel/categories/food.json", "{\"display\":\"Food\",\"icon\":\"minecraft:bread\",\"order\":2}");
        datapack("test/talvirel/categories/tools.json", "{\"display\":\"Tools\",\"icon\":\"minecraft:diamond_sword\",\"order\":1}");
        datapack("test/talvirel/categories/broken.json", "{\"display\":\"Broken\"}");
        datapack("test/talvirel/entries/food.json", "[{\"item\":\"minecraft:bread\",\"amount\":4,\"cost\":10,"
                + "\"currency\":\"copper_coin\",\"category\":\"test:food\",\"sell_price\":5},"
                + "{\"item\":\"minecraft:stone\",\"amount\":16,\"cost\":2,\"currency\":\"gold_coin\",\"category\":\"test:food\",\"name\":\"Cobble\"},"
                + "{\"item\":\"minecraft:iron_ingot\",\"amount\":8,\"cost\":3,\"currency\":\"copper_coin\",\"category\":\"test:food\"},"
                + "{\"item\":\"minecraft:stone\",\"cost\":1,\"currency\":\"ruby\",\"category\":\"test:food\"},"
                + "{\"item\":\"minecraft:bread\",\"cost\":1,\"currency\":\"copper_coin\",\"category\":\"test:food\"}]");
        datapack("test/talvirel/entries/tools.json", "[{\"item\":\"minecraft:diamond_sword\",\"cost\":1,\"currency\":\"iron_coin\","
                + "\"category\":\"test:tools\",\"nbt\":\"{id:\\\"minecraft:diamond_sword\\\",count:1,components:"
                + "{\\\"minecraft:enchantments\\\":{levels:{\\\"minecraft:sharpness\\\":5}}}}\"}]");
        host.reload();
    }

    /** Edit mode lives in a static set for the whole JVM, so it is turned off for the next test. */
    @AfterEach
    void stopHost() {
        if (host == null) return;
        for (ServerPlayer p : List.copyOf(host.server.getPlayerList().getPlayers())) {
            if (TShopCommand.isEditMode(p)) {
                p.setPermissionLevel(2);
                host.command(p.getName().getString(), "/tshop editmode");
            }
        }
        ClientShopData.setEditMode(false);
        host.stop();
        host = null;
    }

    /** The messages NAME got, without the name prefix, action-bar ones marked "(action bar) ". */
    protected static List<String> messages(String name) {
        String prefix = "[" + name + "] ";
        return Host.log.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    /** A file of the data pack "test", e.g. {@code datapack("test/talvirel/categories/food.json", json)}. */
    protected static void datapack(String path, String json) {
        write(GAME_DIR.resolve("world/datapacks/test/data").resolve(path), json);
    }

    protected static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void wipe(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
