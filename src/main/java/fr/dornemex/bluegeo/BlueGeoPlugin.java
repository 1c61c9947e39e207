/*
 * Bukkit plugin entry point that on enable loads the config, the category registry and the marker,
 * cache and profile storages, then checks caches against the world and the markers before wiring
 * up commands and events. verifyAllCaches cross-checks the chest block and marker of each placed
 * cache, and the data of each cache-category marker. It queues stale entries, deletes them only
 * after both scans, then saves. The storages, registry, config and protection are created once
 * here and shared with the manager, command and listener through constructor arguments and the
 * accessor methods. On disable each storage is saved independently.
 */
package fr.dornemex.bluegeo;

import fr.dornemex.bluegeo.categories.CategoryRegistry;
import fr.dornemex.bluegeo.command.BlueGeoCommand;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.BluegeoCategory;
import fr.dornemex.bluegeo.data.BluegeoMarker;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.listener.BlueGeoListener;
import fr.dornemex.bluegeo.markers.MarkerManager;
import fr.dornemex.bluegeo.storage.CacheStorage;
import fr.dornemex.bluegeo.storage.MarkerStorage;
import fr.dornemex.bluegeo.storage.ProfileStorage;
import fr.dornemex.bluegeo.util.Protection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BlueGeoPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable; get() returns null until then.
     */
    private static BlueGeoPlugin instance;

    private BlueGeoConfig config;
    private CategoryRegistry categories;
    private MarkerStorage markerStorage;
    private CacheStorage cacheStorage;
    private ProfileStorage profileStorage;
    private Protection protection;
    private MarkerManager markerManager;

    @Override
    public void onEnable() {
        instance = this;

        // Writes the bundled default config.yml when none exists, so BlueGeoConfig has a file to
        // read; it must run before CategoryRegistry, whose constructor calls plugin.config() for
        // every label.
        saveDefaultConfig();
        config = new BlueGeoConfig(this);
        categories = new CategoryRegistry(this);

        markerStorage = new MarkerStorage(this);
        cacheStorage = new CacheStorage(this);
        profileStorage = new ProfileStorage(this);

        // Storages are loaded before Protection and the verification, both of which read their
        // contents.
        markerStorage.load();
        cacheStorage.load();
        profileStorage.load();

        protection = new Protection(cacheStorage);
        protection.init();

        // Skipped when caches or markers could not be read, so their absence removes nothing.
        if (!markerStorage.loadFailed() && !cacheStorage.loadFailed()) verifyAllCaches();

        // Runs again after the verification, which can remove entries from the cacheStorage that
        // Protection was built with, so the logged count follows the current data.
        protection.init();
        getLogger().info("[BlueGeo] " + protection.protectedCount() + " chest(s) protected.");

        // Built only after verification, so it starts from the cleaned storages.
        markerManager = new MarkerManager(this, categories, markerStorage, cacheStorage, config);

        // getCommand returns null when the plugin description declares no such command; the
        // executor and tab completer then stay unregistered.
        PluginCommand cmd = getCommand("bluegeo");
        if (cmd != null) {
            // One object serves as both the executor and the tab completer.
            BlueGeoCommand bc = new BlueGeoCommand(this, markerManager, cacheStorage, profileStorage, categories, config);
            cmd.setExecutor(bc);
            cmd.setTabCompleter(bc);
        }

        getServer().getPluginManager().registerEvents(
                new BlueGeoListener(this, protection, markerManager, cacheStorage, profileStorage, categories, config), this);

        markerManager.registerBlueMapListener();

        getLogger().info("[BlueGeo] Plugin enabled.");
    }

    @Override
    public void onDisable() {
        // Each save has its own try, so a failure in one still lets the others run; exceptions are
        // dropped silently.
        try {
            markerStorage.saveAll(false);
        } catch (Exception ignored) {
        }
        try {
            cacheStorage.saveAll();
        } catch (Exception ignored) {
        }
        try {
            profileStorage.saveAll();
        } catch (Exception ignored) {
        }
    }

    public static BlueGeoPlugin get() {
        return instance;
    }

    public BlueGeoConfig config() {
        return config;
    }

    public CategoryRegistry categories() {
        return categories;
    }

    public MarkerStorage markers() {
        return markerStorage;
    }

    public CacheStorage caches() {
        return cacheStorage;
    }

    public ProfileStorage profiles() {
        return profileStorage;
    }

    public MarkerManager markerManager() {
        return markerManager;
    }

    public Protection protection() {
        return protection;
    }

    /**
     * Names of the block materials that count as cache chests: the plain chest plus the copper
     * chest variants, waxed or not. List.of gives an unmodifiable list, built again on each call.
     */
    public List<String> getCacheChestMaterials() {
        return List.of(
                "CHEST",
                "COPPER_CHEST",
                "EXPOSED_COPPER_CHEST",
                "WEATHERED_COPPER_CHEST",
                "OXIDIZED_COPPER_CHEST",
                "WAXED_COPPER_CHEST",
                "WAXED_EXPOSED_COPPER_CHEST",
                "WAXED_WEATHERED_COPPER_CHEST",
                "WAXED_OXIDIZED_COPPER_CHEST"
        );
    }

    /**
     * Runs two scans, one over the caches of loaded worlds and one over stored markers, then
     * applies the removals. Example: cache c1, whose block was replaced by dirt, is queued in both
     * lists. Later its marker is removed if findCategory still finds it, and its data is removed,
     * giving one removal of each, and both storages are saved.
     */
    private void verifyAllCaches() {
        int okWithMarker = 0;
        int missingChest = 0;
        int missingMarker = 0;
        int notPlaced = 0;

        int removedMarkers = 0;
        int removedCaches = 0;
        int removedChestsFromWorld = 0;

        List<String[]> markersToRemove = new ArrayList<>();
        List<String[]> cachesToRemove = new ArrayList<>();

        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();

            // Only caches in worlds that are currently loaded are checked; caches in other worlds
            // are left untouched.
            for (CacheChest cache : cacheStorage.allForWorld(worldName)) {
                // Unplaced caches have no position to check, so they are only counted and never
                // removed.
                if (!cache.isPlaced() || cache.getX() == null) {
                    notPlaced++;
                    getLogger().info("[BlueGeo] Cache %s for player %s not placed.".formatted(cache.getCacheId(), cache.getCreatorName()));
                    continue;
                }

                Block block = new Location(world, cache.getX(), cache.getY(), cache.getZ()).getBlock();
                // The block must still be one of the configured cache chest types; otherwise both
                // the marker and the cache data are queued for removal.
                if (!config.isCacheChest(block.getType())) {
                    missingChest++;
                    getLogger().warning("[BlueGeo] Cache %s chest missing or changed (player %s).".formatted(cache.getCacheId(), cache.getCreatorName()));
                    markersToRemove.add(new String[]{worldName, cache.getCacheId()});
                    cachesToRemove.add(new String[]{worldName, cache.getCacheId()});
                    continue;
                }

                BluegeoCategory cat = markerStorage.findCategory(worldName, cache.getCacheId());
                // Chest present but no marker: the data is queued for removal, and the chest block
                // is removed right away through Protection, unlike the deferred data removals.
                if (cat == null) {
                    missingMarker++;
                    getLogger().warning("[BlueGeo] Cache %s placed in world NOT in markers (player %s).".formatted(cache.getCacheId(), cache.getCreatorName()));

                    if (cache.isPlaced()) {
                        // Remove data cache
                        cachesToRemove.add(new String[]{worldName, cache.getCacheId()});
                        if (protection.removeChest(worldName, cache.getX(), cache.getY(), cache.getZ())) {
                            removedChestsFromWorld++;
                        } else {
                            getLogger().warning("[BlueGeo] Error on removing this chest.");
                        }
                    }
                    continue;
                }

                okWithMarker++;
            }

        }

        // Second scan, over categories named cache in any letter case. Queued removals are not
        // applied yet, so a marker whose cache was queued above still finds its data and is not
        // queued again.
        int markersWithoutData = 0;
        for (Map.Entry<String, List<BluegeoCategory>> worldEntry : markerStorage.all().entrySet()) {
            String world = worldEntry.getKey();
            for (BluegeoCategory cat : worldEntry.getValue()) {
                if (!cat.getCategory().equalsIgnoreCase("cache")) continue;
                for (BluegeoMarker marker : cat.getMarkers().values()) {
                    Optional<CacheChest> data = cacheStorage.get(world, marker.getMarkerId());
                    if (data.isEmpty()) {
                        markersWithoutData++;
                        getLogger().warning("[BlueGeo] Cache marker " + marker.getMarkerId() + " without cache data in world " + world + ".");
                        markersToRemove.add(new String[]{world, marker.getMarkerId()});
                    }
                }
            }
        }

        // Removals are applied only after both scans, so the scans never modify the collections
        // they iterate. A marker is counted only when findCategory locates it.
        for (String[] remove : markersToRemove) {
            String world = remove[0];
            String cacheID = remove[1];
            BluegeoCategory category = markerStorage.findCategory(world, cacheID);
            if (category != null) {
                category.removeById(cacheID);
                removedMarkers++;
            }
        }

        // Every queued cache is counted, whatever remove actually did.
        for (String[] remove : cachesToRemove) {
            String world = remove[0];
            String cacheID = remove[1];
            cacheStorage.remove(world, cacheID);
            removedCaches++;
        }

        // Final resume
        if (okWithMarker > 0)
            getLogger().info("[BlueGeo] BlueGeo active caches: " + okWithMarker);
        if (missingMarker > 0)
            getLogger().warning("[BlueGeo] Caches without marker: " + missingMarker);
        if (notPlaced > 0)
            getLogger().info("[BlueGeo] Caches not placed: " + notPlaced);
        if (missingChest > 0)
            getLogger().warning("[BlueGeo] Caches with broken chest: " + missingChest);
        if (markersWithoutData > 0)
            getLogger().warning("[BlueGeo] Cache markers without cache data: " + markersWithoutData);
        if (removedMarkers > 0)
            getLogger().info("[BlueGeo] Markers removed on load: " + removedMarkers);
        if (removedCaches > 0)
            getLogger().info("[BlueGeo] Caches data removed on load: " + removedCaches);
        if (removedChestsFromWorld > 0)
            getLogger().info("[BlueGeo] Chests removed from world on load: " + removedChestsFromWorld);

        // Only storages that had something queued are saved.
        if (!markersToRemove.isEmpty()) {
            markerStorage.saveAll(false);
        }
        if (!cachesToRemove.isEmpty()) {
            cacheStorage.saveAll();
        }
    }
}
