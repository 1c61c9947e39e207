// Stand-in for Bukkit's PluginCommand: a command of plugin.yml and who executes and completes it.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    /**
     * Null until set; Bukkit defaults to the owning plug-in.
     */
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases) { super(name, usage, aliases); }

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
