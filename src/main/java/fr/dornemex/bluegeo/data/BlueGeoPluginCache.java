/*
 * Holds one shared setting, the logbook size limit, which starts at 60 and is read by
 * CacheChest.addLog.
 */
package fr.dornemex.bluegeo.data;

public final class BlueGeoPluginCache {

    private static int maxLogbookEntries = 60;

    public static void maxLogbookEntries(int value) { maxLogbookEntries = value; }
    public static int maxLogbookEntries()          { return maxLogbookEntries; }
}
