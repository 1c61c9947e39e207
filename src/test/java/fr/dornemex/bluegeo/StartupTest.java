/*
 * Checks start-up consistency, map drawing when BlueMap starts, and saving when the server stops.
 * writeData() lays down chest blocks and data files before the plugin loads, so its first load
 * meets caches and markers in known states. The tests then check which caches and markers survive,
 * that removals are written back at once, that unreadable files are left alone, and that changes
 * held only in memory reach the JSON files on stop.
 */
package fr.dornemex.bluegeo;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.dornemex.bluegeo.data.BluegeoCategory;
import fr.dornemex.bluegeo.data.BluegeoMarker;
import fr.dornemex.bluegeo.data.CacheChest;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** Start-up check, BlueMap's start and the server's stop. */
class StartupTest extends ServerTest {

    /**
     * Builds a placed cache at (x, 64, x) with a creator and an HTML label, ready for toJson().
     */
    private static CacheChest placed(String id, int x) {
        CacheChest c = new CacheChest("world", id);
        c.setCreatorUuid("uuid-" + id);
        c.setCreatorName("Alice");
        c.setX((double) x); c.setY(64.0); c.setZ((double) x);
        c.setPlaced(true);
        c.setLabel("<b>hint " + id + "</b>");
        return c;
    }

    /**
     * Data files: SOUN sound (chest and marker), GONE whose chest is gone, NOMK placed with no
     * marker, ORPH a cache marker with no data; a "red" marker beside them.
     */
    private void writeData() throws IOException {
        // The server is created without loading the plugin, so blocks and files can be set up
        // first.
        server = new Server(dir.toFile());
        // Chest blocks exist only at 1 and 3; the GONE cache at 2 has no block.
        block(1, 64, 1).setType(Material.CHEST);
        block(3, 64, 3).setType(Material.WAXED_COPPER_CHEST);

        JsonObject caches = new JsonObject();
        // Three placed caches are written to bluegeo.caches under world, then caches, then each
        // id.
        for (CacheChest c : new CacheChest[]{placed("SOUN", 1), placed("GONE", 2), placed("NOMK", 3)})
            caches.add(c.getCacheId(), c.toJson());
        JsonObject world = new JsonObject();
        world.add("caches", caches);
        JsonObject root = new JsonObject();
        root.add("world", world);
        write("bluegeo.caches", root);

        BluegeoCategory cache = new BluegeoCategory("cache", "Geocache");
        // Cache markers exist for SOUN, GONE and ORPH; NOMK has none, and ORPH has no cache data.
        for (String id : new String[]{"SOUN", "GONE", "ORPH"})
            cache.addMarker(new BluegeoMarker("cache", "hints", "hints", id, 10, 64, 10));
        BluegeoCategory red = new BluegeoCategory("red", "Red event");
        // A plain marker in another category, which the start-up check must leave alone.
        red.addMarker(new BluegeoMarker("red", "Spawn", "[042] Spawn", "042", 0, 70, 0));
        JsonArray cats = new JsonArray();
        cats.add(cache.toJson());
        cats.add(red.toJson());
        JsonObject markers = new JsonObject();
        markers.add("world", cats);
        write("bluegeo.markers", markers);
    }

    @Test
    void startupCheckKeepsSoundCachesAndRemovesTheRest() throws IOException {
        writeData();
        server.getPluginManager().loadPlugins();
        BlueGeoPlugin plugin = BlueGeoPlugin.get();

        // Only SOUN, which has both a block and a marker, remains, and it is the one protected
        // chest.
        assertTrue(plugin.caches().get("world", "SOUN").isPresent());
        assertTrue(plugin.protection().isProtected(block(1, 64, 1)));
        assertEquals(1, plugin.protection().protectedCount());
        assertTrue(plugin.caches().get("world", "GONE").isEmpty());
        // NOMK is dropped and its copper chest block is cleared, even though the block exists.
        assertTrue(plugin.caches().get("world", "NOMK").isEmpty());
        assertEquals(Material.AIR, block(3, 64, 3).getType());
        assertNull(plugin.markers().findCategory("world", "GONE"));
        assertNull(plugin.markers().findCategory("world", "ORPH"));
        assertNotNull(plugin.markers().findCategory("world", "042"));

        // What was removed is saved at once.
        assertEquals(1, json("bluegeo.caches").getAsJsonObject("world").getAsJsonObject("caches").size());
        assertFalse(json("bluegeo.markers").toString().contains("ORPH"));
    }

    @Test
    void unreadableDataFilesAreNeitherActedOnNorOverwritten() throws IOException {
        writeData();
        // The markers file is cut off mid-array, and the profiles entry holds only a player name.
        String markers = "{\"world\": [";
        String profiles = "{\"uuid-a\": {\"player_name\": \"Alice\"}}";
        Files.writeString(data("bluegeo.markers"), markers);
        Files.writeString(data("bluegeo.profiles"), profiles);
        server.getPluginManager().loadPlugins();

        // With the markers file unreadable, the start-up check takes no action: NOMK and its
        // copper chest both stay.
        assertTrue(BlueGeoPlugin.get().caches().get("world", "NOMK").isPresent());
        assertEquals(Material.WAXED_COPPER_CHEST, block(3, 64, 3).getType());
        // Crafting changes a profile, and stop must still leave both files exactly as written.
        craft(server.player("Alice"));
        server.stop();
        // server is set to null so the @AfterEach stop is not run a second time.
        server = null;
        assertEquals(markers, Files.readString(data("bluegeo.markers")));
        assertEquals(profiles, Files.readString(data("bluegeo.profiles")));
    }

    @Test
    void blueMapStartPutsStoredMarkersOnTheMap() throws IOException {
        writeData();
        server.getPluginManager().loadPlugins();
        // The plugin loads before BlueMap starts, so the map markers below can only come from
        // drawing the stored markers when BlueMap comes up.
        enableBlueMap();

        assertEquals("[042] Spawn", mapMarker("red", "042").getLabel());
        assertArrayEquals(new double[]{0, 70, 0}, mapMarker("red", "042").getPosition());
        String html = mapMarker("cache", "SOUN").getHtml();
        assertTrue(html.contains("<b>hint SOUN</b>"), html);
        // The cache marker's HTML carries both the label and the creator's name.
        assertTrue(html.contains("owner: Alice"), html);
    }

    @Test
    void stopSavesMarkersCachesAndProfiles() throws IOException {
        BlueGeoPlugin plugin = start();
        // These changes are made only in memory, with no save call, and must reach all three files
        // on stop.
        plugin.caches().put(new CacheChest("world", "KEEP"));
        plugin.markers().of("world").add(new BluegeoCategory("red", "Red event"));
        plugin.profiles().getOrCreate("uuid-bob", "Bob").logCache(true, 40);

        server.stop();
        server = null;

        assertTrue(json("bluegeo.caches").getAsJsonObject("world").getAsJsonObject("caches").has("KEEP"));
        assertEquals("red", json("bluegeo.markers").getAsJsonArray("world").get(0).getAsJsonObject().get("category").getAsString());
        assertEquals(40, json("bluegeo.profiles").getAsJsonObject("uuid-bob").get("geoexperience").getAsInt());
    }
}
