// Stand-in for Texture Mixer's platform layer: the loaded mods (said by the host) and the config folder.
package com.mg37.texturemixer.compat;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class Platform {
    /** The mods the host loaded. */
    public static final Set<String> LOADED_MODS = new HashSet<>();

    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }

    public static Path configDir() {
        return Minecraft.getInstance().gameDirectory.resolve("config");
    }
}
