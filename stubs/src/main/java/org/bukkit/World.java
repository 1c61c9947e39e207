// Stand-in for a Minecraft world: a flat plain (stone below y 64, air above) whose changed blocks
// are kept in <server>/<world>/blocks.txt across restarts.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final File blocksFile;
    private final Map<String, Block> blocks = new LinkedHashMap<>();

    public World(String name, File folder) {
        this.name = name;
        this.blocksFile = new File(folder, "blocks.txt");
        try {
            if (blocksFile.exists())
                for (String line : Files.readAllLines(blocksFile.toPath())) {
                    String[] w = line.split(" ");
                    getBlockAt(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])).setType(Material.valueOf(w[3]));
                }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, k -> new Block(this, x, y, z, generated(y)));
    }

    private static Material generated(int y) { return y < 64 ? Material.STONE : Material.AIR; }

    /**
     * Writes one "x y z TYPE" line for each cached block that differs from the flat plain; the
     * constructor reads those lines back on the next start.
     */
    void save() {
        List<String> lines = new ArrayList<>();
        for (Block b : blocks.values())
            if (b.getType() != generated(b.getY())) lines.add(b.getX() + " " + b.getY() + " " + b.getZ() + " " + b.getType());
        try {
            Files.createDirectories(blocksFile.getParentFile().toPath());
            Files.write(blocksFile.toPath(), lines);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
