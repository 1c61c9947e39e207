package fr.dornemex.bluegeo.config;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.data.BlueGeoPluginCache;
import fr.dornemex.bluegeo.util.Colors;

import java.security.SecureRandom;
import java.util.List;

import org.bukkit.Material;

/**
 * Reads the plugin's config.yml. Its sections: categories (labels), geocache, options, profile
 * (data file and GeoXP) and messages. Values are read on every call, so a reload takes effect at
 * once.
 */
public class BlueGeoConfig {

    private final BlueGeoPlugin plugin;
    /**
     * Used only to draw cache-chest materials.
     */
    private final SecureRandom rng = new SecureRandom();

    public BlueGeoConfig(BlueGeoPlugin plugin) {
        this.plugin = plugin;
        // Applied at construction and after every reload, because BlueGeoPluginCache keeps the
        // limit itself instead of reading config.
        applyLogbookLimit();
    }

    /** Re-reads config.yml from the data folder. */
    public void reload() {
        plugin.reloadConfig();
        applyLogbookLimit();
    }

    private void applyLogbookLimit() {
        // 60 when the key is missing or not a number. The tests show a limit of 2 keeping the two
        // newest entries.
        BlueGeoPluginCache.maxLogbookEntries(Colors.parseInt(geo("LOGBOOK_MAX_ENTRIES"), 60));
    }

    public String getString(String path, String def) { return plugin.getConfig().getString(path, def); }
    public int getInt(String path, int def) { return plugin.getConfig().getInt(path, def); }
    public boolean getBoolean(String path, boolean def) { return plugin.getConfig().getBoolean(path, def); }

    /** A missing label falls back to its key. */
    public String category(String key) { return getString("categories." + key, key); }
    /**
     * These three return "" for a missing key, which the parseInt callers turn into their own
     * defaults.
     */
    public String geo(String key) { return getString("geocache." + key, ""); }
    public String option(String key) { return getString("options." + key, ""); }
    public String profileOpt(String key) { return getString("profile." + key, ""); }
    /** A missing message shows its key. */
    public String message(String key) { return getString("messages." + key, key); }

    public String colorize(String text) { return Colors.colorize(text); }

    public boolean isCacheChest(Material type) {
        return type != null && plugin.getCacheChestMaterials().contains(type.name());
    }

    public Material randomCacheChest() {
        List<String> names = plugin.getCacheChestMaterials();
        // The list must not be empty, or nextInt(0) throws, and each name must be a Material
        // constant, or valueOf throws.
        return Material.valueOf(names.get(rng.nextInt(names.size())));
    }
}
