// Stand-in for Bukkit's Material: the block and item types BlueGeo and the stand-in world use.
package org.bukkit;

public enum Material {
    AIR, STONE, WRITTEN_BOOK,
    CHEST, COPPER_CHEST, EXPOSED_COPPER_CHEST, WEATHERED_COPPER_CHEST, OXIDIZED_COPPER_CHEST,
    WAXED_COPPER_CHEST, WAXED_EXPOSED_COPPER_CHEST, WAXED_WEATHERED_COPPER_CHEST, WAXED_OXIDIZED_COPPER_CHEST
}
