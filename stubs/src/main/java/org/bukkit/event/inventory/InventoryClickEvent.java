// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final HumanEntity who;

    public InventoryClickEvent(InventoryView view, int slot, HumanEntity who) {
        this.view = view; this.slot = slot; this.who = who;
    }

    public InventoryView getView() { return view; }
    /**
     * There is no raw slot, unlike Bukkit's getRawSlot.
     */
    public int getSlot() { return slot; }
    public HumanEntity getWhoClicked() { return who; }
}
