/*
 * Checks a placed cache chest from start to finish. Each test starts the plugin in a fresh folder,
 * crafts and places a cache through the ServerTest helpers, and then makes players place, click or
 * break blocks. It then checks the cache store, the protection set, profiles, and the chat lines,
 * sounds and books each player received. The logbook tests rely on the cache inventory holding the
 * logbook in slot 0.
 */
package fr.dornemex.bluegeo;

import static org.junit.jupiter.api.Assertions.*;

import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.util.ItemUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The cache chest in the world, through the stand-in server's events. */
class CacheChestTest extends ServerTest {

    /**
     * Reads the GeoXP of a player who must already have a profile, since get() is used and not
     * getOrCreate().
     */
    private int xp(BlueGeoPlugin plugin, Player p) {
        return plugin.profiles().get(p.getUniqueId().toString()).getGeoexperience();
    }

    /** Right-click the chest, then click the logbook in the cache inventory. */
    private static void log(Player p, Block chest) {
        // The right-click opens the cache inventory, and the click on slot 0 then acts inside it.
        p.rightClick(chest);
        p.click(0);
    }

    @Test
    void placingACacheChestRecordsAndProtectsItAndRefusesItsIdTwice() {
        BlueGeoPlugin plugin = start();
        Player alice = server.player("Alice");
        // placeCache crafts first and then places from the slot just before the first empty one,
        // where the crafted chest landed.
        String id = placeCache(alice, 5, 64, 5);

        CacheChest cc = plugin.caches().get("world", id).orElseThrow();
        assertTrue(cc.isPlaced());
        assertEquals(List.of(5.0, 64.0, 5.0), List.of(cc.getX(), cc.getY(), cc.getZ()));
        assertEquals("PLAINS", cc.getBiome());
        assertEquals(LocalDate.now().toString(), cc.getPlaceDate());
        assertTrue(plugin.protection().isProtected(block(5, 64, 5)));
        // The creator's GeoXP is 20 from crafting plus 80 from placing.
        assertEquals(20 + 80, xp(plugin, alice));

        // A second chest carrying the same GEOCACHE_ name shows that the name alone cannot place a
        // cache twice.
        ItemStack copy = new ItemStack(Material.CHEST);
        ItemMeta meta = copy.getItemMeta();
        meta.setItemName("GEOCACHE_" + id);
        copy.setItemMeta(meta);
        alice.getInventory().setItem(0, copy);
        alice.place(block(6, 64, 6), 0);
        // The second placement is cancelled: no block appears, the player is told why, and the
        // stored coordinates stay at 5.
        assertEquals(Material.AIR, block(6, 64, 6).getType());
        assertEquals("chat: [BlueGeo] This cache is already placed.", last(alice));
        assertEquals(5.0, cc.getX());
    }

    @Test
    void aProtectedChestCanBeNeitherDamagedNorBrokenAnOrdinaryBlockCan() {
        start();
        Player alice = server.player("Alice");
        Player bob = server.player("Bob");
        placeCache(alice, 5, 64, 5);

        // One protected chest and one ordinary block are tried in turn: only the chest's damage
        // event is cancelled, and a break removes only the ordinary block.
        for (Block b : new Block[]{block(5, 64, 5), block(0, 63, 0)}) {
            BlockDamageEvent damage = new BlockDamageEvent(b);
            server.getPluginManager().callEvent(damage);
            // The expected cancellation comes from the block type: true for the chest and false
            // for the ground block.
            assertEquals(b.getType() == Material.CHEST, damage.isCancelled());
            bob.breakBlock(b);
        }
        assertEquals(Material.CHEST, block(5, 64, 5).getType());
        assertEquals(Material.AIR, block(0, 63, 0).getType());
    }

    @Test
    void onlyTheCreatorsLeftClickChangesTheChest() {
        BlueGeoPlugin plugin = start();
        Player alice = server.player("Alice");
        Player bob = server.player("Bob");
        placeCache(alice, 5, 64, 5);
        Block chest = block(5, 64, 5);

        // Twenty left-clicks by a player who is not the creator leave the chest unchanged.
        for (int i = 0; i < 20; i++) bob.leftClick(chest);
        assertEquals(Material.CHEST, chest.getType());

        // The creator's left-clicks turn the chest into another cache-chest material within twenty
        // tries; the loop stops at the first change and allows for clicks that leave it a chest.
        for (int i = 0; i < 20 && chest.getType() == Material.CHEST; i++) alice.leftClick(chest);
        assertNotEquals(Material.CHEST, chest.getType());
        assertTrue(plugin.getCacheChestMaterials().contains(chest.getType().name()));
        // The block is still protected after its material changes.
        assertTrue(plugin.protection().isProtected(chest));
    }

    @Test
    void aClickInTheCacheInventoryLogsThePlayerOnce() {
        start();
        enableBlueMap();
        Player alice = server.player("Alice");
        Player bob = server.player("Bob");
        String id = placeCache(alice, 5, 64, 5);
        // The hints put the cache on the map, so the log count in the marker's HTML can be checked
        // below.
        alice.performCommand("bluegeo cache hints " + id + " under the oak");
        BlueGeoPlugin plugin = BlueGeoPlugin.get();

        bob.rightClick(block(5, 64, 5));
        // A right-click by another player plays the open sound and shows an inventory titled with
        // the cache id.
        assertTrue(bob.received().containsAll(List.of("sound: BLOCK_WOODEN_TRAPDOOR_OPEN", "inventory: GEOCACHE " + id)));
        BookMeta logbook = (BookMeta) bob.getOpenInventory().getTopInventory().getItem(0).getItemMeta();
        // Before logging, the logbook's first page tells the viewer they have not logged this
        // cache.
        assertTrue(logbook.getPages().get(0).endsWith("You did not log this cache"));
        // One click logs the player: an entry made of today's date and their name, 40 GeoXP, a
        // title, the logbook as a book, and a count of 1 in the map marker.
        bob.click(0);
        CacheChest cc = plugin.caches().get("world", id).orElseThrow();
        assertEquals(List.of(LocalDate.now() + ": Bob"), cc.getLogbook().stream().map(CacheChest.LogEntry::text).toList());
        assertEquals(40, xp(plugin, bob));
        assertTrue(bob.received().contains("title: cache " + id + " / is logged"));
        assertTrue(bob.received().contains("book: " + id + " Logbook by Alice"));
        assertTrue(mapMarker("cache", id).getHtml().contains("<b>1</b> player(s) did log"));

        // The received lines are cleared so the second visit's sound can be checked on its own.
        bob.received().clear();
        // A second log by the same player adds neither an entry nor XP and plays a different
        // sound.
        log(bob, block(5, 64, 5));
        assertEquals(1, cc.getLogbook().size());
        assertEquals(40, xp(plugin, bob));
        assertTrue(bob.received().contains("sound: BLOCK_CHISELED_BOOKSHELF_PICKUP"));

        Player carl = server.player("Carl");
        // Opening the book directly for a third player, who never logged, still shows the
        // not-logged line on its page.
        ItemUtils.openCacheBook(carl, cc, plugin.config());
        assertTrue(carl.received().get(1).endsWith("You did not log this cache"));
    }

    @Test
    void theLogbookKeepsTheNewestEntriesUpToItsLimit() throws IOException {
        // A config.yml with LOGBOOK_MAX_ENTRIES set to 2 is written from the packaged config
        // before start, so the plugin reads that limit when it loads.
        Files.createDirectories(data("config.yml").getParent());
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        Files.writeString(data("config.yml"), config.replace("LOGBOOK_MAX_ENTRIES: 60", "LOGBOOK_MAX_ENTRIES: 2"));
        BlueGeoPlugin plugin = start();
        String id = placeCache(server.player("Alice"), 5, 64, 5);

        // Three players log in turn; with a limit of 2, the first one's entry is dropped.
        for (String name : List.of("Bob", "Carl", "Dan")) log(server.player(name), block(5, 64, 5));

        List<String> logged = plugin.caches().get("world", id).orElseThrow().getLogbook().stream()
                .map(e -> e.text().substring(e.text().indexOf(' ') + 1)).toList();
        assertEquals(List.of("Carl", "Dan"), logged);
    }
}
