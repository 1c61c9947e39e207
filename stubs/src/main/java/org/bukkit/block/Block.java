// Stand-in for Bukkit's Block: a position in a world with a type and a biome.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.type = type;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    /**
     * No physics update here, unlike Bukkit's setType.
     */
    public void setType(Material type) { this.type = type; }
    /** The stand-in world is one plain. */
    public Biome getBiome() { return Biome.PLAINS; }
    public Location getLocation() { return new Location(world, x, y, z); }
}
