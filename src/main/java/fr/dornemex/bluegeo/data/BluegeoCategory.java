/*
 * Groups map markers under one category key and label, keyed by marker id in insertion order.
 * Converts the whole group to and from a JSON object whose markers array holds each marker's own
 * BluegeoMarker JSON.
 */
package fr.dornemex.bluegeo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluegeoCategory {
    private final String categoryKey;
    private final String categoryLabel;
    private final Map<String, BluegeoMarker> markers = new LinkedHashMap<>();

    public BluegeoCategory(String key, String label) {
        this.categoryKey = key; this.categoryLabel = label;
    }

    public String getCategory()      { return categoryKey; }
    public String getCategoryLabel() { return categoryLabel; }
    public Map<String, BluegeoMarker> getMarkers() { return markers; }

    /**
     * A marker whose id is already present replaces the old one but keeps the old position in the
     * order, so ids stay unique.
     */
    public void addMarker(BluegeoMarker m)    { markers.put(m.getMarkerId(), m); }
    public boolean removeById(String id)      { return markers.remove(id) != null; }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("category_label", categoryLabel);
        o.addProperty("category",       categoryKey);
        JsonArray arr = new JsonArray();
        // Markers are written in map order, which is the order they were first added.
        for (BluegeoMarker m : markers.values()) arr.add(m.toJson());
        o.add("markers", arr);
        return o;
    }

    /**
     * The category, category_label and markers keys are all required. If one is missing, get or
     * getAsJsonArray returns null and the call fails with a NullPointerException.
     */
    public static BluegeoCategory fromJson(JsonObject o) {
        BluegeoCategory cat = new BluegeoCategory(
            o.get("category").getAsString(),
            o.get("category_label").getAsString());
        for (JsonElement e : o.getAsJsonArray("markers"))
            cat.addMarker(BluegeoMarker.fromJson(e.getAsJsonObject()));
        return cat;
    }
}
