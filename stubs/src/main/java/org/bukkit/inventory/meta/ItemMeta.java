// Stand-in for Bukkit's ItemMeta: the item name.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {
    private String itemName;

    public String getItemName() { return itemName; }
    public void setItemName(String name) { this.itemName = name; }

    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
