// Stand-in for the Minecraft server: one world, the players named so far, the plug-ins loaded
// from the class path, their commands, and the scheduler's ticks. Nothing of the game itself.
package org.bukkit;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Logger logger = logger(null);
    private final List<World> worlds;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(logger);

    /** Opens the server folder (its world's blocks are read back) and becomes Bukkit's server. */
    public Server(File folder) {
        this.folder = folder;
        this.worlds = List.of(new World("world", new File(folder, "world")));
        Bukkit.setServer(this);
    }

    /** A log printed as a server prints it: time, level, then [name] where one is given. */
    public static Logger logger(String name) {
        Logger l = Logger.getLogger(name == null ? "Server" : name);
        l.setUseParentHandlers(false);
        for (var h : l.getHandlers()) l.removeHandler(h);
        ConsoleHandler h = new ConsoleHandler() {{ setOutputStream(System.out); }};
        h.setFormatter(new Formatter() {
            @Override public String format(LogRecord r) {
                String msg = "[" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + r.getLevel() + "]: "
                        + (name == null ? "" : "[" + name + "] ") + r.getMessage() + System.lineSeparator();
                return r.getThrown() == null ? msg : msg + r.getThrown() + System.lineSeparator();
            }
        });
        l.addHandler(h);
        return l;
    }

    public File getFolder() { return folder; }
    public Logger getLogger() { return logger; }
    public List<World> getWorlds() { return worlds; }
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** The player of that name, who joins in the first world at 0 64 0 when first named. */
    public Player player(String name) {
        return players.computeIfAbsent(name, n -> {
            logger.info(n + " joined the game");
            return new Player(this, n, new Location(worlds.get(0), 0, 64, 0));
        });
    }

    /** Registers a command under its name and aliases. */
    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
        for (String alias : command.getAliases()) commands.put(alias, command);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs "name args…" (a leading / is allowed); a false from the executor sends the usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        return true;
    }

    /** What the command's tab completer offers for the last word of a partly typed line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        // With no completer this gives an empty list. Bukkit instead uses the executor if it is a
        // TabCompleter, and otherwise offers online player names.
        if (command == null || command.getTabCompleter() == null || words.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Disables the plug-ins, then keeps the world's blocks in the server folder. */
    public void stop() {
        pluginManager.disablePlugins();
        worlds.forEach(World::save);
        logger.info("Server stopped");
    }
}
