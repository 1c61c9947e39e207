package fr.dornemex.bluegeo.util;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.storage.CacheStorage;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Keeps in memory which block locations are placed cache chests, and answers protection checks
 * against that set.
 */
public class Protection {
    private final CacheStorage caches;

    public Protection(CacheStorage caches) {
        this.caches = caches;
    }

    // ── Protected location registry (held in memory) ───────────────────────────

    private final Set<Location> protectedLocations = new HashSet<>();

    /**
     * Rebuild the in-memory set from the persisted storage.
     */
    public void init() {
        // Clearing first lets init be called again without leaving entries for removed caches.
        protectedLocations.clear();
        for (World world : Bukkit.getWorlds()) {
            String key = world.getName();
            for (CacheChest cache : caches.allForWorld(key)) {
                // Only placed caches with all three coordinates set are protected; a missing
                // coordinate would fail when unboxed into Location.
                if (cache.getX() != null && cache.getY() != null && cache.getZ() != null && cache.isPlaced()) {
                    Location loc = new Location(world, cache.getX(), cache.getY(), cache.getZ());
                    protectedLocations.add(loc);
                }
            }
        }
    }

    public int protectedCount() {
        return protectedLocations.size();
    }

    /** Returns true if this block is a registered protected cache chest. */
    public boolean isProtected(Block b) {
        if (b == null) return false;
        // Set lookup relies on Location equality, so stored locations must match block coordinates
        // exactly, in the same world.
        return protectedLocations.contains(b.getLocation());
    }

    /**
     * Registers a newly placed cache chest location as protected
     * without a full re-init.
     */
    public void addProtected(Location loc) {
        protectedLocations.add(loc);
    }

    /**
     * Unregisters the location and, if the block there is a cache chest
     * type, replaces it with air.
     * Returns true if the block was one of our chests.
     */
    public boolean removeChest(String world, double x, double y, double z) {
        World worldObj = Bukkit.getWorld(world);
        if (worldObj == null) return false;
        Location loc = new Location(worldObj, x, y, z);
        Block block = loc.getBlock();
        // The location is unregistered before the block type is checked, so it stops being
        // protected even when the block is not a cache chest.
        protectedLocations.remove(loc);
        // Only blocks of a configured cache chest type become air; other blocks stay in place.
        if (BlueGeoPlugin.get().config().isCacheChest(block.getType())) {
            block.setType(Material.AIR);
            return true;
        }
        return false;
    }

}
