package com.talvirel;

import static org.junit.jupiter.api.Assertions.assertNotNull;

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
