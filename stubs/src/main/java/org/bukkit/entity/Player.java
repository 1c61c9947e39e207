// Stand-in for a connected player: a name, an offline-mode UUID, a location and an inventory.
// All the player receives is printed marked with the name and kept in received(); the actions
// below are what the client does, each through the server's events.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class Player extends HumanEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private final List<String> received = new ArrayList<>();
    private Location location;
    private InventoryView openView;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    /**
     * No PlayerTeleportEvent here; Bukkit's teleport fires one and returns whether it went
     * through.
     */
    public void teleport(Location to) { location = to; }
    public Inventory getInventory() { return inventory; }
    public void setOp(boolean op) { this.op = op; }

    /** An op has every permission; others those that a plugin.yml gives "default: true". */
    @Override public boolean hasPermission(String permission) {
        // An op passes even "default: false" permissions here; Bukkit denies those to ops.
        return op || server.getPluginManager().isDefaultPermission(permission);
    }

    /** What the player received, colour codes taken out. */
    public List<String> received() { return received; }

    private void receive(String line) {
        line = line.replaceAll("§.", "");
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    @Override public void sendMessage(String message) { receive("chat: " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " / " + subtitle);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound: " + sound); }

    public void openBook(ItemStack book) {
        BookMeta meta = (BookMeta) book.getItemMeta();
        receive("book: " + meta.getTitle() + " by " + meta.getAuthor());
        for (int i = 0; i < meta.getPages().size(); i++)
            receive("page " + (i + 1) + ": " + meta.getPages().get(i).replace("\n", " | "));
    }

    /**
     * No InventoryOpenEvent, and the old view is just replaced; Bukkit fires the event and closes
     * the old view first.
     */
    public InventoryView openInventory(Inventory inv) {
        openView = new InventoryView(inv);
        receive("inventory: " + inv.getTitle());
        for (int i = 0; i < inv.getSize(); i++)
            if (inv.getItem(i) != null) receive("slot " + i + ": " + inv.getItem(i));
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryCloseEvent here, unlike Bukkit.
     */
    public void closeInventory() { openView = null; }

    // ── What the client does ─────────────────────────────────────────────

    public boolean performCommand(String line) { return server.dispatchCommand(this, line); }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The block takes the item's type while the event runs; a cancelled place puts it back. */
    public void place(Block block, int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item == null) { receive("nothing in slot " + slot); return; }
        Material before = block.getType();
        block.setType(item.getType());
        if (call(new BlockPlaceEvent(block, item, this)).isCancelled()) block.setType(before);
        else if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
        else inventory.setItem(slot, null);
    }

    /** A left click starts to damage the block too. */
    public void leftClick(Block block) {
        call(new PlayerInteractEvent(this, Action.LEFT_CLICK_BLOCK, block));
        call(new BlockDamageEvent(block));
    }

    /** An uncancelled right click on a chest opens it (the stand-in keeps no chest contents). */
    public void rightClick(Block block) {
        if (!call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block)).isCancelled()
                && block.getType().name().endsWith("CHEST"))
            openInventory(Bukkit.createInventory(null, 27, "Chest"));
    }

    public void breakBlock(Block block) {
        if (!call(new BlockBreakEvent(block)).isCancelled()) block.setType(Material.AIR);
    }

    /** Clicks a slot of the inventory open now. */
    public void click(int slot) {
        if (openView == null) { receive("no inventory open"); return; }
        call(new InventoryClickEvent(openView, slot, this));
    }
}
