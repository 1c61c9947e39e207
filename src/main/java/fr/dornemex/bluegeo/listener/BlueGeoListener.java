package fr.dornemex.bluegeo.listener;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.categories.CategoryRegistry;
import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.markers.MarkerManager;
import fr.dornemex.bluegeo.storage.CacheStorage;
import fr.dornemex.bluegeo.storage.ProfileStorage;
import fr.dornemex.bluegeo.util.Colors;
import fr.dornemex.bluegeo.util.ItemUtils;
import fr.dornemex.bluegeo.util.Protection;
import fr.dornemex.bluegeo.util.SoundUtils;
import fr.dornemex.bluegeo.util.Texts;

import java.time.LocalDate;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/** Gère tous les événements du cycle de vie des caches. */
public class BlueGeoListener implements Listener {

    private final BlueGeoPlugin      plugin;
    private final Protection         protection;
    private final CacheStorage       caches;
    private final ProfileStorage     profiles;
    private final CategoryRegistry   categories;
    private final BlueGeoConfig      cfg;

    public BlueGeoListener(BlueGeoPlugin plugin, Protection protection, MarkerManager markerManager,
                           CacheStorage caches, ProfileStorage profiles, CategoryRegistry categories,
                           BlueGeoConfig cfg) {
        this.plugin     = plugin;
        this.protection = protection;
        // The marker manager passed in is not kept; onInventoryClick reaches it through the plugin
        // instead.
        this.caches     = caches;
        this.profiles   = profiles;
        this.categories = categories;
        this.cfg        = cfg;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(BlockDamageEvent event) {
        // Cancelling the damage as well as the break keeps protected blocks from showing crack
        // progress, not only from being removed.
        if (protection.isProtected(event.getBlock())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBreak(BlockBreakEvent event) {
        if (protection.isProtected(event.getBlock())) event.setCancelled(true);
    }

    /**
     * Détecte la pose d'un coffre de cache par un joueur.
     * Annule la pose si l'ID de cache est déjà utilisé.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        Block placed = event.getBlockPlaced();
        if (placed == null || !cfg.isCacheChest(placed.getType())) return;

        ItemStack hand = event.getItemInHand();
        if (hand == null || !hand.hasItemMeta()) return;

        String itemName = hand.getItemMeta().getItemName();
        // Only items whose item name carries the GEOCACHE_ prefix are cache chests; the rest of
        // the name is the cache ID, so "GEOCACHE_A12" gives ID "A12".
        if (itemName == null || !itemName.startsWith("GEOCACHE_")) return;

        String cacheId = itemName.substring("GEOCACHE_".length());
        Player player  = event.getPlayer();

        Optional<CacheChest> opt = caches.get(player.getWorld().getName(), cacheId);
        // An ID unknown in this world lets the block be placed as an ordinary chest with no
        // protection.
        if (opt.isEmpty()) return;

        CacheChest cc = opt.get();
        // A cache with an X coordinate is already placed; cancelling stops a second chest from
        // claiming the same ID.
        if (cc.getX() != null) {
            Texts.info(player, "MESSAGE_GEOCACHE_ID_ALREADY_USED");
            event.setCancelled(true);
            return;
        }

        cc.setX((double) placed.getX());
        cc.setY((double) placed.getY());
        cc.setZ((double) placed.getZ());
        cc.setBiome(placed.getBiome().name());
        cc.setPlaced(true);
        cc.setPlaceDate(LocalDate.now().toString());

        // Protection is added only after the coordinates are stored, so later clicks on this block
        // find the cache by location.
        protection.addProtected(placed.getLocation());

        player.sendTitle(Colors.colorize("cache " + cacheId), Colors.colorize("is placed"), 10, 60, 10);
        Texts.info(player, "MESSAGE_GEOCACHE_MOVE_AWAY", cacheId);

        // Crédite le joueur qui a placé le cache
        String creatorUuid = player.getUniqueId().toString();
        // 80 XP par défaut si la valeur n'est pas un entier
        profiles.getOrCreate(creatorUuid, player.getName()).placeCache(Colors.parseInt(cfg.profileOpt("XP_GAIN_PLACE"), 80));
        profiles.markDirty(creatorUuid);
        // Cache data is saved at once, while profiles are only marked dirty for a later save.
        caches.saveAll();
        Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), "bluemap reload light");
    }

    /**
     * Gère les clics gauche/droit sur les blocs protégés.
     * Clic gauche du créateur : change le type de coffre au hasard.
     * Clic droit : ouvre l'inventaire lié au cache.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) return;
        if (!protection.isProtected(block)) return;
        // Every click on a protected block is cancelled, so vanilla chest opening never happens;
        // the cache inventory replaces it.
        event.setCancelled(true);

        Action action = event.getAction();
        if (action == null) return;

        if (action == Action.LEFT_CLICK_BLOCK) {
            Optional<CacheChest> opt = caches.findAtLocation(
                    block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
            // Only the creator can reroll the chest type; the UUID is compared as a string because
            // that is how it is stored.
            if (opt.isPresent() && opt.get().getCreatorUuid().equals(event.getPlayer().getUniqueId().toString())) {
                block.setType(cfg.randomCacheChest());
            }

        } else if (action == Action.RIGHT_CLICK_BLOCK) {
            SoundUtils.play(event.getPlayer(), "CACHE_OPEN");
            caches.findAtLocation(block.getWorld().getName(), block.getX(), block.getY(), block.getZ())
                  .ifPresent(cc -> ItemUtils
                          .openCacheInventory(event.getPlayer(), cc, profiles));
        }
    }

    /** Gère le clic à l'intérieur de la vue de logbook d'un cache. */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        // Any inventory whose title starts with the configured prefix is treated as a cache view.
        if (!title.startsWith(cfg.geo("CACHE_INVENTORY_PREFIX"))) return;

        // The extra 1 skips one separator character after the prefix, for example prefix "Cache"
        // and title "Cache A12" give "A12".
        String cacheId = title.substring(cfg.geo("CACHE_INVENTORY_PREFIX").length() + 1);
        if (cacheId.isEmpty()) return;

        Optional<CacheChest> opt = caches.get(player.getWorld().getName(), cacheId);
        if (opt.isEmpty()) return;

        CacheChest cc = opt.get();
        String currentDate = LocalDate.now().toString();

        // Vérifie si le joueur n'a pas déjà loggé ce cache
        boolean alreadyLogged = cc.getLogbook().stream()
                .anyMatch(log -> log.uuid().equals(player.getUniqueId().toString()));

        if (!alreadyLogged) {
            cc.addLog(currentDate, player.getDisplayName(), player.getUniqueId().toString());
            Texts.playerTitle(player, "cache " + cacheId, "is logged");
            SoundUtils.play(player, "CACHE_LOG");

            // Crée ou récupère le profil du loggeur, lui donne l'XP du log
            // Unlike the place XP, a non-integer value here throws and stops the log handling
            // after the log entry is added.
            profiles.getOrCreate(player.getUniqueId().toString(), player.getName())
                    .logCache(true, Integer.parseInt(cfg.profileOpt("XP_GAIN_LOG")));
            profiles.markDirty(player.getUniqueId().toString());
            caches.saveAll();
            // Rafraîchit le marqueur de ce cache
            plugin.markerManager().refreshCacheMarker(player.getWorld().getName(), cacheId);
        } else {
            SoundUtils.play(player, "INVENTORY_CLICK");
        }

        // The inventory is closed before the book opens, so the two views do not overlap.
        player.closeInventory();
        // Ouvre le livre de log
        ItemUtils.openCacheBook(player, cc, cfg);
    }
}
