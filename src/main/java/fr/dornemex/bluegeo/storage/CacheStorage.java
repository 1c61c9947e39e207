/*
 * Keeps cache chests in memory and saves them to a JSON file whose path comes from the plugin's
 * config. Chests are held in two maps: one per world keyed by cache id, and one keyed by cache id
 * alone; put and remove change both. load replaces both maps from the file, which holds, for each
 * world, an object with a "caches" object of chests. After a failed load, saveAll refuses to
 * write, so the file is kept as it was.
 */
package fr.dornemex.bluegeo.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.data.CacheChest;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class CacheStorage {
    private final BlueGeoPlugin plugin;
    private final Path dataFile;
    /**
     * World name to a map from cache id to chest; MarkerManager reads chests from here by world
     * and id.
     */
    private final Map<String, Map<String, CacheChest>> worldCaches = new ConcurrentHashMap<>();
    /**
     * Cache id to chest across all worlds; its key set is what allCacheIds returns.
     */
    private final Map<String, CacheChest> byCacheId = new ConcurrentHashMap<>();
    /**
     * Set when reading or parsing the file throws; saveAll checks it before writing.
     */
    private boolean loadFailed = false;

    public CacheStorage(BlueGeoPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = plugin.getDataFolder().toPath().resolve(plugin.config().geo("DATA_CACHES_FILEPATH"));
    }

    public Optional<CacheChest> get(String world, String id) {
        Map<String, CacheChest> m = worldCaches.get(world);
        return m == null ? Optional.empty() : Optional.ofNullable(m.get(id));
    }

    /**
     * Coordinates are compared with exact double equality, and chests with any missing coordinate
     * are skipped. A chest at 10.0 does not match a query of 10.05.
     */
    public Optional<CacheChest> findAtLocation(String world, double x, double y, double z) {
        if (worldCaches.get(world) == null) return Optional.empty();
        for (CacheChest c : worldCaches.get(world).values()) {
            if (c.getX() == null || c.getY() == null || c.getZ() == null) continue;
            if (c.getX().doubleValue() == x && c.getY().doubleValue() == y && c.getZ().doubleValue() == z) return Optional.of(c);
        }
        return Optional.empty();
    }

    public void put(CacheChest c) {
        // Each world's inner map is created on first use, and a chest with the same id replaces
        // the earlier one.
        worldCaches.computeIfAbsent(c.getWorld(), k -> new ConcurrentHashMap<>()).put(c.getCacheId(), c);
        byCacheId.put(c.getCacheId(), c);
    }

    public boolean remove(String world, String id) {
        Map<String, CacheChest> m = worldCaches.get(world);
        boolean rem = m != null && m.remove(id) != null;
        if (rem) byCacheId.remove(id);
        return rem;
    }

    public Collection<String> allCacheIds() { return byCacheId.keySet(); }

    public void load() {
        // A missing file leaves the maps as they are and is not counted as a failure.
        if (!Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // The maps are cleared only after the whole file has been parsed. An error while
            // reading a world leaves only the worlds read before it.
            worldCaches.clear(); byCacheId.clear();
            for (Map.Entry<String, JsonElement> w : root.entrySet()) {
                JsonObject wo = w.getValue().getAsJsonObject();
                // World entries without a "caches" object are skipped and never reach worldCaches.
                if (!wo.has("caches")) continue;
                Map<String, CacheChest> m = new ConcurrentHashMap<>();
                for (Map.Entry<String, JsonElement> ce : wo.getAsJsonObject("caches").entrySet()) {
                    CacheChest c = CacheChest.fromJson(ce.getValue().getAsJsonObject());
                    m.put(c.getCacheId(), c); byCacheId.put(c.getCacheId(), c);
                }
                worldCaches.put(w.getKey(), m);
            }
        } catch (Exception e) { loadFailed = true; plugin.getLogger().warning("Error loading caches: " + e.getMessage()); }
    }

    public boolean loadFailed() { return loadFailed; }

    public void saveAll() {
        // A file that could not be read is kept as it is, not overwritten with what was read of it.
        if (loadFailed) { plugin.getLogger().warning("Caches not saved: " + dataFile + " could not be read."); return; }
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Map<String, CacheChest>> e : worldCaches.entrySet()) {
            JsonObject w = new JsonObject(); JsonObject caches = new JsonObject();
            for (Map.Entry<String, CacheChest> c : e.getValue().entrySet()) caches.add(c.getKey(), c.getValue().toJson());
            w.add("caches", caches); root.add(e.getKey(), w);
        }
        try { Files.createDirectories(dataFile.getParent()); try (Writer wr = Files.newBufferedWriter(dataFile)) { new GsonBuilder().setPrettyPrinting().create().toJson(root, wr); } }
        catch (Exception e) { plugin.getLogger().warning("Error saving caches: " + e); }
    }

    /**
     * Returns the live value view of the world's map, or an empty immutable list for an unknown
     * world.
     */
    public Collection<CacheChest> allForWorld(String world) { Map<String, CacheChest> m = worldCaches.get(world); return m == null ? List.of() : m.values(); }
}
