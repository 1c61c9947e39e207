/*
 * Holds one immutable map marker: its category, two display texts, an id and a 3D position.
 * Converts it to and from a flat JSON object with snake_case keys, which BluegeoCategory uses for
 * each entry of its markers array.
 */
package fr.dornemex.bluegeo.data;

import com.google.gson.JsonObject;

public class BluegeoMarker {

    private final String category;
    private final String label;
    private final String listLabel;
    private final String markerId;
    private final double x, y, z;

    public BluegeoMarker(String category, String label, String listLabel,
                         String markerId, double x, double y, double z) {
        this.category  = category;
        this.label     = label;
        this.listLabel = listLabel;
        this.markerId  = markerId;
        this.x         = x;
        this.y         = y;
        this.z         = z;
    }

    public String getCategory()  { return category; }
    public String getLabel()     { return label; }
    public String getListLabel() { return listLabel; }
    public String getMarkerId()  { return markerId; }
    public double getX()         { return x; }
    public double getY()         { return y; }
    public double getZ()         { return z; }

    /**
     * Every field is always written, so a marker written here carries all seven keys when read
     * back by fromJson.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("category",    category);
        o.addProperty("label",       label);
        o.addProperty("list_label",  listLabel);
        o.addProperty("marker_id",   markerId);
        o.addProperty("x",           x);
        o.addProperty("y",           y);
        o.addProperty("z",           z);
        return o;
    }

    /**
     * Only label may be absent. A missing label becomes the fixed text "description is empty.",
     * while any other missing key makes get return null and the call fails with a
     * NullPointerException. The fallback applies only when the key is absent, not when it is
     * present with a JSON null value.
     */
    public static BluegeoMarker fromJson(JsonObject o) {
        return new BluegeoMarker(
            o.get("category").getAsString(),
            o.has("label") ? o.get("label").getAsString() : "description is empty.",
            o.get("list_label").getAsString(),
            o.get("marker_id").getAsString(),
            o.get("x").getAsDouble(),
            o.get("y").getAsDouble(),
            o.get("z").getAsDouble());
    }
}
