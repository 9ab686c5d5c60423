// Stand-in for Texture Mixer's id helpers.
package com.mg37.texturemixer.util;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class Ids {
    private Ids() {
    }

    public static Identifier of(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    /** null for an invalid id */
    public static @Nullable Identifier tryBuild(String namespace, String path) {
        return Identifier.tryBuild(namespace, path);
    }
}
