// Stand-in for BlueMap's HtmlMarker: HTML shown on the map at a position.
package de.bluecolored.bluemap.api.markers;

public class HtmlMarker {
    private final String label;
    private final String html;
    /**
     * The position is a plain x, y, z array, and the anchor below an int pair, where BlueMap's
     * HtmlMarker uses Vector3d and Vector2i.
     */
    private final double[] position;
    private final double maxDistance;
    private final int sorting;
    private final int[] anchor;

    private HtmlMarker(Builder b) {
        label = b.label; html = b.html; position = b.position; maxDistance = b.maxDistance; sorting = b.sorting; anchor = b.anchor;
    }

    public String getLabel() { return label; }
    public String getHtml() { return html; }
    /** x, y, z. */
    public double[] getPosition() { return position; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private String label;
        private String html;
        private double[] position;
        private double maxDistance = 10_000_000;
        private int sorting;
        private int[] anchor = {0, 0};

        public Builder label(String label) { this.label = label; return this; }
        public Builder html(String html) { this.html = html; return this; }
        public Builder position(double x, double y, double z) { position = new double[]{x, y, z}; return this; }
        public Builder maxDistance(double distance) { maxDistance = distance; return this; }
        public Builder sorting(int sorting) { this.sorting = sorting; return this; }
        public Builder anchor(int x, int y) { anchor = new int[]{x, y}; return this; }
        public HtmlMarker build() { return new HtmlMarker(this); }
    }
}
