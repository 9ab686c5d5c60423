// Stand-in for Texture Mixer's pending changes: the screen's picks, starting from the saved ones.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.config.TextureMixerConfig;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class PendingChanges {
    /** object key -> picked pack */
    public final Map<String, String> conflicts;
    /** object key -> pack of its babies */
    public final Map<String, String> babies;
    private final TextureMixerConfig saved;

    public PendingChanges(TextureMixerConfig saved) {
        this.saved = saved;
        this.conflicts = new HashMap<>(saved.conflicts);
        this.babies = new HashMap<>(saved.babies);
    }

    public @Nullable String savedConflict(String key) {
        return saved.conflicts.get(key);
    }

    public @Nullable String savedBaby(String key) {
        return saved.babies.get(key);
    }

    /** Stores the picks into the config. */
    public void store() {
        saved.conflicts.clear();
        saved.conflicts.putAll(conflicts);
        saved.babies.clear();
        saved.babies.putAll(babies);
    }
}
