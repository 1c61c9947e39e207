// Stand-in for BlueMap's API: once enabled it has one map per world of the server, runs the
// onEnable consumers, and answers the console command "bluemap …" by writing every map's marker
// sets to bluemap/markers.json in the server folder (the web map itself is not rebuilt).
package de.bluecolored.bluemap.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;

public class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> enableConsumers = new ArrayList<>();
    private static BlueMapAPI instance;

    private final Map<String, BlueMapWorld> worlds = new LinkedHashMap<>();

    /** Runs at once when BlueMap is already enabled. */
    public static void onEnable(Consumer<BlueMapAPI> consumer) {
        enableConsumers.add(consumer);
        if (instance != null) consumer.accept(instance);
    }

    /** A world's name or the World itself. */
    public Optional<BlueMapWorld> getWorld(Object world) {
        return Optional.ofNullable(worlds.get(world instanceof World w ? w.getName() : String.valueOf(world)));
    }

    /** Stand-in for BlueMap's start on this server. */
    public static BlueMapAPI enable(Server server) {
        instance = new BlueMapAPI();
        for (World w : server.getWorlds()) instance.worlds.put(w.getName(), new BlueMapWorld(new BlueMapMap(w.getName())));
        PluginCommand command = new PluginCommand("bluemap", "/bluemap reload light", List.of());
        command.setExecutor((sender, cmd, label, args) -> {
            instance.writeMarkers(server.getFolder().toPath().resolve("bluemap/markers.json"));
            sender.sendMessage("BlueMap markers written");
            return true;
        });
        server.registerCommand(command);
        server.getLogger().info("BlueMap enabled");
        List.copyOf(enableConsumers).forEach(c -> c.accept(instance));
        return instance;
    }

    /** Stand-in for BlueMap's stop: a later start begins with no map and no consumer. */
    public static void disable() {
        instance = null;
        // Unlike BlueMap, which keeps onEnable consumers and calls them again on the next enable.
        enableConsumers.clear();
    }

    private void writeMarkers(Path file) {
        Map<String, Object> maps = new LinkedHashMap<>();
        for (BlueMapWorld w : worlds.values())
            for (BlueMapMap m : w.getMaps()) maps.put(m.getId(), m.getMarkerSets());
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(maps, out);
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
