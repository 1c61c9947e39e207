// Stand-in for Bukkit's HumanEntity: what clicks in an inventory; the only kind here is Player.
package org.bukkit.entity;

public abstract class HumanEntity {
}
