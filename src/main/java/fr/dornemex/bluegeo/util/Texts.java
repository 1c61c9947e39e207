/*
 * Sends config-driven chat messages and on-screen titles to a player, with every text looked up
 * and colorized through the plugin singleton's config and chat messages prefixed with the
 * configured chat prefix.
 */
package fr.dornemex.bluegeo.util;

import fr.dornemex.bluegeo.BlueGeoPlugin;

import org.bukkit.entity.Player;

public final class Texts {
    private Texts() {}

    public static String prefix() {
        // Looked up and colorized again on every call, so nothing is cached between messages.
        return BlueGeoPlugin.get().config().colorize(BlueGeoPlugin.get().config().message("BLUEGEO_CHAT_PREFIX"));
    }

    public static void info(Player p, String key, Object... args) {
        String pref = prefix();
        String msg = BlueGeoPlugin.get().config().message(key);
        // String.format only runs when arguments are given, so messages without arguments keep any
        // % characters unchanged; formatting runs before colorize, so argument text passes through
        // colorize too.
        if (args.length > 0) msg = String.format(msg, args);
        p.sendMessage(pref + BlueGeoPlugin.get().config().colorize(msg));
    }

    public static void playerTitle(Player p, String main, String sub) {

        // Config times are in seconds and multiplied by 20 because sendTitle takes ticks; the
        // defaults of 3, 6 and 3 seconds become 60, 120 and 60 ticks.
        p.sendTitle(
                BlueGeoPlugin.get().config().colorize(main),
                BlueGeoPlugin.get().config().colorize(sub),
                BlueGeoPlugin.get().config().getInt("geocache.FADEIN_SECONDS",3)*20,
                BlueGeoPlugin.get().config().getInt("geocache.SHOW_FOR_SECONDS",6)*20,
                BlueGeoPlugin.get().config().getInt("geocache.FADEOUT_SECONDS",3)*20
        );
    }

    public static void deny(Player p) {
        // Passes no arguments, so the message is sent without String.format.
        info(p, "MESSAGE_NO_PERMISSION");
    }
}
