package fr.dornemex.bluegeo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.markers.HtmlMarker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs BlueGeo on the stand-in server in a fresh server folder, as a server enables it. */
abstract class ServerTest {

    @TempDir
    Path dir;
    Server server;
    BlueMapAPI blueMap;

    BlueGeoPlugin start() {
        // A new server in a fresh temp folder each time, so data files never carry over between
        // tests.
        server = new Server(dir.toFile());
        server.getPluginManager().loadPlugins();
        return BlueGeoPlugin.get();
    }

    /** BlueMap starts, then the plug-in's load delay (LOAD_TEMPO_SECONDS) passes. */
    void enableBlueMap() {
        blueMap = BlueMapAPI.enable(server);
        // 100 ticks, 5 seconds at 20 ticks a second; a longer load delay in config would need
        // more.
        for (int i = 0; i < 5 * 20; i++) server.getScheduler().tick();
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        // Disabled even when server is null, so one test's BlueMap never reaches the next.
        BlueMapAPI.disable();
    }

    Path data(String file) { return dir.resolve("plugins/BlueGeo").resolve(file); }

    JsonObject json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data(file))).getAsJsonObject();
    }

    void write(String file, JsonObject content) throws IOException {
        // The plugin folder may not exist before the plugin starts.
        Files.createDirectories(data(file).getParent());
        Files.writeString(data(file), content.toString());
    }

    Block block(int x, int y, int z) { return server.getWorlds().get(0).getBlockAt(x, y, z); }

    Player op(String name) {
        Player p = server.player(name);
        p.setOp(true);
        return p;
    }

    static String last(Player p) {
        List<String> r = p.received();
        // "" when nothing was received, so assertions fail on the value instead of throwing.
        return r.isEmpty() ? "" : r.get(r.size() - 1);
    }

    /** /bluegeo cache craft; the new cache's id. */
    String craft(Player p) {
        p.performCommand("bluegeo cache craft");
        // Takes the slot just before the first empty one, which holds only while the inventory
        // fills from slot 0 without gaps.
        String name = p.getInventory().getItem(p.getInventory().firstEmpty() - 1).getItemMeta().getItemName();
        return name.substring("GEOCACHE_".length());
    }

    /** Crafts a cache and places its chest there; its id. */
    String placeCache(Player p, int x, int y, int z) {
        String id = craft(p);
        p.place(block(x, y, z), p.getInventory().firstEmpty() - 1);
        return id;
    }

    /** The marker on the BlueMap map of the world. */
    HtmlMarker mapMarker(String set, String id) {
        var sets = blueMap.getWorld("world").orElseThrow().getMaps().iterator().next().getMarkerSets();
        // null when the set or the marker is absent.
        return sets.containsKey(set) ? sets.get(set).getMarkers().get(id) : null;
    }
}
