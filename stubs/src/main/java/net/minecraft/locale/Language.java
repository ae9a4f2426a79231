// Stand-in for Minecraft's Language, which can't be had here.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** English texts from every {@code assets/<ns>/lang/en_us.json} on the class path. */
public final class Language {

    private static Map<String, String> texts;

    /**
     * This lookup is static and loads the texts on first use, whereas the game looks texts up
     * through the instance that Language.getInstance() returns.
     */
    public static synchronized String getOrDefault(String key) {
        if (texts == null) texts = load();
        return texts.getOrDefault(key, key);
    }

    /**
     * Reads en_us.json from every namespace on the class path, while the game's server-side
     * default language reads only the minecraft namespace's file.
     */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        jar.stream().filter(e -> isLang(e.getName())).forEach(e -> {
                            try (Reader r = new InputStreamReader(jar.getInputStream(e), StandardCharsets.UTF_8)) {
                                read(r, map);
                            } catch (IOException ex) { throw new UncheckedIOException(ex); }
                        });
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : files.filter(p -> isLang("assets/" + dir.relativize(p).toString().replace('\\', '/'))).toList()) {
                            try (Reader r = Files.newBufferedReader(p)) { read(r, map); }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Can't read the language files", e);
        }
        return map;
    }

    private static boolean isLang(String name) {
        return name.matches("assets/[^/]+/lang/en_us\\.json");
    }

    private static void read(Reader reader, Map<String, String> into) {
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        // Values are kept as written, while the game's loader also rewrites %d and %f style
        // placeholders to %s.
        obj.entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
    }

    private Language() {}
}
