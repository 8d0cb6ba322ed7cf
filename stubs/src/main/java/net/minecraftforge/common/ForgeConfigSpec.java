// Stand-in for Forge's ForgeConfigSpec: typed config values with comments, ranges and lists,
// loaded from a TOML file through night-config, corrected against the spec and written back.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private final Map<List<String>, String> comments;

    private ForgeConfigSpec(Map<List<String>, ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * True only once every value holds a cached value, whether from load or from set; Forge's
     * isLoaded just asks whether a config has been assigned.
     */
    public boolean isLoaded() {
        return values.values().stream().allMatch(v -> v.cached != null);
    }

    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
                if (Files.exists(file)) {
                    config.load();
                }
                for (Map.Entry<List<String>, String> c : comments.entrySet()) {
                    if (!c.getKey().isEmpty()) {
                        config.setComment(c.getKey(), c.getValue());
                    }
                }
                for (ConfigValue<?> value : values.values()) {
                    Object raw = config.get(value.path);
                    Object corrected = value.correct(raw);
                    config.set(value.path, corrected);
                    if (value.comment != null) {
                        config.setComment(value.path, value.comment);
                    }
                    value.cached = corrected;
                }
                config.save();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException("Cannot load config " + file, e);
        }
    }

    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) {
                comments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop past the root");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.path = new ArrayList<>(currentPath);
            value.path.addAll(Arrays.asList(name.split("\\.")));
            value.comment = comment;
            comment = null;
            if (values.put(value.path, value) != null) {
                throw new IllegalArgumentException("Duplicate config value " + value.path);
            }
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // Any failing element here swaps the whole list for the default, while Forge corrects
            // a list by dropping the elements that fail.
            return add(name, new ConfigValue<List<? extends T>>(defaultValue,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, comments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        Object cached;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        Object correct(Object raw) {
            return validator.test(raw) ? raw : defaultValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (cached == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return (T) cached;
        }

        /**
         * Works before load here, runs the value through correct and changes only the cache; Forge
         * needs a loaded config, writes the value into it unchecked and caches it.
         */
        public void set(T value) {
            cached = correct(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n) || n.doubleValue() != Math.rint(n.doubleValue())) {
                return getDefault();
            }
            return (int) Math.max(min, Math.min(max, n.longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, n.doubleValue()));
        }
    }
}
