// Stand-in for the game's launcher, which can't be had here: starts the host and reads typed lines.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code Runner Steve Alex [--dir DIR] [--with ftbquests,ftbteams]}: loads the mod, starts the
 * server with the players (the first has the client), then runs each line of standard input (see
 * README) and saves the world at the end.
 */
public final class Runner {

    public static void main(String[] args) throws Exception {
        List<String> names = new ArrayList<>();
        List<String> with = new ArrayList<>();
        String dir = "run";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = args[++i];
                case "--with" -> with.addAll(Arrays.asList(args[++i].split(",")));
                default -> names.add(args[i]);
            }
        }
        System.setProperty("host.gameDir", dir);
        Host host = Host.start(with, names.toArray(String[]::new));
        ClientInput.frame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Host.print("> " + line);
            try {
                run(host, line);
            } catch (Exception e) {
                Host.print("FAILED: " + e);
            }
            ClientInput.frame();
        }
        // Only the client's player is logged out before the save; the other players stay on the
        // player list. No server stopping event is posted, unlike a normal game shutdown.
        host.stop();
        Host.print("world saved");
    }

    static void run(Host host, String line) {
        List<String> w = Arrays.asList(line.split(" +"));
        String rest = String.join(" ", w.subList(1, w.size()));
        switch (w.get(0)) {
            case "op" -> host.op(w.get(1));
            case "give" -> host.give(w.get(1), w.get(2), Integer.parseInt(w.get(3)), String.join(" ", w.subList(4, w.size())));
            case "inv" -> Host.print(host.inventory(w.get(1)));
            case "use" -> host.use(w.get(1));
            case "login" -> host.login(w.get(1));
            case "logout" -> host.logout(w.get(1));
            case "respawn" -> host.respawn(w.get(1));
            case "client" -> host.client(w.get(1));
            case "tabs" -> Host.print(host.tabs());
            case "reload" -> host.reload();
            case "save" -> host.save();
            case "screen" -> Host.print(ClientInput.screen());
            case "click" -> ClientInput.click(i(w, 1), i(w, 2), w.size() > 3 ? i(w, 3) : 0);
            case "press" -> ClientInput.press(i(w, 1), i(w, 2), w.size() > 3 ? i(w, 3) : 0);
            case "drag" -> ClientInput.drag(i(w, 1), i(w, 2), w.size() > 3 ? i(w, 3) : 0);
            case "release" -> ClientInput.release(i(w, 1), i(w, 2), w.size() > 3 ? i(w, 3) : 0);
            case "scroll" -> ClientInput.scroll(i(w, 1), i(w, 2), Double.parseDouble(w.get(3)));
            case "type" -> ClientInput.type(rest);
            case "key" -> ClientInput.key(i(w, 1));
            case "shift" -> ClientInput.shift(w.get(1).equals("on"));
            case "inventory" -> ClientInput.openInventory();
            case "quest" -> FtbLines.quest(w.get(1), String.join(" ", w.subList(2, w.size())));
            case "complete" -> FtbLines.complete(w.get(1), w.get(2));
            case "party" -> FtbLines.party(w.subList(1, w.size()));
            default -> {
                if (w.size() > 1 && w.get(1).startsWith("/")) host.command(w.get(0), String.join(" ", w.subList(1, w.size())));
                else Host.print("FAILED: unknown line: " + line);
            }
        }
    }

    private static int i(List<String> w, int index) { return Integer.parseInt(w.get(index)); }
}
