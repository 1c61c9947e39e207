// Stand-in for Bukkit's BlockDamageEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockDamageEvent extends Event {
    private final Block block;

    public BlockDamageEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
