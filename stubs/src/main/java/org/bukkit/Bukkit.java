// Stand-in for the Bukkit API's static entry point: answers for the one running stand-in Server.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    public static void setServer(Server s) { server = s; }

    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    /** The holder is not kept: the stand-in has no block or entity inventories. */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
