// Stand-in for BlueMap's MarkerSet: a label and its markers by id.
package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarkerSet {
    /**
     * No getter reads this label here, unlike BlueMap's getLabel.
     */
    private final String label;
    private final Map<String, HtmlMarker> markers = new LinkedHashMap<>();

    private MarkerSet(String label) { this.label = label; }

    public Map<String, HtmlMarker> getMarkers() { return markers; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private String label;

        public Builder label(String label) { this.label = label; return this; }
        public MarkerSet build() { return new MarkerSet(label); }
    }
}
