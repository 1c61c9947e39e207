/*
 * Holds markers in memory as an ordered map from world name to a list of categories, each holding
 * its markers, and saves them to one JSON file. MarkerManager reads and changes the lists through
 * of and findCategory, then calls saveAll. When backups are on, onMarkerAdded counts added markers
 * and, at the set number, writes a timestamped copy to the backup folder instead of the main file
 * and trims old copies. After a failed load, no save of either kind is written.
 */
package fr.dornemex.bluegeo.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.BluegeoCategory;
import fr.dornemex.bluegeo.data.BluegeoMarker;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarkerStorage {
    private final BlueGeoPlugin plugin;
    private final Path dataFile, backupFolder;
    private final boolean backupMode;
    private final int backupEvery, backupKeep;
    private final String backupPrefix;

    /**
     * LinkedHashMap keeps worlds in insertion order, which sets the order of the saved file and of
     * the categories MarkerManager walks.
     */
    private final Map<String, List<BluegeoCategory>> worldCategories = new LinkedHashMap<>();
    /**
     * Markers added since the last backup; reset only after a backup is written.
     */
    private int markersSinceBackup = 0;
    /**
     * Set by a failed load and cleared by a load that succeeds; saveAll checks it first.
     */
    private boolean loadFailed = false;

    public MarkerStorage(BlueGeoPlugin plugin) {
        this.plugin = plugin;
        BlueGeoConfig cfg = plugin.config();
        this.dataFile = plugin.getDataFolder().toPath().resolve(cfg.getString("options.DATA_MARKERS_FILEPATH", "bluegeo.markers"));
        this.backupFolder = plugin.getDataFolder().toPath().resolve(cfg.getString("options.BACKUP_FOLDER", "bluegeo_backups"));
        this.backupMode = cfg.getBoolean("options.BACKUP_MODE", true);
        this.backupEvery = cfg.getInt("options.BACKUP_EVERY_X_MARKERS", 10);
        this.backupKeep = cfg.getInt("options.BACKUP_KEEP_FILES", 5);
        this.backupPrefix = cfg.getString("options.BACKUP_PREFIX", "bluegeo_backup");
    }

    public Map<String, List<BluegeoCategory>> all() { return worldCategories; }
    /**
     * Creates and stores an empty list for an unknown world, so callers can add categories to the
     * list they get back.
     */
    public List<BluegeoCategory> of(String world) { return worldCategories.computeIfAbsent(world, k -> new ArrayList<>()); }

    /**
     * Marker ids are compared ignoring case, so "abcd" finds the category holding marker "ABCD".
     */
    public BluegeoCategory findCategory(String world, String markerId) {
        for (BluegeoCategory c : of(world)) for (BluegeoMarker m : c.getMarkers().values())
            if (m.getMarkerId().equalsIgnoreCase(markerId)) return c;
        return null;
    }

    public void load() {
        if (!Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            worldCategories.clear();
            for (Map.Entry<String, JsonElement> w : root.entrySet()) {
                List<BluegeoCategory> cats = new ArrayList<>();
                // Each world maps to an array of category objects; anything else throws and marks
                // the load as failed.
                for (JsonElement ce : w.getValue().getAsJsonArray()) cats.add(BluegeoCategory.fromJson(ce.getAsJsonObject()));
                worldCategories.put(w.getKey(), cats);
            }
            loadFailed = false;
        } catch (Exception e) { loadFailed = true; plugin.getLogger().warning("Error loading markers: " + e.getMessage()); }
    }

    public void saveAll(boolean forceBackup) {
        // A file that could not be read is kept as it is, not overwritten with what was read of it.
        if (loadFailed) { plugin.getLogger().warning("Markers not saved: " + dataFile + " could not be read."); return; }
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<BluegeoCategory>> e : worldCategories.entrySet()) {
            JsonArray arr = new JsonArray();
            for (BluegeoCategory c : e.getValue()) arr.add(c.toJson());
            root.add(e.getKey(), arr);
        }
        // A backup only writes the backup copy; the main file is not written on that call.
        Path target = dataFile;
        if (forceBackup) {
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
            // The copy is named from the prefix and the current time, e.g. prefix bluegeo_backup
            // at 14:30:05 gives bluegeo_backup_<date>_143005.markers.
            target = backupFolder.resolve(backupPrefix + "_" + stamp + ".markers");
        }
        try { Files.createDirectories(target.getParent());
              try (Writer w = Files.newBufferedWriter(target)) { new GsonBuilder().setPrettyPrinting().create().toJson(root, w); }
        } catch (Exception e) { plugin.getLogger().warning("Error saving markers: " + e); }
        // Trimming runs even when writing the backup failed.
        if (forceBackup) cleanBackups();
    }

    public boolean removeById(String world, String id) {
        for (BluegeoCategory c : of(world)) if (c.removeById(id)) return true;
        return false;
    }

    public boolean loadFailed() { return loadFailed; }

    /**
     * With the default of 10, the tenth marker added since the last backup triggers a backup, and
     * the count starts again at zero.
     */
    public void onMarkerAdded() {
        if (!backupMode) return;
        markersSinceBackup++;
        if (markersSinceBackup >= backupEvery) { saveAll(true); markersSinceBackup = 0; }
    }

    /**
     * Keeps only the newest backupKeep files with the prefix: with 8 files and a keep of 5, they
     * are sorted oldest first and the first 3 are deleted.
     */
    private void cleanBackups() {
        File dir = backupFolder.toFile();
        File[] files = dir.listFiles((d, n) -> n.startsWith(backupPrefix));
        // listFiles returns null when the folder does not exist, so there is nothing to trim.
        if (files == null || files.length <= backupKeep) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - backupKeep; i++) files[i].delete();
    }
}
