// Stand-in for Bukkit's Event; every event here may be cancelled, which stops the host's own action.
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit's Event has no such flag; only Cancellable events have it.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
