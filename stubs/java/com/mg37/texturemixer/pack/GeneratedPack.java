// Stand-in for Texture Mixer's generated pack: the pack folder the apply writes, on top of the stack.
package com.mg37.texturemixer.pack;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class GeneratedPack {
    public static final String ID = "texturemixer_generated";

    private GeneratedPack() {
    }

    public static boolean isOurs(String packId) {
        return ID.equals(packId);
    }

    public static Path folder() {
        return Minecraft.getInstance().gameDirectory.resolve(ID);
    }
}
