// Stand-in for the Bukkit API: a YAML file read with SnakeYAML, with values looked up by dotted path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    /** A missing file reads as an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.exists()) {
            return new FileConfiguration(null);
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    /** Empty when the path is missing or holds no list. */
    public List<String> getStringList(String path) {
        // Here every list item becomes String.valueOf, so nested maps and null become strings.
        // Bukkit's getStringList keeps only strings and primitive wrappers and skips other items.
        Object value = get(path);
        return value instanceof List
            ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList())
            : List.of();
    }
}
