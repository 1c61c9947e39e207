/*
 * Models one cache chest in a world, from creation through placement, with its creator, optional
 * position and biome, a capped logbook of visits, the travel bug ids it holds and three date
 * strings. Position and several text fields stay null until set, and the placed flag records
 * placement separately. addLog appends a visit and trims the oldest entries to the limit read from
 * BlueGeoPluginCache at call time. toJson and fromJson round-trip every field, writing unset
 * values as JSON null and reading both null and absent keys back as null.
 */
package fr.dornemex.bluegeo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CacheChest {

    // ── World & ID ────────────────────────────────────────────────────────
    private final String world;
    private final String cacheId;

    // ── Creator ───────────────────────────────────────────────────────────
    private String creatorUuid;
    private String creatorName;

    // ── Placement ─────────────────────────────────────────────────────────
    private Double  x;
    private Double  y;
    private Double  z;
    private String  biome;
    private boolean placed;

    // ── Logbook ───────────────────────────────────────────────────────────
    private final List<LogEntry> logbook = new ArrayList<>();

    // ── Display ───────────────────────────────────────────────────────────
    private String label;

    // ── Travel Bugs ───────────────────────────────────────────────────────
    private List<String> travelBugs = new ArrayList<>();

    // ── Timestamps ────────────────────────────────────────────────────────
    private String createDate;
    private String placeDate;
    private String markerDate;

    public CacheChest(String world, String cacheId) {
        this.world   = world;
        this.cacheId = cacheId;
    }

    // ── Getters ───────────────────────────────────────────────────────────
    public String        getWorld()      { return world; }
    public String        getCacheId()    { return cacheId; }
    public String        getCreatorUuid(){ return creatorUuid; }
    public String        getCreatorName(){ return creatorName; }
    public Double        getX()          { return x; }
    public Double        getY()          { return y; }
    public Double        getZ()          { return z; }
    public String        getBiome()      { return biome; }
    public boolean       isPlaced()      { return placed; }
    /**
     * Returns the live list, so changes made by callers bypass the size limit that addLog
     * enforces.
     */
    public List<LogEntry>getLogbook()    { return logbook; }
    public String        getLabel()      { return label; }
    public List<String>  getTravelBugs() { return travelBugs; }
    public String        getCreateDate() { return createDate; }
    public String        getPlaceDate()  { return placeDate; }
    public String        getMarkerDate() { return markerDate; }

    // ── Setters ───────────────────────────────────────────────────────────
    public void setCreatorUuid(String v)     { this.creatorUuid = v; }
    public void setCreatorName(String v)     { this.creatorName = v; }
    public void setX(Double v)               { this.x = v; }
    public void setY(Double v)               { this.y = v; }
    public void setZ(Double v)               { this.z = v; }
    public void setBiome(String v)           { this.biome = v; }
    public void setPlaced(boolean v)         { this.placed = v; }
    public void setLabel(String v)           { this.label = v; }
    public void setTravelBugs(List<String> v){ this.travelBugs = v; }
    public void setCreateDate(String v)      { this.createDate = v; }
    public void setPlaceDate(String v)       { this.placeDate = v; }
    public void setMarkerDate(String v)      { this.markerDate = v; }

    /**
     * The stored text joins date and name as "date: name", for example "d1: Alex". With a limit of
     * 60 and 61 entries after the add, subList(0, 1).clear() removes the single oldest entry. A
     * limit of 0 empties the logbook after every add. The limit must be zero or more, because a
     * negative one puts the subList end past the list size and throws IndexOutOfBoundsException.
     */
    public void addLog(String date, String playerName, String playerUuid) {
        logbook.add(new LogEntry(date + ": " + playerName, playerUuid));
        int max = BlueGeoPluginCache.maxLogbookEntries();
        // Drop the oldest entries beyond the configured limit
        if (logbook.size() > max)
            logbook.subList(0, logbook.size() - max).clear();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("world",        world);
        o.addProperty("cache_id",     cacheId);
        o.addProperty("creator_uuid", creatorUuid);
        o.addProperty("creator_name", creatorName);
        // A null coordinate is written as JSON null, which fromJson reads back as null rather than
        // zero.
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
        o.addProperty("biome",        biome);
        o.addProperty("placed",       placed);
        o.addProperty("label",        label);

        JsonArray logArr = new JsonArray();
        for (LogEntry e : logbook) logArr.add(e.toJson());
        o.add("logbook", logArr);

        JsonArray tbArr = new JsonArray();
        for (String tb : travelBugs) tbArr.add(tb);
        o.add("travel_bugs", tbArr);

        o.addProperty("create_date",  createDate);
        o.addProperty("place_date",   placeDate);
        o.addProperty("marker_date",  markerDate);
        return o;
    }

    /**
     * world, cache_id, logbook and travel_bugs are required. A missing key makes get or
     * getAsJsonArray return null and the call fails with a NullPointerException, while the other
     * keys may be absent or null.
     */
    public static CacheChest fromJson(JsonObject o) {
        CacheChest c = new CacheChest(
            o.get("world").getAsString(),
            o.get("cache_id").getAsString());
        c.creatorUuid = (o.has("creator_uuid") && !o.get("creator_uuid").isJsonNull()) ? o.get("creator_uuid").getAsString() : null;
        c.creatorName = (o.has("creator_name") && !o.get("creator_name").isJsonNull()) ? o.get("creator_name").getAsString() : null;
        if (o.has("x") && !o.get("x").isJsonNull()) c.x = o.get("x").getAsDouble();
        if (o.has("y") && !o.get("y").isJsonNull()) c.y = o.get("y").getAsDouble();
        if (o.has("z") && !o.get("z").isJsonNull()) c.z = o.get("z").getAsDouble();
        if (o.has("biome") && !o.get("biome").isJsonNull()) c.biome = o.get("biome").getAsString();
        // An absent placed key means not placed; a present key must hold a boolean.
        c.placed     = o.has("placed") && o.get("placed").getAsBoolean();
        if (o.has("label") && !o.get("label").isJsonNull()) c.label = o.get("label").getAsString();
        
        // Entries are loaded without applying the size limit, so a saved logbook longer than the
        // limit stays that long until the next addLog trims it.
        for (JsonElement e : o.getAsJsonArray("logbook"))
            c.logbook.add(LogEntry.fromJson(e.getAsJsonObject()));
        for (JsonElement e : o.getAsJsonArray("travel_bugs"))
            c.travelBugs.add(e.getAsString());

        c.createDate = (o.has("create_date") && !o.get("create_date").isJsonNull()) ? o.get("create_date").getAsString() : null;
        c.placeDate  = (o.has("place_date")  && !o.get("place_date").isJsonNull())  ? o.get("place_date").getAsString()  : null;
        c.markerDate = (o.has("marker_date") && !o.get("marker_date").isJsonNull()) ? o.get("marker_date").getAsString() : null;
        return c;
    }

    /**
     * text already contains the date and the player name joined by addLog, and uuid identifies the
     * player. fromJson requires both keys to be present and non-null.
     */
    public record LogEntry(String text, String uuid) {
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("text", text);
            o.addProperty("uuid", uuid);
            return o;
        }
        public static LogEntry fromJson(JsonObject o) {
            return new LogEntry(o.get("text").getAsString(), o.get("uuid").getAsString());
        }
    }
}
