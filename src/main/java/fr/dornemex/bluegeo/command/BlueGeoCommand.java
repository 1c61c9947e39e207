/*
 * Handles /bluegeo for players. With no argument it opens the profile book; help, reload, remove
 * and cache (craft or hints) are subcommands, and any other first word is read as a marker
 * category followed by a marker name. Each handler checks permission or ownership first, then
 * changes the cache store, the marker manager and the creator's profile, saving caches before it
 * touches markers. Crafting and hints are linked through CacheStorage: craft records an unplaced
 * cache and hands out a chest named GEOCACHE_<id>, and hints work only once that cache counts as
 * placed. Tab completion offers subcommands and category names for the first word, and cache
 * actions for the second.
 */
package fr.dornemex.bluegeo.command;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.categories.CategoryRegistry;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.markers.MarkerManager;
import fr.dornemex.bluegeo.storage.CacheStorage;
import fr.dornemex.bluegeo.storage.ProfileStorage;
import fr.dornemex.bluegeo.util.Colors;
import fr.dornemex.bluegeo.util.ItemUtils;
import fr.dornemex.bluegeo.util.SoundUtils;
import fr.dornemex.bluegeo.util.Texts;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** La commande /bluegeo (alias /blue) : profil, aide, marqueurs et caches. */
public class BlueGeoCommand implements CommandExecutor, TabCompleter {

    /**
     * These collaborators are set once by the constructor and shared by every handler; cfg reads
     * config.yml values on each call, so a reload changes what the handlers see.
     */
    private final BlueGeoPlugin    plugin;
    private final MarkerManager    markerManager;
    private final CacheStorage     caches;
    private final ProfileStorage   profiles;
    private final CategoryRegistry categories;
    private final BlueGeoConfig    cfg;

    public BlueGeoCommand(BlueGeoPlugin plugin, MarkerManager markerManager, CacheStorage caches,
                          ProfileStorage profiles, CategoryRegistry categories, BlueGeoConfig cfg) {
        this.plugin        = plugin;
        this.markerManager = markerManager;
        this.caches        = caches;
        this.profiles      = profiles;
        this.categories    = categories;
        this.cfg           = cfg;
    }

    /** Every subcommand acts for a player; other senders get the plugin.yml usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) return false;

        // No argument opens the profile book, and no permission is checked for it.
        if (args.length == 0) {
            SoundUtils.play(p, "BOOK_OPEN");
            ItemUtils.openProfileBook(p, profiles, cfg);
            return true;
        }
        // Subcommand words match in any case. A category whose name equals help, reload, remove or
        // cache is taken by that subcommand, so it can never get a marker through this command.
        switch (args[0].toLowerCase()) {
            case "help" -> {
                SoundUtils.play(p, "BOOK_OPEN");
                ItemUtils.openBlueGeoHelpBook(p, categories);
            }
            case "reload" -> reload(p);
            case "remove" -> {
                // remove takes exactly one id; any extra word gives the usage message instead.
                if (args.length == 2) remove(p, args[1]);
                else Texts.info(p, "MESSAGE_USAGE");
            }
            case "cache" -> {
                // hints needs an id and at least one word of text; everything from args[3] on is
                // rejoined with single spaces, so "cache hints ABCD under the oak" stores "under
                // the oak".
                if (args.length == 2 && args[1].equalsIgnoreCase("craft")) craft(p);
                else if (args.length >= 4 && args[1].equalsIgnoreCase("hints")) hints(p, args[2], join(args, 3));
                else Texts.info(p, "MESSAGE_USAGE");
            }
            default -> {
                // Any other first word is a category, and the words after it form the marker name:
                // "red Old mill" gives category red and name "Old mill".
                if (args.length >= 2) addMarker(p, args[0], join(args, 1));
                else Texts.info(p, "MESSAGE_USAGE");
            }
        }
        // Returning true stops Bukkit from printing the plugin.yml usage, because errors have
        // already been reported through Texts.
        return true;
    }

    /**
     * Callers pass a start index below args.length, so the result always holds at least one word.
     */
    private static String join(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    private void reload(Player p) {
        if (!p.hasPermission("bluegeo.reload")) { Texts.deny(p); return; }
        // The config is read first and the markers second; the reload test expects both the edited
        // message text and the restored map markers.
        cfg.reload();
        markerManager.reloadAll();
        Texts.info(p, "MESSAGE_RELOADED");
    }

    private void addMarker(Player p, String category, String name) {
        if (!p.hasPermission("bluegeo.add")) { Texts.deny(p); return; }
        // CommandTest adds a marker with "RED", so the category lookup accepts any case.
        if (!categories.has(category)) { Texts.info(p, "MESSAGE_UNKNOWN_CATEGORY", category); return; }
        // The marker goes into the player's current world. The tests get false here while BlueMap
        // is not running, or when every three-digit id is taken, and that result gives
        // MESSAGE_MARKER_NOT_ADDED.
        if (markerManager.createMarkerForPlayer(p.getWorld().getName(), p, category, name))
            Texts.info(p, "MESSAGE_MARKER_ADDED", name);
        else
            Texts.info(p, "MESSAGE_MARKER_NOT_ADDED");
    }

    /**
     * Un cache est retiré avec son coffre, ses données, son marqueur et l'XP de son créateur ; seul
     * le créateur ou un porteur de bluegeo.add le peut. Un marqueur demande bluegeo.add.
     */
    private void remove(Player p, String id) {
        // The id is first looked up as a cache in the player's world; only when no cache matches
        // is it treated as a plain marker id.
        String world = p.getWorld().getName();
        Optional<CacheChest> opt = caches.get(world, id);
        if (opt.isPresent()) {
            CacheChest cc = opt.get();
            // The UUID string is compared with the stored creator. A cache with no creator UUID
            // never matches, so only bluegeo.add holders can remove it.
            if (!p.getUniqueId().toString().equals(cc.getCreatorUuid()) && !p.hasPermission("bluegeo.add")) {
                Texts.deny(p);
                return;
            }
            // Only a placed cache with coordinates has a protected chest to take away; a crafted
            // cache that was never placed skips this step.
            if (cc.isPlaced() && cc.getX() != null)
                plugin.protection().removeChest(world, cc.getX(), cc.getY(), cc.getZ());
            // The data is removed and saved before the marker is dropped, so the caches file no
            // longer lists the id whether or not a marker is found.
            caches.remove(world, id);
            caches.saveAll();
            markerManager.removeMarker(world, id);
            if (cc.getCreatorUuid() != null) {
                // The creator loses GeoXP set by profile.XP_LOSE_REMOVE, or 120 when that value is
                // missing or not a number; the profile is then marked dirty for the profile store.
                profiles.getOrCreate(cc.getCreatorUuid(), cc.getCreatorName())
                        .removeCache(Colors.parseInt(cfg.profileOpt("XP_LOSE_REMOVE"), 120));
                profiles.markDirty(cc.getCreatorUuid());
            }
            SoundUtils.play(p, "CACHE_REMOVE");
            Texts.info(p, "MESSAGE_CACHE_REMOVED", id);
            return;
        }
        // Removing a plain marker needs bluegeo.add, even for the player who added it.
        if (!p.hasPermission("bluegeo.add")) { Texts.deny(p); return; }
        if (markerManager.removeMarker(world, id)) Texts.info(p, "MESSAGE_MARKER_REMOVED", id);
        else Texts.info(p, "MESSAGE_MARKER_NOT_FOUND", id);
    }

    /** Donne un coffre GEOCACHE_<id> dont le cache est créé, pas encore posé. */
    private void craft(Player p) {
        // The free slot is checked before anything is stored, so a full inventory leaves no cache
        // behind (the refusals test checks that no cache ids exist).
        if (!ItemUtils.hasFreeSlot(p.getInventory())) { Texts.info(p, "MESSAGE_INVENTORY_FULL"); return; }
        String world = p.getWorld().getName();
        String uuid  = p.getUniqueId().toString();
        // CommandTest expects four capital letters here, unlike the three-digit ids of ordinary
        // markers.
        String id    = markerManager.generateMarkerId(world, "cache");

        CacheChest cc = new CacheChest(world, id);
        cc.setCreatorUuid(uuid);
        cc.setCreatorName(p.getName());
        // The date is stored as an ISO yyyy-MM-dd string in the server's default time zone.
        cc.setCreateDate(LocalDate.now().toString());
        // The cache is stored and saved before the chest is handed out.
        caches.put(cc);
        caches.saveAll();

        ItemStack chest = new ItemStack(Material.CHEST);
        ItemMeta meta = chest.getItemMeta();
        // BlueGeoListener.onPlace reads the cache ID back from this item name.
        meta.setItemName("GEOCACHE_" + id);
        chest.setItemMeta(meta);
        // A free slot was checked above, so the chest fits in the inventory.
        p.getInventory().addItem(chest);

        // The creator gains GeoXP set by profile.XP_GAIN_CREATE, or 20 by default; the tests see
        // exactly 20 after one craft.
        profiles.getOrCreate(uuid, p.getName()).createCache(Colors.parseInt(cfg.profileOpt("XP_GAIN_CREATE"), 20));
        profiles.markDirty(uuid);
        SoundUtils.play(p, "CACHE_CREATE");
        Texts.info(p, "MESSAGE_CACHE_CRAFTED", id);
    }

    /** Les indices (HTML) deviennent le label du cache posé du joueur, et son marqueur sur la carte. */
    private void hints(Player p, String id, String hints) {
        String world = p.getWorld().getName();
        Optional<CacheChest> opt = caches.get(world, id);
        // One message covers three cases: an unknown id, a crafted cache that is not yet placed,
        // and another player's cache. Unlike remove, bluegeo.add does not override ownership here.
        if (opt.isEmpty() || !opt.get().isPlaced()
                || !p.getUniqueId().toString().equals(opt.get().getCreatorUuid())) {
            Texts.info(p, "MESSAGE_CACHE_NOT_YOURS", id);
            return;
        }
        // The text is lowercased, so "JavaScript:" is refused like "javascript:". Any occurrence
        // of these three substrings refuses the whole text, while other HTML such as <b> passes
        // into the label unchanged.
        String lower = hints.toLowerCase();
        if (lower.contains("<script") || lower.contains("javascript:") || lower.contains("data:")) {
            Texts.info(p, "MESSAGE_HINTS_FORBIDDEN");
            return;
        }
        CacheChest cc = opt.get();
        // Each call replaces the label and resets the marker date to today.
        cc.setLabel(hints);
        cc.setMarkerDate(LocalDate.now().toString());
        // The label is saved before the map is touched, so it is kept even when the marker cannot
        // be shown.
        caches.saveAll();

        boolean shown = true;
        // No category for this id means this is the first hints call. The marker is created at the
        // player's current position, not at the chest: a player standing at 60,64,20 gets the
        // marker there. Later calls only refresh the existing marker, whose HTML then shows the
        // new text.
        if (plugin.markers().findCategory(world, id) == null)
            shown = markerManager.createCacheMarker(world, p, id, hints, cc.getMarkerDate());
        else
            markerManager.refreshCacheMarker(world, id);
        // Only the create path can fail; a refresh is always reported as success.
        if (shown) Texts.info(p, "MESSAGE_HINTS_SET", id);
        else Texts.info(p, "MESSAGE_MARKER_NOT_ADDED");
    }

    /**
     * Completion goes no deeper than the second word. distinct() drops a category name that
     * repeats a subcommand name, and options are not filtered by permission.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(List.of("help", "reload", "remove", "cache"));
            options.addAll(categories.names());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("cache")) {
            options.addAll(List.of("craft", "hints"));
        }
        // After a trailing space the last argument is empty, and every option starts with it:
        // "bluegeo cache " offers both craft and hints.
        String typed = args[args.length - 1].toLowerCase();
        return options.stream().distinct().filter(o -> o.startsWith(typed)).toList();
    }
}
