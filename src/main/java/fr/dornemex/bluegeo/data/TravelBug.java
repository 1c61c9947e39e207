/*
 * Represents one travel bug by its serial code, with an optional name, a code, the cache it
 * currently sits in and an append-only JSON history of moves. logMove records each move and
 * updates the current cache, and toJson and fromJson carry all of this through JSON.
 */
package fr.dornemex.bluegeo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TravelBug {
    private String serialCode;
    private String name;
    private String geocachingCode;
    private String currentCacheId;
    /**
     * Every logMove appends one entry with player, cache, action and ts keys; nothing here removes
     * entries.
     */
    private final JsonArray history = new JsonArray();

    public TravelBug(String serialCode) { this.serialCode = serialCode; }

    public String getSerialCode()     { return serialCode; }
    /**
     * A missing name is reported as "Unnamed TB", while toJson still writes the stored null.
     */
    public String getName()           { return name != null ? name : "Unnamed TB"; }
    public String getGeocachingCode() { return geocachingCode; }
    public String getCurrentCacheId() { return currentCacheId; }

    public void logMove(String player, String cacheId, String action, String timestamp) {
        JsonObject entry = new JsonObject();
        entry.addProperty("player", player);
        entry.addProperty("cache",  cacheId);
        entry.addProperty("action", action);
        entry.addProperty("ts",     timestamp);
        history.add(entry);
        // Only a dropped bug stays in a cache
        currentCacheId = "drop".equals(action) ? cacheId : null;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("serial_code",     serialCode);
        o.addProperty("name",            name);
        o.addProperty("geocaching_code", geocachingCode);
        o.addProperty("current_cache_id",currentCacheId);
        o.add("history", history);
        return o;
    }

    /**
     * Only serial_code is required. The name, code and current cache become null when absent or
     * null, and history entries are copied one by one when present.
     */
    public static TravelBug fromJson(JsonObject o) {
        TravelBug tb = new TravelBug(o.get("serial_code").getAsString());
        tb.name            = (o.has("name")             && !o.get("name").isJsonNull())             ? o.get("name").getAsString()             : null;
        tb.geocachingCode  = (o.has("geocaching_code")  && !o.get("geocaching_code").isJsonNull())  ? o.get("geocaching_code").getAsString()  : null;
        tb.currentCacheId  = (o.has("current_cache_id") && !o.get("current_cache_id").isJsonNull()) ? o.get("current_cache_id").getAsString() : null;
        if (o.has("history"))
            for (JsonElement e : o.getAsJsonArray("history")) tb.history.add(e);
        return tb;
    }
}
