/*
 * Tracks one player's geocaching counters and experience points, plus a map of travel bugs kept in
 * insertion order. logCache, createCache, placeCache and removeCache each bump one counter and
 * adjust experience together. toJson and fromJson carry every counter and each travel bug through
 * TravelBug's own JSON form.
 */
package fr.dornemex.bluegeo.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerProfile {
    private final String playerName;
    private int geoexperience;
    private int cachesCreated;
    private int cachesPlaced;
    private int cachesLogged;
    private int cachesRemoved;
    private int cachesNotFound;
    private int travelBugsEventLog;
    private int travelBugsLog;
    private int travelBugsDrop;
    private int travelBugsTake;
    private final Map<String, TravelBug> travelBugs = new LinkedHashMap<>();

    public PlayerProfile(String name) { this.playerName = name; }

    public String getPlayerName()     { return playerName; }
    public int getGeoexperience()     { return geoexperience; }
    public int getCachesCreated()     { return cachesCreated; }
    public int getCachesPlaced()      { return cachesPlaced; }
    public int getCachesLogged()      { return cachesLogged; }
    public int getCachesRemoved()     { return cachesRemoved; }

    /**
     * On a successful find, the xp is added and cachesLogged increases. On a failed find, only
     * cachesNotFound increases and experience is left unchanged.
     */
    public void logCache(boolean success, int xpAmount) {
        if (success) { cachesLogged++; geoexperience += xpAmount; }
        else           cachesNotFound++;
    }

    public void createCache(int xp) { cachesCreated++; geoexperience += xp; }
    public void placeCache(int xp)  { cachesPlaced++;  geoexperience += xp; }
    /**
     * Experience is clamped at zero: with 30 points, removing a cache worth 50 leaves 0, not -20.
     */
    public void removeCache(int xp) { cachesRemoved++; geoexperience = Math.max(0, geoexperience - xp); }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("player_name",        playerName);
        o.addProperty("geoexperience",      geoexperience);
        o.addProperty("caches_created",     cachesCreated);
        o.addProperty("caches_placed",      cachesPlaced);
        o.addProperty("caches_logged",      cachesLogged);
        o.addProperty("caches_removed",     cachesRemoved);
        o.addProperty("caches_not_found",   cachesNotFound);
        o.addProperty("travel_bugs_event_log", travelBugsEventLog);
        o.addProperty("travel_bugs_log",    travelBugsLog);
        o.addProperty("travel_bugs_drop",   travelBugsDrop);
        o.addProperty("travel_bugs_take",   travelBugsTake);
        JsonObject tbObj = new JsonObject();
        // Each travel bug is stored as a JSON object property under its map key, in map order.
        for (var e : travelBugs.entrySet()) tbObj.add(e.getKey(), e.getValue().toJson());
        o.add("travel_bugs", tbObj);
        return o;
    }

    /**
     * Every counter key is required, and a missing one fails with a NullPointerException. Only
     * travel_bugs may be absent, which leaves the map empty.
     */
    public static PlayerProfile fromJson(JsonObject o) {
        PlayerProfile p = new PlayerProfile(o.get("player_name").getAsString());
        p.geoexperience        = o.get("geoexperience").getAsInt();
        p.cachesCreated        = o.get("caches_created").getAsInt();
        p.cachesPlaced         = o.get("caches_placed").getAsInt();
        p.cachesLogged         = o.get("caches_logged").getAsInt();
        p.cachesRemoved        = o.get("caches_removed").getAsInt();
        p.cachesNotFound       = o.get("caches_not_found").getAsInt();
        p.travelBugsEventLog   = o.get("travel_bugs_event_log").getAsInt();
        p.travelBugsLog        = o.get("travel_bugs_log").getAsInt();
        p.travelBugsDrop       = o.get("travel_bugs_drop").getAsInt();
        p.travelBugsTake       = o.get("travel_bugs_take").getAsInt();
        if (o.has("travel_bugs")) {
            for (var e : o.getAsJsonObject("travel_bugs").entrySet())
                p.travelBugs.put(e.getKey(), TravelBug.fromJson(e.getValue().getAsJsonObject()));
        }
        return p;
    }
}
