/*
 * Places this plugin's stored markers on BlueMap web maps and keeps the storage classes and the
 * live map in step. Nothing reaches a map until BlueMap's enable callback stores the API and sets
 * the ready flag; a delayed task then reads MarkerStorage and rebuilds every marker. Each create
 * or remove call changes the stored categories, writes them to disk, changes the live marker sets,
 * and then asks BlueMap for a light reload from the console. Cache markers take their HTML from
 * the CacheChest held in CacheStorage, so a cache marker stays a plain marker until its chest has
 * been put there.
 */
package fr.dornemex.bluegeo.markers;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.HtmlMarker;
import de.bluecolored.bluemap.api.markers.MarkerSet;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.categories.Category;
import fr.dornemex.bluegeo.categories.CategoryRegistry;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.BluegeoCategory;
import fr.dornemex.bluegeo.data.BluegeoMarker;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.storage.CacheStorage;
import fr.dornemex.bluegeo.storage.MarkerStorage;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MarkerManager {

    private final BlueGeoPlugin plugin;
    private final CategoryRegistry categories;
    private final MarkerStorage markerStorage;
    private final CacheStorage cacheStorage;
    private final BlueGeoConfig cfg;
    /**
     * Shared by marker id generation and by the icon loads for cache markers.
     */
    private final SecureRandom rng = new SecureRandom();

    /**
     * Filled by the BlueMap enable callback; until then every map lookup comes back empty.
     */
    private BlueMapAPI api;
    /**
     * Stays false until BlueMap has enabled; loadAll does nothing while it is false.
     */
    private boolean ready = false;

    public MarkerManager(BlueGeoPlugin plugin, CategoryRegistry categories, MarkerStorage ms, CacheStorage cs, BlueGeoConfig cfg) {
        this.plugin = plugin;
        this.categories = categories;
        this.markerStorage = ms;
        this.cacheStorage = cs;
        this.cfg = cfg;
    }

    public void registerBlueMapListener() {
        // The callback runs when BlueMap enables, so api and ready are set before any map lookup
        // can succeed.
        BlueMapAPI.onEnable(a -> {
            this.api = a;
            this.ready = true;
            // Seconds are turned into server ticks at 20 per second, so the default of 5 gives a
            // delay of 100 ticks.
            long delay = cfg.getInt("options.LOAD_TEMPO_SECONDS", 5) * 20L;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Storage is read again before the rebuild, so loadAll works from what is on disk
                // at that moment.
                markerStorage.load();
                loadAll();
            }, delay);
        });
    }

    public void reloadAll() { markerStorage.load(); loadAll(); }

    /**
     * Only the first map of the BlueMap world is used, so markers reach no other map of that
     * world.
     */
    public Optional<BlueMapMap> getMapForWorld(String worldName) {
        if (!ready || api == null) return Optional.empty();
        return api.getWorld(worldName).flatMap(w -> w.getMaps().stream().findFirst());
    }

    /**
     * Rebuilds the live marker sets from everything in MarkerStorage. Markers are put under their
     * id, so running it again replaces entries and does not add copies.
     */
    public void loadAll() {
        if (!ready) return;
        // catIdx counts categories across all worlds in order and becomes each marker's sorting
        // value. Markers in the second category seen get sorting 2.
        int count = 0, catIdx = 0;
        for (Map.Entry<String, List<BluegeoCategory>> entry : markerStorage.all().entrySet()) {
            String world = entry.getKey();
            Optional<BlueMapMap> optMap = getMapForWorld(world);
            // Stored worlds that BlueMap does not know are skipped and add nothing to the count.
            if (optMap.isEmpty()) { continue; }
            for (BluegeoCategory cat : entry.getValue()) {
                catIdx++;
                String catLabel = cat.getCategoryLabel();
                for (BluegeoMarker m : cat.getMarkers().values()) {
                    Category catDef = categories.get(m.getCategory());
                    String icon = categories.iconBase64(catDef);
                    String html;
                    if ("cache".equals(m.getCategory())) {
                        // A cache marker whose chest is not in CacheStorage falls through to the
                        // plain HTML below.
                        Optional<CacheChest> opt = cacheStorage.get(world, m.getMarkerId());
                        if (opt.isPresent()) {
                            CacheChest chest = opt.get();
                            html = HtmlFormatter.clickableCache(chest, icon, m.getMarkerId(), catLabel,
                                    chest.getLabel(), chest.getMarkerDate(), cfg);
                        } else {
                            html = HtmlFormatter.simple(icon, catLabel, m.getCategory(), m.getMarkerId(), m.getLabel(), cfg);
                        }
                    } else {
                        html = HtmlFormatter.simple(icon, catLabel, m.getCategory(), m.getMarkerId(), m.getLabel(), cfg);
                    }
                    // Marker sets are keyed by category key; a set's label comes from the category
                    // that first creates it.
                    MarkerSet set = optMap.get().getMarkerSets().computeIfAbsent(m.getCategory(), k -> MarkerSet.builder().label(catLabel).build());
                    HtmlMarker hm = HtmlMarker.builder()
                            .label(m.getListLabel())
                            .html(html)
                            .position(m.getX(), m.getY(), m.getZ())
                            .maxDistance(cfg.getInt("options.MARKER_HTML_VIEWDISTANCE", 3000))
                            .sorting(catIdx)
                            .anchor(32, 64)
                            .build();
                    set.getMarkers().put(m.getMarkerId(), hm);
                    count++;
                }
            }
        }
        plugin.getLogger().info("[BlueGeo] BlueMap markers loaded: " + count);
    }

    /**
     * Returns false for an unknown category, a world with no map, or no id left to draw; nothing
     * is stored in those cases.
     */
    public boolean createMarkerForPlayer(String world, Player p, String categoryKey, String markerLabel) {
        Category catDef = categories.get(categoryKey);
        if (catDef == null) return false;
        Optional<BlueMapMap> optMap = getMapForWorld(world);
        if (optMap.isEmpty()) return false;
        String id = generateMarkerId(world, categoryKey);
        if (id == null) return false;
        // Finds the world's category case-insensitively, or adds a new one to the stored list
        // built from the category definition.
        BluegeoCategory bcat = markerStorage.of(world).stream()
                .filter(c -> c.getCategory().equalsIgnoreCase(categoryKey))
                .findFirst()
                .orElseGet(() -> { BluegeoCategory n = new BluegeoCategory(catDef.key(), catDef.label()); markerStorage.of(world).add(n); return n; });
        // Coordinates are rounded to one decimal: x = 12.345 becomes 123.45, which Math.round
        // takes to 123, giving 12.3.
        double x = Math.round(p.getLocation().getX() * 10.0) / 10.0;
        double y = Math.round(p.getLocation().getY() * 10.0) / 10.0;
        double z = Math.round(p.getLocation().getZ() * 10.0) / 10.0;
        // The list label puts the id in front of the name, so id 042 with label Farm is listed as
        // "[042] Farm".
        BluegeoMarker m = new BluegeoMarker(catDef.key(), markerLabel, "[" + id + "] " + markerLabel, id, x, y, z);
        bcat.addMarker(m);
        // The marker file is written first; onMarkerAdded may then also write a backup, and
        // loadAll rebuilds the whole map, including the new marker.
        markerStorage.saveAll(false);
        markerStorage.onMarkerAdded();
        loadAll();
        reloadBlueMapLight();
        return true;
    }

    /**
     * The chest must already be in CacheStorage under markerId; the live marker is built here
     * directly, not through loadAll.
     */
    public boolean createCacheMarker(String world, Player p, String markerId, String label, String markerDate) {
        Category catDef = categories.get("cache");
        Optional<BlueMapMap> optMap = getMapForWorld(world);
        if (catDef == null || optMap.isEmpty()) return false;
        Optional<CacheChest> cOpt = cacheStorage.get(world, markerId);
        if (cOpt.isEmpty()) return false;
        CacheChest chest = cOpt.get();
        BluegeoCategory bcat = markerStorage.of(world).stream()
                .filter(c -> c.getCategory().equalsIgnoreCase(catDef.key()))
                .findFirst()
                .orElseGet(() -> { BluegeoCategory n = new BluegeoCategory(catDef.key(), catDef.label()); markerStorage.of(world).add(n); return n; });
        double x = Math.round(p.getLocation().getX() * 10.0) / 10.0;
        double y = Math.round(p.getLocation().getY() * 10.0) / 10.0;
        double z = Math.round(p.getLocation().getZ() * 10.0) / 10.0;
        // The label serves as both the marker label and the list label, with no id in front.
        BluegeoMarker bm = new BluegeoMarker(catDef.key(), label, label, markerId, x, y, z);
        bcat.addMarker(bm);
        // The icon is read from the plugin jar by the category's icon file name with ".png" added,
        // not taken from the registry as loadAll does.
        String html = HtmlFormatter.clickableCache(chest, IconFactory.fromJar(catDef.iconFile() + ".png", rng), markerId, catDef.label(), label, markerDate, cfg);
        MarkerSet set = optMap.get().getMarkerSets().computeIfAbsent("cache", k -> MarkerSet.builder().label(catDef.label()).build());
        HtmlMarker hm = HtmlMarker.builder().label(label).html(html).position(x, y, z).maxDistance(cfg.getInt("options.MARKER_HTML_VIEWDISTANCE", 3000)).anchor(32, 64).build();
        set.getMarkers().put(markerId, hm);
        // Only the marker file is written here; CacheStorage is not saved, and the backup counter
        // is not advanced.
        markerStorage.saveAll(false);
        reloadBlueMapLight();
        return true;
    }

    /**
     * Returns false when the world has no map or no category holds the id.
     */
    public boolean removeMarker(String world, String markerId) {
        Optional<BlueMapMap> optMap = getMapForWorld(world);
        if (optMap.isEmpty()) return false;
        BluegeoCategory cat = markerStorage.findCategory(world, markerId);
        if (cat == null) return false;
        cat.removeById(markerId);
        // The marker's set is not tracked, so the id is removed from every set of the map.
        for (MarkerSet s : optMap.get().getMarkerSets().values()) s.getMarkers().remove(markerId);
        markerStorage.saveAll(false);
        reloadBlueMapLight();
        return true;
    }

    /**
     * Cache ids are four letters drawn from a fixed alphabet; other ids are three digits. Draws
     * repeat until the id is free in the world.
     */
    public String generateMarkerId(String world, String categoryKey) {
        if ("cache".equals(categoryKey)) {
            String chars = "ABCDEFGHKMNOPQRSTUVWXYZ"; String id;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 4; i++) sb.append(chars.charAt(rng.nextInt(chars.length())));
                id = sb.toString();
            } while (cacheStorage.get(world, id).isPresent() || markerStorage.findCategory(world, id) != null);
            return id;
        }
        String chars = "0123456789"; String id;
        // All 1000 three-digit ids taken in this world: no id is left to draw.
        if (markerStorage.of(world).stream().flatMap(c -> c.getMarkers().keySet().stream())
                .filter(k -> k.matches("[0-9]{3}")).distinct().count() >= 1000) return null;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 3; i++) sb.append(chars.charAt(rng.nextInt(chars.length())));
            id = sb.toString();
        } while (markerStorage.findCategory(world, id) != null);
        return id;
    }

    /**
     * Rebuilds one cache marker's HTML from its chest's current label and date, keeping its stored
     * position and list label. It does nothing when any part is missing.
     */
    public void refreshCacheMarker(String world, String markerId) {
        Optional<BlueMapMap> optMap = getMapForWorld(world);
        if (optMap.isEmpty()) return;
        CacheChest chest = cacheStorage.get(world, markerId).orElse(null);
        if (chest == null) return;
        Category catDef = categories.get("cache");
        if (catDef == null) return;
        BluegeoCategory cat = markerStorage.findCategory(world, markerId);
        if (cat == null) return;
        BluegeoMarker m = cat.getMarkers().get(markerId);
        if (m == null) return;
        String html = HtmlFormatter.clickableCache(chest, IconFactory.fromJar(catDef.iconFile() + ".png", rng), markerId, catDef.label(), chest.getLabel(), chest.getMarkerDate(), cfg);
        MarkerSet set = optMap.get().getMarkerSets().get("cache");
        // Returns without change if the "cache" set has not been built yet on this map.
        if (set == null) return;
        HtmlMarker hm = HtmlMarker.builder().label(m.getListLabel()).html(html).position(m.getX(), m.getY(), m.getZ()).maxDistance(cfg.getInt("options.MARKER_HTML_VIEWDISTANCE", 3000)).anchor(32, 64).build();
        // The stored marker is unchanged, so nothing is saved here; only the live map is updated.
        set.getMarkers().put(markerId, hm);
        reloadBlueMapLight();
    }

    /**
     * Runs "bluemap reload light" as the console so that BlueMap picks up the changed marker sets;
     * any exception is logged as a warning and not rethrown.
     */
    private void reloadBlueMapLight() {
        try { Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), "bluemap reload light"); }
        catch (Exception e) { plugin.getLogger().warning("[BlueGeo] bluemap reload light failed: " + e.getMessage()); }
    }
}
