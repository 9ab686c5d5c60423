// Stand-in for Texture Mixer's texture animation clock.
package com.mg37.texturemixer.gui;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

public final class TextureAnimation {
    private static final long FRAME_MS = 100;

    private TextureAnimation() {
    }

    public static int currentFrame(@Nullable String pack, Identifier file, int frames) {
        return frames <= 1 ? 0 : (int) (Util.getMillis() / FRAME_MS % frames);
    }

    /** The clock keeps no state. */
    public static void clear() {
    }
}
