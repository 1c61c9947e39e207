// Stand-in for Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
    private final Block placed;
    private final ItemStack hand;
    private final Player player;

    public BlockPlaceEvent(Block placed, ItemStack hand, Player player) {
        this.placed = placed; this.hand = hand; this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public ItemStack getItemInHand() { return hand; }
    public Player getPlayer() { return player; }
}
