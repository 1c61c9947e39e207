// Stand-in for Bukkit's FileConfiguration: a YAML file read with SnakeYAML, values found by
// dotted paths ("section.KEY").
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) { this.root = root == null ? Map.of() : root; }

    /** An absent file is an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(null);
        try (Reader r = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(r));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private Object get(String path) {
        Object cur = root;
        for (String part : path.split("\\.", -1)) {
            if (!(cur instanceof Map<?, ?> m)) return null;
            cur = m.get(part);
        }
        // A path that ends at a section gives null here, so the getters return their default;
        // Bukkit's get returns the section instead.
        return cur instanceof Map ? null : cur;
    }

    public String getString(String path, String def) { Object v = get(path); return v == null ? def : v.toString(); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
}
