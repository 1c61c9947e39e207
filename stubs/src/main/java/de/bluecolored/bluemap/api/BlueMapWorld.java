// Stand-in for BlueMap's world: its maps (one here).
package de.bluecolored.bluemap.api;

import java.util.Collection;
import java.util.List;

public class BlueMapWorld {
    private final List<BlueMapMap> maps;

    public BlueMapWorld(BlueMapMap map) { this.maps = List.of(map); }

    public Collection<BlueMapMap> getMaps() { return maps; }
}
