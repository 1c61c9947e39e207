/*
 * Drives every /bluegeo path through command dispatch and checks what results: chat lines with
 * PREFIX, books, sounds, stored caches and markers, profiles, the JSON data files and BlueMap
 * markers. op() makes a player an operator for the permission-checked subcommands, while a plain
 * player is refused them, which the refusals test relies on. Map checks call enableBlueMap()
 * first; until then marker creation fails, and one test relies on that.
 */
package fr.dornemex.bluegeo;

import static org.junit.jupiter.api.Assertions.*;

import fr.dornemex.bluegeo.data.BluegeoMarker;
import fr.dornemex.bluegeo.data.CacheChest;
import fr.dornemex.bluegeo.data.PlayerProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /bluegeo through the stand-in server's command dispatch. */
class CommandTest extends ServerTest {

    /**
     * Every chat message from the plugin is recorded with this prefix.
     */
    private static final String PREFIX = "chat: [BlueGeo] ";

    @Test
    void noArgumentOpensTheProfileBook() {
        start();
        Player alice = server.player("Alice");
        // A crafted cache gives 20 GeoXP, which the first page of the profile book must show.
        craft(alice);
        alice.performCommand("bluegeo");
        assertTrue(alice.received().contains("book: Alice BlueGeo Profile by Alice"));
        assertTrue(alice.received().stream().anyMatch(l -> l.startsWith("page 1: ") && l.contains("GeoXP: 20")));
    }

    @Test
    void helpOpensTheWikiBookThroughTheAlias() {
        start();
        Player alice = server.player("Alice");
        // "blue" is the command's alias; page 7 of the help book lists categories, bigblack among
        // them.
        alice.performCommand("blue help");
        assertTrue(alice.received().contains("book: BlueGeo wiki by cachekeeper@spigotmc"));
        assertTrue(alice.received().stream().anyMatch(l -> l.startsWith("page 7: CATEGORIES [1/3]") && l.contains("bigblack")));
    }

    @Test
    void reloadReadsTheConfigAndTheMarkersAgain() throws IOException {
        BlueGeoPlugin plugin = start();
        enableBlueMap();
        Player alice = op("Alice");
        alice.performCommand("bluegeo red Spawn");
        // The generated marker id is read back from the first stored category.
        String id = plugin.markers().of("world").get(0).getMarkers().keySet().iterator().next();
        // BlueMap's marker sets are emptied, so only a reload can bring the marker back.
        blueMap.getWorld("world").orElseThrow().getMaps().iterator().next().getMarkerSets().clear();
        // The reload message is edited on disk to prove that config.yml is read again.
        Files.writeString(data("config.yml"), Files.readString(data("config.yml"))
                .replace("Configuration and markers reloaded.", "Reloaded!"));

        alice.performCommand("bluegeo reload");
        assertEquals(PREFIX + "Reloaded!", last(alice));
        assertNotNull(mapMarker("red", id));
    }

    @Test
    void aCategoryAndANameAddAMarkerAtThePlayerOnlyWhileBlueMapRuns() {
        BlueGeoPlugin plugin = start();
        Player alice = op("Alice");
        // The stored position is rounded to one decimal, 10.04 to 10.0 and -5.26 to -5.3, as
        // asserted below.
        alice.teleport(new Location(alice.getWorld(), 10.04, 70, -5.26));
        // Before BlueMap runs, the marker is refused and nothing is stored.
        alice.performCommand("bluegeo red Old mill");
        assertEquals(PREFIX + "The marker could not be added: is BlueMap running?", last(alice));
        assertTrue(plugin.markers().of("world").isEmpty());

        enableBlueMap();
        // The category matches in any case; the new marker gets a three-digit id, and its map
        // label is "[id] name".
        alice.performCommand("bluegeo RED Old mill");
        assertEquals(PREFIX + "Marker \"Old mill\" added at your location.", last(alice));
        BluegeoMarker m = plugin.markers().of("world").get(0).getMarkers().values().iterator().next();
        assertEquals("Old mill", m.getLabel());
        assertTrue(m.getMarkerId().matches("\\d{3}"));
        assertEquals(List.of(10.0, 70.0, -5.3), List.of(m.getX(), m.getY(), m.getZ()));
        assertEquals("[" + m.getMarkerId() + "] Old mill", mapMarker("red", m.getMarkerId()).getLabel());

        // Every three-digit id taken: the marker is refused, the id is not drawn for ever.
        for (int i = 0; i < 1000; i++)
            plugin.markers().of("world").get(0).addMarker(new BluegeoMarker("red", "m", "m", "%03d".formatted(i), 0, 64, 0));
        // assertTimeoutPreemptively runs the command on another thread and fails the test if it
        // has not returned within ten seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> alice.performCommand("bluegeo red One more"));
        assertEquals(PREFIX + "The marker could not be added: is BlueMap running?", last(alice));
    }

    @Test
    void removeTakesAMarkerOrAWholeCacheAway() {
        BlueGeoPlugin plugin = start();
        enableBlueMap();
        Player alice = op("Alice");
        alice.performCommand("bluegeo red Spawn");
        String markerId = plugin.markers().of("world").get(0).getMarkers().keySet().iterator().next();
        // An operator removes a plain marker by its id, which takes it out of both the stored data
        // and the map.
        alice.performCommand("bluegeo remove " + markerId);
        assertEquals(PREFIX + "Marker " + markerId + " removed.", last(alice));
        assertNull(plugin.markers().findCategory("world", markerId));
        assertNull(mapMarker("red", markerId));

        Player bob = server.player("Bob");
        // The creator has no permissions yet may remove their own cache.
        String id = placeCache(bob, 5, 64, 5);
        // Hints come first, so the removal must also take the cache's map marker away.
        bob.performCommand("bluegeo cache hints " + id + " here");
        bob.performCommand("bluegeo remove " + id);
        assertEquals(PREFIX + "Cache " + id + " removed.", last(bob));
        // Removal clears the chest block and ends its protection.
        assertEquals(Material.AIR, block(5, 64, 5).getType());
        assertFalse(plugin.protection().isProtected(block(5, 64, 5)));
        assertTrue(plugin.caches().get("world", id).isEmpty());
        assertNull(plugin.markers().findCategory("world", id));
        assertNull(mapMarker("cache", id));
        PlayerProfile profile = plugin.profiles().get(bob.getUniqueId().toString());
        // The creator's profile counts one removal, and its GeoXP ends at 0.
        assertEquals(1, profile.getCachesRemoved());
        assertEquals(0, profile.getGeoexperience());
    }

    @Test
    void craftGivesANamedChestOfANewCache() throws IOException {
        BlueGeoPlugin plugin = start();
        Player alice = server.player("Alice");
        // With an empty inventory, the crafted chest lands in slot 0.
        alice.performCommand("bluegeo cache craft");

        ItemStack chest = alice.getInventory().getItem(0);
        assertEquals(Material.CHEST, chest.getType());
        // The cache id is the item name after GEOCACHE_, and must be four capital letters.
        String id = chest.getItemMeta().getItemName().substring("GEOCACHE_".length());
        assertTrue(id.matches("[A-Z]{4}"), id);
        CacheChest cc = plugin.caches().get("world", id).orElseThrow();
        assertEquals(alice.getUniqueId().toString(), cc.getCreatorUuid());
        assertEquals("Alice", cc.getCreatorName());
        assertEquals(LocalDate.now().toString(), cc.getCreateDate());
        assertFalse(cc.isPlaced());
        // The new cache is already in bluegeo.caches on disk, before any stop.
        assertTrue(json("bluegeo.caches").getAsJsonObject("world").getAsJsonObject("caches").has(id));
        assertEquals(20, plugin.profiles().get(alice.getUniqueId().toString()).getGeoexperience());
        assertTrue(alice.received().contains("sound: BLOCK_BEACON_ACTIVATE"));
    }

    @Test
    void hintsPutTheCacheOnTheMapThenChangeIt() {
        BlueGeoPlugin plugin = start();
        enableBlueMap();
        Player alice = server.player("Alice");
        String id = placeCache(alice, 5, 64, 5);
        // The player moves away from the chest, so the test shows the marker is placed where the
        // player stands.
        alice.teleport(new Location(alice.getWorld(), 60, 64, 20));

        alice.performCommand("bluegeo cache hints " + id + " Under the <b>third</b> stone");
        assertEquals(PREFIX + "Hints of cache " + id + " are on the map.", last(alice));
        CacheChest cc = plugin.caches().get("world", id).orElseThrow();
        assertEquals("Under the <b>third</b> stone", cc.getLabel());
        assertEquals(LocalDate.now().toString(), cc.getMarkerDate());
        assertArrayEquals(new double[]{60, 64, 20}, mapMarker("cache", id).getPosition());
        assertTrue(mapMarker("cache", id).getHtml().contains("Under the <b>third</b> stone"));

        // A second hints call replaces the marker's HTML instead of adding another marker.
        alice.performCommand("bluegeo cache hints " + id + " By the well");
        assertTrue(mapMarker("cache", id).getHtml().contains("By the well"));
        assertFalse(mapMarker("cache", id).getHtml().contains("third"));
    }

    @Test
    void missingOrUnknownArgumentsGetTheUsage() {
        start();
        Player alice = op("Alice");
        // Each command lacks a needed part: the id, the cache action, the hints text, or the
        // marker name.
        for (String cmd : List.of("bluegeo remove", "bluegeo cache", "bluegeo cache hints ABCD", "bluegeo red")) {
            alice.performCommand(cmd);
            assertTrue(last(alice).startsWith(PREFIX + "Usage: /bluegeo"), cmd);
        }
    }

    @Test
    void tabCompletionOffersSubcommandsCategoriesThenCacheActions() {
        start();
        Player alice = server.player("Alice");
        // Prefix matching covers both subcommands and category names; the list is sorted because
        // its order is not asserted.
        assertEquals(List.of("cache", "cat", "cave", "chest", "chicken", "city", "craft"),
                server.tabComplete(alice, "bluegeo c").stream().sorted().toList());
        assertTrue(server.tabComplete(alice, "blue ").containsAll(List.of("help", "reload", "remove", "red", "bigwhite")));
        assertEquals(List.of("craft", "hints"), server.tabComplete(alice, "bluegeo cache "));
        // No completion is offered after a category word.
        assertEquals(List.of(), server.tabComplete(alice, "bluegeo red "));
    }

    @Test
    void refusals() {
        BlueGeoPlugin plugin = start();
        enableBlueMap();
        Player bob = server.player("Bob");
        String denied = PREFIX + "You do not have permission to do that.";
        // A player without permissions is refused adding, reloading and removing; "042" is not a
        // cache, so the last command goes through remove's marker branch.
        for (String cmd : List.of("bluegeo red Spawn", "bluegeo reload", "bluegeo remove 042")) {
            bob.performCommand(cmd);
            assertEquals(denied, last(bob), cmd);
        }
        assertTrue(plugin.markers().of("world").isEmpty());

        Player alice = op("Alice");
        // An unknown category is named in the reply.
        alice.performCommand("bluegeo nowhere Spawn");
        assertEquals(PREFIX + "Unknown category: nowhere. See /bluegeo help.", last(alice));

        // With every slot filled with stone, craft refuses and no cache is stored.
        for (int i = 0; i < alice.getInventory().getSize(); i++) alice.getInventory().setItem(i, new ItemStack(Material.STONE));
        alice.performCommand("bluegeo cache craft");
        assertEquals(PREFIX + "Your inventory needs a free slot.", last(alice));
        assertTrue(plugin.caches().allCacheIds().isEmpty());

        // The cache belongs to a third player, so neither remove nor hints works for this player.
        String id = placeCache(server.player("Carl"), 5, 64, 5);
        bob.performCommand("bluegeo remove " + id);
        assertEquals(denied, last(bob));
        bob.performCommand("bluegeo cache hints " + id + " mine");
        assertEquals(PREFIX + "Cache " + id + " is not one of your placed caches.", last(bob));
        assertTrue(plugin.caches().get("world", id).isPresent());

        Player carl = server.player("Carl");
        // Each forbidden pattern is refused, the mixed-case "JavaScript:" included, and the label
        // stays unset.
        for (String hints : List.of("<script>x()</script>", "<a href='JavaScript:x()'>a</a>", "<img src='data:image/png;base64,AA'>")) {
            carl.performCommand("bluegeo cache hints " + id + " " + hints);
            assertEquals(PREFIX + "Hints may not hold script, javascript: or data:.", last(carl), hints);
        }
        assertNull(plugin.caches().get("world", id).orElseThrow().getLabel());
    }
}
