/*
 * Builds written books in memory and shows them to a player. The books are a fixed-layout help
 * wiki that lists the registered category names, a profile book that reads counters from profile
 * storage and XP values from config, and a cache logbook whose entries are laid out newest first,
 * five per page. Only openCacheInventory places its book in an inventory, in the first slot of a
 * nine-slot inventory that it then opens. The other methods show their book with openBook. Every
 * method is static and keeps no state, so each call rebuilds the book from the current category,
 * profile, cache and config data.
 */
package fr.dornemex.bluegeo.util;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.categories.CategoryRegistry;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.data.PlayerProfile;
import fr.dornemex.bluegeo.storage.ProfileStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public final class ItemUtils {

    /**
     * Private so the class is only used through its static methods.
     */
    private ItemUtils() {}

    // ------------------------------------------------------------------
    // INVENTORY SLOT
    // ------------------------------------------------------------------

    public static boolean hasFreeSlot(Inventory inv) {
        // firstEmpty returns -1 when every slot is occupied, so a full inventory gives false and
        // any empty slot gives true.
        return inv.firstEmpty() != -1;
    }

    // ------------------------------------------------------------------
    // BOOK OPENERS
    // ------------------------------------------------------------------

    public static ItemStack openBlueGeoHelpBook(Player p, CategoryRegistry categories) {
        // The book is both opened for the player and returned, so the caller gets the same item
        // that was shown.
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta  = (BookMeta) book.getItemMeta();
        meta.setAuthor("cachekeeper@spigotmc");
        meta.setTitle("BlueGeo wiki");

        // Collect & sort category names
        List<String> catNames = new ArrayList<>(categories.names());
        // Natural String order is case-sensitive, so names starting with uppercase letters come
        // before lowercase ones, whatever order the registry returns them in.
        Collections.sort(catNames);

        // With 30 names per page and at most three category pages, only the first 90 sorted names
        // appear; for example, 95 categories leave the last 5 out of the book.
        int perPage = 30; // category names per book page
        // Pages are appended in reading order, so the position of each add call is its page number
        // in the book.
        List<String> pages = new ArrayList<>();

        // ── Page 1 : Index ────────────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§l✦ BLUEGEO WIKI ✦§r\n"
                        + "§7───  INDEX  ───\n"
                        + "§71. §8overview\n"
                        + "§72. §8create marker\n"
                        + "§73. §8remove marker\n"
                        + "§74. §8cache : craft\n"
                        + "§75. §8cache : hints\n"
                        + "§76. §8categories\n"
                        + "§79. §8html tips\n"
                        + "§710. §8links/images\n"
                        + "§711. §8examples\n"
                        + "§712. §8quick help\n"
        ));

        // ── Page 2 : Overview ─────────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lOVERVIEW§r\n\n"
                        + "§8─ §7commands §8─\n"
                        + "§8/blue §8→ §8profile\n"
                        + "§8/blue help §8→ §8this book\n"
                        + "§8/blue reload §8→ §8reload\n"
                        + "§8/blue <category> <name> §8→ §8add marker\n"
                        + "§8/blue remove <id>\n"
                        + "§8/blue cache craft\n"
                        + "§8/blue cache hints <id> <hints>\n"
        ));

        // ── Page 3 : Create Marker ────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lCREATE A MARKER§r\n"
                        + "§6/bluegeo <CATEGORY> <NAME>§r\n\n"
                        + "§7Categories are listed on pages 7-8-9.\n"
                        + "§7You can use spaces in the name.\n"
                        + "§7The marker is placed at your §ncurrent location§r§7.\n\n"
                        + "§7Permission needed:\n"
                        + "§6bluegeo.add\n"
        ));

        // ── Page 4 : Remove Marker ────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lREMOVE A MARKER§r\n"
                        + "§6/bluegeo remove <ID>§r\n\n"
                        + "§7The §8<ID>§7 is shown on hover and in the §nmarkers\n"
                        + "§nlist §r§7of BlueMap.\n\n"
                        + "§7markers §8: §83-digit §7(§8042§7)\n"
                        + "§7caches  §8: §84-letter §7(§8HGTK§7)\n"
                        + "§8» §7on cache removed, the chest at world is also removed.\n"
        ));
        // ── Page 5 : Cache Craft ─────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lCACHE : CRAFT§r\n"
                        + "§6/bluegeo cache craft§r\n\n"
                        + "§7A §6cache chest §7is added to your inventory with a\n"
                        + "§8unique 4-letter ID§7.\n\n"
                        + "§7§nPlace it anywhere §rin the world. The chest is §2protected §7automatically.\n\n"
        ));

        // ── Page 6 : Cache Hints ──────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lCACHE : HINTS§r\n"
                        + "§6/bluegeo cache hints <ID> <HINTS>§r\n\n"
                        + "§7After placing your chest, §nmove away§r§7 from it (20 to 100 blocks),\n"
                        + "then type the command.\n\n"
                        + "§7The §8<HINTS>§7 is the marker popup content. Use HTML to better format.\n\n"
        ));

        // ── Page 7-9 : Categories ─────────────────────────────────────
        int catPage = 0;
        // Stops once every name is placed or three pages exist; with 70 names the slices are 0 to
        // 30, 30 to 60 and 60 to 70, and with no names the loop does not run at all.
        while (catPage * perPage < catNames.size() && catPage < 3) {
            int from = catPage * perPage;
            // Math.min keeps the last slice inside the list, so a partial final page does not
            // throw from subList.
            int to   = Math.min(from + perPage, catNames.size());
            List<String> slice = catNames.subList(from, to);

            StringBuilder sb = new StringBuilder();
            sb.append("§0§lCATEGORIES [").append(catPage + 1).append("/3]§r\n");
            // Print 4 categories per line
            int perLine = 4;
            int lineCount = 1;
            for (int i = 0; i < slice.size(); i++) {
                sb.append("§2").append(slice.get(i));
                if (i < slice.size() - 1) sb.append("§8, ");
                // Names are separated by a comma, and a newline follows every fourth name unless
                // it is the last one, so a 10-name slice prints lines of 4, 4 and 2 names.
                if ((i + 1) % perLine == 0 && i < slice.size() - 1) {
                    sb.append("\n");
                    lineCount++;
                    if (lineCount >= 14) break; // safety: max 14 lines per page
                }
            }
            pages.add(Colors.colorize(sb.toString()));
            catPage++;
        }
        // padding if fewer than 3 category pages
        while (catPage < 3) {
            // Pads with "(none)" pages so the category section always spans three pages and the
            // pages after it keep their positions, giving a 13-page book in every case.
            pages.add(Colors.colorize("§0§lCATEGORIES [" + (catPage + 1) + "/3]§r\n§8(none)"));
            catPage++;
        }

        // ── Page 10 : HTML Tips ───────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lHTML TIPS§r\n\n"
                        + "§8» §6Line break §7: <br>\n"
                        + "§8» §6Bold §7: <b>x</b>\n"
                        + "§8» §6Italic §7: <i>x</i>\n"
                        + "§8» §6Uline §7: <u>x</u>\n"
                        + "§8» §6Color §7:\n"
                        + "§7 <span style='color:#f00'> red text §7</span>\n\n"
                        + "§cNo script or javascript:.\n"
        ));

        // ── Page 11 : Links & Images ──────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lLINKS & IMAGES§r\n\n"
                        + "§8» §6External link :§r\n"
                        + "<a href='https://x.com' target='_blank'>open</a>\n\n"
                        + "§8» §6Image, Video :§r\n"
                        + "<img src='https://x.com/pic.png'>\n"
                        + "<a href='https://youtu.be/ID123'>watch</a>\n\n"
                        + "href must be §8http(s):.\n§cNo data: or javascript:.\n"
        ));

        // ── Page 12 : Examples ────────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lEXAMPLES§r\n\n"
                        + "§8» §fSimple :§r\n"
                        + "§7 Look under the §6third\n§7 stone from the §2oak tree.\n\n"
                        + "§8» §fFormatted :§r\n"
                        + "§7 <b>Hint1 :</b><br>\n"
                        + "§7 Walk §n50 §r§7steps.\n"
                        + "§7 <b>Hint2 :</b><br>\n"
                        + "§7 Dig at cobblestone.\n\n"
        ));

        // ── Page 13 : Quick Help ──────────────────────────────────────
        pages.add(Colors.colorize(
                "§0§lQUICK HELP§r\n\n"
                        + "§8» §fNo chest appears ?§r\n"
                        + "§7  Inventory must have a free slot.\n\n"
                        + "§8» §8Can't log a cache ?§r\n"
                        + "§7  Right-click the chest,\n"
                        + "§7  then click the §6book.\n\n"
                        + "§8» §8Edit §6config.yml.\n"
        ));

        // Changes to the meta only reach the item once setItemMeta writes it back, so this order
        // is needed before the book is opened.
        meta.setPages(pages);
        book.setItemMeta(meta);
        // openBook shows the book without adding it to the player's inventory.
        p.openBook(book);
        return book;
    }

    public static void openProfileBook(Player p, ProfileStorage profiles, BlueGeoConfig cfg) {
        // The profile is looked up by the player's UUID string, and the current player name is
        // passed along with it.
        PlayerProfile prof = profiles.getOrCreate(p.getUniqueId().toString(), p.getName());
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta m = (BookMeta) book.getItemMeta();
        m.setAuthor(prof.getPlayerName());
        m.setTitle(prof.getPlayerName() + " BlueGeo Profile");

        // XP amounts come from the profile section of config through Colors.parseInt, with 40, 20,
        // 80 and 120 passed as fallbacks; here they are only printed on the XP POINTS page and
        // never applied to the profile.
        int gainLog    = Colors.parseInt(cfg.profileOpt("XP_GAIN_LOG"),    40);
        int gainCreate = Colors.parseInt(cfg.profileOpt("XP_GAIN_CREATE"), 20);
        int gainPlace  = Colors.parseInt(cfg.profileOpt("XP_GAIN_PLACE"),  80);
        int lossRemove = Colors.parseInt(cfg.profileOpt("XP_LOSE_REMOVE"),120);

        // Five pages in fixed order: profile counters, the XP table, two notice pages and the
        // travel bug page.
        m.setPages(
                Colors.colorize("PLAYER PROFILE\n§6★§3 " + prof.getPlayerName()
                        + " §6★§r\n\nGeoXP: §3" + prof.getGeoexperience()
                        + "§r\n\nGeocaches:\n"
                        + "    created...§3" + prof.getCachesCreated() + "§r\n"
                        + "    placed.......§3" + prof.getCachesPlaced() + "§r\n"
                        + "    logged.......§3" + prof.getCachesLogged() + "§r\n"
                        + "    removed...§3" + prof.getCachesRemoved() + "§r"),
                Colors.colorize("XP POINTS\n\n"
                        + "log............+" + gainLog    + "\n"
                        + "create...+"       + gainCreate + "\n"
                        + "place......+"     + gainPlace  + "\n"
                        + "remove...-"       + lossRemove),
                Colors.colorize("!! USE YOUR GeoXP !!\n\nBuy items, ranks, cosmetics..."),
                Colors.colorize("SCOREBOARD\n\n/top  /balance  /bluegeo top"),
                Colors.colorize("TRAVEL BUGS\n\nSee §3/bluegeo tb§r for inventory.\nNot yet implemented.")
        );
        book.setItemMeta(m);
        // The book is opened but neither returned nor stored, so it exists only for this view.
        p.openBook(book);
    }

    public static void openCacheInventory(Player p, CacheChest c, ProfileStorage profiles) {
        // Nine-slot inventory with no holder, titled with the cache ID; only slot 0 is filled,
        // with the logbook, and the other eight stay empty.
        Inventory inv = Bukkit.createInventory(null, 9, Colors.colorize("GEOCACHE " + c.getCacheId()));
        // Build logbook
        String uuid = p.getUniqueId().toString();
        // A player counts as having logged when any entry's uuid equals their UUID string; the
        // result only changes the status line on the first page.
        boolean alreadyLogged = c.getLogbook().stream().anyMatch(e -> e.uuid().equals(uuid));

        // A missing creator name is shown as "?" both as the book author and on the owner line.
        String creator = c.getCreatorName() == null ? "?" : c.getCreatorName();
        // The limit is read through the plugin singleton's config with 60 as the fallback; it only
        // sizes the book and does not trim the stored logbook.
        int maxEntries = Colors.parseInt(BlueGeoPlugin.get().config().geo("LOGBOOK_MAX_ENTRIES"), 60);

        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta m = (BookMeta) book.getItemMeta();
        m.setAuthor(creator);
        m.setTitle(c.getCacheId()+" Logbook");
        List<String> pages = new ArrayList<>();
        // The first page holds the cache ID, owner, limit and current log count, and blank lines
        // push the logged status toward the bottom of the page.
        String logbook = "§8LOGBOOK §2"+c.getCacheId()
                + "\n§8owner: "+creator+"\n"+"\n§8"+maxEntries+" entries maximum"
                + "\n§7There are §2"+c.getLogbook().size()+"§7 logs."
                + "\n\n\n\n\n§2 "+ (alreadyLogged ? "✔ You already logged this cache" : "✘ You did not log this cache");
        pages.add(Colors.colorize(logbook));

        // Afficher les entrées : la dernière (derniers messages logs prioritaires) apparaît en haut
        for(int i = 0; i < (maxEntries + 4) / 5; i++) {
            // Page i (0-based) covers entries from index end-1 down to start, newest first; with 12
            // logs, page 0 shows 11..7, page 1 shows 6..2 and page 2 shows 1..0.
            int end = c.getLogbook().size() - (i * 5);
            // The loop runs (maxEntries + 4) / 5 times, for example 12 times for 60, so when there
            // are more logs than the limit only the newest are shown: 70 logs show indices 69 down
            // to 10. A limit of 0 or below adds no entry pages.
            int start = Math.max(0, end - 5);
            // Once five entries per page run past the start of the logbook, start equals end and a
            // blank page is added, so the book always has one page plus enough for maxEntries
            // entries.
            if (start >= end) {
                pages.add(Colors.colorize(""));
                continue;
            }
            StringBuilder b = new StringBuilder();
            // Walking backwards puts the newest entry of each group of five at the top of its
            // page, one entry text per line.
            for (int j = end - 1; j >= start; j--) {
                b.append(c.getLogbook().get(j).text()).append("\n");
            }
            pages.add(Colors.colorize(b.toString()));
        }
        m.setPages(pages);
        book.setItemMeta(m);
        // Slot 0 is the first slot of the nine-slot view.
        inv.setItem(0, book);
        // The logbook is not opened here; the player sees it only as the item in the opened
        // inventory.
        p.openInventory(inv);
    }

    /**
     * Builds the same logbook as openCacheInventory, but takes the limit from the passed config
     * instead of the plugin singleton and opens the book directly.
     */
    public static void openCacheBook(Player p, CacheChest c, BlueGeoConfig cfg) {
        String creator = c.getCreatorName() == null ? "?" : c.getCreatorName();

        int maxEntries = Colors.parseInt(cfg.geo("LOGBOOK_MAX_ENTRIES"), 60);
        String uuid = p.getUniqueId().toString();
        // Same uuid match as in openCacheInventory; only the first page's status line depends on
        // it.
        boolean alreadyLogged = c.getLogbook().stream().anyMatch(e -> e.uuid().equals(uuid));

        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta m = (BookMeta) book.getItemMeta();
        m.setAuthor(creator);
        m.setTitle(c.getCacheId()+" Logbook");
        List<String> pages = new ArrayList<>();
        String logbook = "§8LOGBOOK §2"+c.getCacheId()
                + "\n§8owner: "+creator+"\n"+"\n§8"+maxEntries+" entries maximum"
                + "\n§7There are §2"+c.getLogbook().size()+"§7 logs."
                + "\n\n\n\n\n§2 "+ (alreadyLogged ? "✔ You already logged this cache" : "✘ You did not log this cache");
        pages.add(Colors.colorize(logbook));

        // Afficher les entrées : la dernière (derniers messages logs prioritaires) apparaît en haut
        for(int i = 0; i < (maxEntries + 4) / 5; i++) {
            // Same newest-first paging as openCacheInventory: page i covers indices size - 5i - 1
            // down to size - 5i - 5, clamped at 0, with blank pages filling up to (maxEntries + 4)
            // / 5 entry pages.
            int end = c.getLogbook().size() - (i * 5);
            int start = Math.max(0, end - 5);
            if (start >= end) {
                pages.add(Colors.colorize(""));
                continue;
            }
            StringBuilder b = new StringBuilder();
            for (int j = end - 1; j >= start; j--) {
                b.append(c.getLogbook().get(j).text()).append("\n");
            }
            pages.add(Colors.colorize(b.toString()));
        }
        m.setPages(pages);
        book.setItemMeta(m);
        // Unlike openCacheInventory, no inventory is created; the book is shown straight away.
        p.openBook(book);
    }

}
