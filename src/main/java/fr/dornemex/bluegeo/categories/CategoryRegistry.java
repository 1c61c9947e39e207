/*
 * Holds the fixed set of map marker categories, each built from a lowercase key, a label read from
 * the plugin config, a size and an icon file base name. The constructor fills an insertion-ordered
 * map once. Lookups lowercase their argument, so keys match case-insensitively. iconBase64 turns a
 * category into icon data through IconFactory and falls back to a random icon when given null. The
 * plugin's config must exist before construction, since every label is read from it.
 */
package fr.dornemex.bluegeo.categories;

import fr.dornemex.bluegeo.BlueGeoPlugin;
import fr.dornemex.bluegeo.markers.IconFactory;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CategoryRegistry {

    /**
     * LinkedHashMap keeps registration order, so names() and all() iterate from black through to
     * cache. All keys are stored in lowercase.
     */
    private final Map<String, Category> map = new LinkedHashMap<>();
    /**
     * A single source of randomness, passed to IconFactory on both icon paths.
     */
    private final SecureRandom rng = new SecureRandom();

    public CategoryRegistry(BlueGeoPlugin plugin) {
        register(plugin);
    }

    /**
     * Each label comes from plugin.config().category with a CATEGORY_..._LABEL key. Sizes take the
     * values 45, 48, 64, 80 and 96, grouped by category. The icon file name equals the key except
     * for the seven plain colours, whose files carry an events- prefix.
     */
    private void register(BlueGeoPlugin plugin) {
        add("black", plugin.config().category("CATEGORY_BLACK_LABEL"), 48, "events-black");
        add("blue", plugin.config().category("CATEGORY_BLUE_LABEL"), 48, "events-blue");
        add("green", plugin.config().category("CATEGORY_GREEN_LABEL"), 48, "events-green");
        add("red", plugin.config().category("CATEGORY_RED_LABEL"), 48, "events-red");
        add("purple", plugin.config().category("CATEGORY_PURPLE_LABEL"), 48, "events-purple");
        add("white", plugin.config().category("CATEGORY_WHITE_LABEL"), 48, "events-white");
        add("yellow", plugin.config().category("CATEGORY_YELLOW_LABEL"), 48, "events-yellow");
        add("bluecube", plugin.config().category("CATEGORY_BLUECUBE_LABEL"), 48, "bluecube");
        add("redcube", plugin.config().category("CATEGORY_REDCUBE_LABEL"), 48, "redcube");
        add("purplebox", plugin.config().category("CATEGORY_PURPLEBOX_LABEL"), 48, "purplebox");
        add("door", plugin.config().category("CATEGORY_DOOR_LABEL"), 48, "door");
        add("chest", plugin.config().category("CATEGORY_CHEST_LABEL"), 48, "chest");
        add("jukebox", plugin.config().category("CATEGORY_JUKEBOX_LABEL"), 48, "jukebox");
        add("cat", plugin.config().category("CATEGORY_CAT_LABEL"), 48, "cat");
        add("chicken", plugin.config().category("CATEGORY_CHICKEN_LABEL"), 48, "chicken");
        add("pig", plugin.config().category("CATEGORY_PIG_LABEL"), 48, "pig");
        add("sheep", plugin.config().category("CATEGORY_SHEEP_LABEL"), 48, "sheep");
        add("mushroom", plugin.config().category("CATEGORY_MUSHROOM_LABEL"), 48, "mushroom");
        add("furnace", plugin.config().category("CATEGORY_FURNACE_LABEL"), 48, "furnace");
        add("redstone", plugin.config().category("CATEGORY_REDSTONE_LABEL"), 48, "redstone");
        add("smallhouse", plugin.config().category("CATEGORY_SMALLHOUSE_LABEL"), 45, "smallhouse");
        add("smallvillage", plugin.config().category("CATEGORY_SMALLVILLAGE_LABEL"), 48, "smallvillage");
        add("grow", plugin.config().category("CATEGORY_GROW_LABEL"), 64, "grow");
        add("teleport", plugin.config().category("CATEGORY_TELEPORT_LABEL"), 64, "teleport");
        add("cave", plugin.config().category("CATEGORY_CAVE_LABEL"), 64, "cave");
        add("house", plugin.config().category("CATEGORY_HOUSE_LABEL"), 64, "house");
        add("boat", plugin.config().category("CATEGORY_BOAT_LABEL"), 64, "boat");
        add("park", plugin.config().category("CATEGORY_PARK_LABEL"), 64, "park");
        add("nether", plugin.config().category("CATEGORY_NETHER_LABEL"), 64, "nether");
        add("mine", plugin.config().category("CATEGORY_MINE_LABEL"), 64, "mine");
        add("junglecave", plugin.config().category("CATEGORY_JUNGLECAVE_LABEL"), 64, "junglecave");
        add("fish", plugin.config().category("CATEGORY_FISH_LABEL"), 64, "fish");
        add("lava", plugin.config().category("CATEGORY_LAVA_LABEL"), 64, "lava");
        add("bluemine", plugin.config().category("CATEGORY_BLUEMINE_LABEL"), 64, "bluemine");
        add("redmine", plugin.config().category("CATEGORY_REDMINE_LABEL"), 64, "redmine");
        add("train", plugin.config().category("CATEGORY_TRAIN_LABEL"), 64, "train");
        add("monument", plugin.config().category("CATEGORY_MONUMENT_LABEL"), 64, "monument");
        add("underwatercave", plugin.config().category("CATEGORY_UNDERWATERCAVE_LABEL"), 64, "underwatercave");
        add("poi", plugin.config().category("CATEGORY_POI_LABEL"), 64, "poi");
        add("build", plugin.config().category("CATEGORY_BUILD_LABEL"), 64, "build");
        add("explore", plugin.config().category("CATEGORY_EXPLORE_LABEL"), 64, "explore");
        add("craft", plugin.config().category("CATEGORY_CRAFT_LABEL"), 64, "craft");
        add("emerald", plugin.config().category("CATEGORY_EMERALD_LABEL"), 64, "emerald");
        add("sword", plugin.config().category("CATEGORY_SWORD_LABEL"), 64, "sword");
        add("waterfall", plugin.config().category("CATEGORY_WATERFALL_LABEL"), 64, "waterfall");
        add("firework", plugin.config().category("CATEGORY_FIREWORK_LABEL"), 64, "firework");
        add("honeybees", plugin.config().category("CATEGORY_HONEYBEES_LABEL"), 64, "honeybees");
        add("city", plugin.config().category("CATEGORY_CITY_LABEL"), 80, "city");
        add("village", plugin.config().category("CATEGORY_VILLAGE_LABEL"), 80, "village");
        add("villagers", plugin.config().category("CATEGORY_VILLAGERS_LABEL"), 80, "villagers");
        add("bigcraft", plugin.config().category("CATEGORY_BIGCRAFT_LABEL"), 80, "bigcraft");
        add("other", plugin.config().category("CATEGORY_OTHER_LABEL"), 80, "other");
        add("pillagers", plugin.config().category("CATEGORY_PILLAGERS_LABEL"), 80, "pillagers");
        add("bigblue", plugin.config().category("CATEGORY_BIGBLUE_LABEL"), 96, "bigblue");
        add("biggreen", plugin.config().category("CATEGORY_BIGGREEN_LABEL"), 96, "biggreen");
        add("bigred", plugin.config().category("CATEGORY_BIGRED_LABEL"), 96, "bigred");
        add("bigyellow", plugin.config().category("CATEGORY_BIGYELLOW_LABEL"), 96, "bigyellow");
        add("bigblack", plugin.config().category("CATEGORY_BIGBLACK_LABEL"), 96, "bigblack");
        add("bigpurple", plugin.config().category("CATEGORY_BIGPURPLE_LABEL"), 96, "bigpurple");
        add("bigwhite", plugin.config().category("CATEGORY_BIGWHITE_LABEL"), 96, "bigwhite");
        add("cache", plugin.config().category("CATEGORY_CACHE_LABEL"), 80, "cache");
    }

    /**
     * Map.put replaces any earlier entry with the same key, so a repeated key would keep only the
     * last registration.
     */
    private void add(String key, String label, int size, String iconFile) {
        map.put(key, new Category(key, label, size, iconFile));
    }

    /**
     * Lowercasing the argument makes Cache and CACHE match the stored key cache; a null key throws
     * NullPointerException. get returns null for an unknown key.
     */
    public boolean has(String key) { return map.containsKey(key.toLowerCase()); }
    /**
     * names() and all() return live views of the map, not copies.
     */
    public Set<String> names() { return map.keySet(); }
    public Category get(String key) { return map.get(key.toLowerCase()); }
    public Collection<Category> all() { return map.values(); }

    /** Base64 of the category icon. */
    public String iconBase64(Category category) { 
        // A null category, for example from get() with an unknown key, gets a random icon.
        // Otherwise the .png file named after the category is loaded, so chest reads chest.png and
        // black reads events-black.png.
        if (category == null) return IconFactory.random(rng); 
        return IconFactory.fromJar(category.iconFile() + ".png", rng); 
    }
}
