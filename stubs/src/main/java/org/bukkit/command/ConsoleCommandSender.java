// Stand-in for Bukkit's console sender: has every permission, its answers go to the server log.
package org.bukkit.command;

import java.util.logging.Logger;

public class ConsoleCommandSender implements CommandSender {
    private final Logger log;

    public ConsoleCommandSender(Logger log) { this.log = log; }

    @Override public void sendMessage(String message) { log.info(message.replaceAll("§.", "")); }
    @Override public boolean hasPermission(String permission) { return true; }
}
