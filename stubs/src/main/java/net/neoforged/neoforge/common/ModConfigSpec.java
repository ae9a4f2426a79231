// Stand-in for NeoForge's ModConfigSpec, which can't be had here.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Values with defaults, read from a TOML file with night-config. A missing or refused value takes
 * its default; a missing file is written with the defaults and comments.
 */
public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Called by the host for the file a mod registered. */
    public void load(Path file) {
        try {
            CommentedConfig config = Files.exists(file) ? TomlFormat.instance().createParser().parse(Files.readString(file)) : null;
            // A present file with missing or refused values is not rewritten here; NeoForge
            // corrects such a file and saves it.
            for (ConfigValue<?> v : values) v.read(config == null ? null : config.get(v.path));
            if (config == null) {
                CommentedConfig defaults = TomlFormat.newConfig();
                for (ConfigValue<?> v : values) defaults.set(v.path, v.defaultValue);
                comments.forEach((path, text) -> defaults.setComment(path, " " + text.replace("\n", "\n ")));
                Files.createDirectories(file.getParent());
                Files.writeString(file, TomlFormat.instance().createWriter().writeToString(defaults));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String table) {
            current.add(table);
            takeComment();
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // No range line is added to the comment here; NeoForge appends the allowed range to
            // the value's comment in the file.
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, v -> defaultValue.getClass().isInstance(v)));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values, comments); }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            current.add(value.path.get(value.path.size() - 1));
            takeComment();
            current.remove(current.size() - 1);
            values.add(value);
            return value;
        }

        private void takeComment() {
            if (pendingComment != null) comments.put(List.copyOf(current), pendingComment);
            pendingComment = null;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> accepts;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> accepts) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.accepts = accepts;
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void read(Object raw) { value = raw != null && accepts.test(raw) ? convert(raw) : defaultValue; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        /**
         * Gives the default before any load here, where NeoForge throws when a value is read
         * before its config is loaded.
         */
        @Override
        public T get() { return value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v instanceof Number n && n.longValue() >= min && n.longValue() <= max
                    && n.longValue() == n.doubleValue());
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }
}
