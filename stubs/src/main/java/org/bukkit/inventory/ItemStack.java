// Stand-in for Bukkit's ItemStack: a type, an amount and a copy-on-read ItemMeta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes count only once given back through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        // Never null here; Bukkit gives null for AIR.
        return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); }

    @Override public String toString() {
        String name = meta == null ? null : meta.getItemName();
        return type + " x" + amount + (name == null ? "" : " \"" + name + "\"");
    }
}
