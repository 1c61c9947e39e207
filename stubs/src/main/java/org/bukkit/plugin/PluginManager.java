// Stand-in for Bukkit's PluginManager: loads every plug-in whose plugin.yml is on the class path
// (name, main, commands with their aliases, permissions with their default), enables and
// disables them, and delivers events to @EventHandler methods in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(EventHandler how, Listener listener, Method method) {}

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    @SuppressWarnings("unchecked")
    public void loadPlugins() {
        try {
            var ymls = getClass().getClassLoader().getResources("plugin.yml");
            while (ymls.hasMoreElements()) {
                URL url = ymls.nextElement();
                Map<String, Object> yml;
                try (InputStream in = url.openStream()) { yml = new Yaml().load(in); }
                String name = (String) yml.get("name");
                var commands = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
                commands.forEach((cmd, desc) -> server.registerCommand(new PluginCommand(cmd,
                        String.valueOf(desc.getOrDefault("usage", "/<command>")),
                        (List<String>) desc.getOrDefault("aliases", List.of()))));
                var permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
                permissions.forEach((perm, desc) -> {
                    // Only a YAML boolean true counts; Bukkit's op and not op defaults give no
                    // default here.
                    if (Boolean.TRUE.equals(desc.get("default"))) defaultPermissions.add(perm);
                });
                JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
                plugin.init(server, name, new File(server.getFolder(), "plugins/" + name));
                plugins.add(plugin);
                server.getLogger().info("Enabling " + name + " v" + yml.get("version"));
                plugin.onEnable();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disablePlugins() {
        for (JavaPlugin p : plugins) {
            server.getLogger().info("Disabling " + p.getName());
            p.onDisable();
        }
        plugins.clear();
        handlers.clear();
    }

    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }

    /**
     * The plugin argument is ignored, so handlers are not tied to their plugin as in Bukkit.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found; Bukkit also registers the class's own non-public
        // handlers.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler how = m.getAnnotation(EventHandler.class);
            if (how != null && m.getParameterCount() == 1) handlers.add(new Handler(how, listener, m));
        }
        handlers.sort(Comparator.comparing(h -> h.how().priority()));
    }

    public void callEvent(Event event) {
        // Every matching handler runs, cancelled or not; Bukkit skips handlers marked
        // ignoreCancelled.
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception reaches the caller and skips later handlers; Bukkit logs
                // it and continues.
                if (e.getCause() instanceof RuntimeException re) throw re;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
