// Stand-in for Bukkit's Biome: the stand-in world is one plain.
package org.bukkit.block;

public enum Biome { PLAINS }
