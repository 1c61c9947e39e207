// Stand-in for Bukkit's Inventory: numbered slots of item stacks, with the title it is shown under.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) { this.items = new ItemStack[size]; this.title = title; }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** -1 when every slot holds an item. */
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    /** Puts the stack in the first empty slot; false when there is none. */
    public boolean addItem(ItemStack item) {
        int slot = firstEmpty();
        if (slot < 0) return false;
        items[slot] = item;
        return true;
    }
}
