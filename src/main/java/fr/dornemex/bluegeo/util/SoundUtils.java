package fr.dornemex.bluegeo.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Small helper that plays a named sound to a Player.
 * The action string is one of:
 *   CACHE_CREATE | CACHE_PLACE | CACHE_REMOVE | CACHE_OPEN |
 *   CACHE_LOG    | INVENTORY_CLICK | BOOK_OPEN
 */
public final class SoundUtils {

    private SoundUtils() {}

    public static void play(Player p, String action) {
        // Unknown action strings keep this sound and the 0.6 pitch.
        Sound sound = Sound.ENTITY_PLAYER_LEVELUP; // safe fallback
        float pitch = 0.6F;
        // A null action throws here, since a string switch cannot take null.
        switch (action) {
            case "CACHE_CREATE"    -> sound = Sound.BLOCK_BEACON_ACTIVATE;
            case "CACHE_PLACE"     -> sound = Sound.BLOCK_END_PORTAL_FRAME_FILL;
            case "CACHE_REMOVE"    -> sound = Sound.ENTITY_ITEM_BREAK;
            case "CACHE_OPEN"      -> { sound = Sound.BLOCK_WOODEN_TRAPDOOR_OPEN; pitch = 0.2F; }
            case "CACHE_LOG"       -> sound = Sound.ENTITY_PLAYER_LEVELUP;
            case "INVENTORY_CLICK",
                 "BOOK_OPEN"       -> sound = Sound.BLOCK_CHISELED_BOOKSHELF_PICKUP;
            default -> { }
        }
        p.playSound(p.getLocation(), sound, 1.0F, pitch);

    }
}
