/*
 * Keeps player profiles in memory by uuid and saves them all to one JSON file. New or changed
 * profiles go into a dirty map; saveDirty writes the whole file only when that map is not empty,
 * and a successful write clears it. After a failed load, saveAll refuses to write, so the file is
 * kept as it was.
 */
package fr.dornemex.bluegeo.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.data.PlayerProfile;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileStorage {
    private final BlueGeoPlugin plugin;
    private final Path dataFile;
    private final Map<String, PlayerProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Profiles changed since the last successful save; only whether it is empty is checked, and
     * the whole map of profiles is always written.
     */
    private final Map<String, PlayerProfile> pendingDirty = new ConcurrentHashMap<>();
    private boolean loadFailed = false;

    public ProfileStorage(BlueGeoPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = plugin.getDataFolder().toPath().resolve(plugin.config().profileOpt("DATA_PROFILES_FILEPATH"));
    }

    public PlayerProfile getOrCreate(String uuid, String name) {
        // Only a newly created profile is marked dirty, so it is written on the next saveDirty;
        // name is used only at creation.
        return profiles.computeIfAbsent(uuid, k -> { PlayerProfile p = new PlayerProfile(name); pendingDirty.put(uuid, p); return p; });
    }

    public PlayerProfile get(String uuid) { return profiles.get(uuid); }

    /**
     * Does nothing for a uuid without a loaded profile.
     */
    public void markDirty(String uuid) { PlayerProfile p = profiles.get(uuid); if (p != null) pendingDirty.put(uuid, p); }

    public void load() {
        if (!Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Both maps are cleared only after the file has parsed, so a file that cannot be
            // parsed leaves the profiles already in memory.
            profiles.clear(); pendingDirty.clear();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) profiles.put(e.getKey(), PlayerProfile.fromJson(e.getValue().getAsJsonObject()));
        } catch (Exception e) { loadFailed = true; plugin.getLogger().warning("Error loading profiles: " + e.getMessage()); }
    }

    public void saveAll() {
        // A file that could not be read is kept as it is, not overwritten with what was read of it.
        if (loadFailed) { plugin.getLogger().warning("Profiles not saved: " + dataFile + " could not be read."); return; }
        JsonObject root = new JsonObject();
        for (Map.Entry<String, PlayerProfile> e : profiles.entrySet()) root.add(e.getKey(), e.getValue().toJson());
        try { Files.createDirectories(dataFile.getParent());
              try (Writer w = Files.newBufferedWriter(dataFile)) { new GsonBuilder().setPrettyPrinting().create().toJson(root, w); }
              // Cleared only after the write succeeds, so a failed write leaves the dirty profiles
              // to be tried again on the next save.
              pendingDirty.clear();
        } catch (Exception e) { plugin.getLogger().warning("Error saving profiles: " + e); }
    }

    public void saveDirty() {
        if (pendingDirty.isEmpty()) return;
        saveAll();
    }
}
