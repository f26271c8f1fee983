package com.alvaza.core.model.state;

import android.os.SystemClock;

/**
 * What changed on a media item since it was last written to the engine: a set of change kinds
 * (small numbers such as 1 for the rect and 3 for the clip range), or everything.
 */
public final class ChangeTracker {

    private long flags;
    private boolean allChanged;
    private long changedAt = SystemClock.uptimeMillis();

    /**
     * Records a change of the given kind (0..63).
     */
    public void markChanged(long kind) {
        flags |= 1L << kind;
        changedAt = SystemClock.uptimeMillis();
    }

    public void addFlags(long kind) {
        markChanged(kind);
    }

    public void mark(long kind) {
        markChanged(kind);
    }

    /**
     * Records a change of the given kind made on a child of a group.
     */
    public void markChildChanged(long kind, int childId) {
        markChanged(kind);
    }

    public void markAllChanged() {
        allChanged = true;
        changedAt = SystemClock.uptimeMillis();
    }

    public boolean hasFlag(int kind) {
        return allChanged || (flags & (1L << kind)) != 0;
    }

    public void clear() {
        flags = 0;
        allChanged = false;
    }

    /**
     * The value the engine's enabled slot takes: 1 enabled, 0 disabled.
     */
    public long toEnabledFlags(boolean enabled) {
        return enabled ? 1L : 0L;
    }

    /**
     * Milliseconds since the last change was recorded.
     */
    public long getDuration() {
        return SystemClock.uptimeMillis() - changedAt;
    }
}
