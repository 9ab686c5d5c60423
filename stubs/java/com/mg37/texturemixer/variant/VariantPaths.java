// Stand-in for Texture Mixer's variant paths.
package com.mg37.texturemixer.variant;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class VariantPaths {
    private static final String ENTITY = "textures/entity/";
    public static final List<String> ALL_ROOTS = List.of(ENTITY, "optifine/random/entity/", "etf/random/entity/", "optifine/mob/");

    private VariantPaths() {
    }

    /** The path under textures/entity/ without .png, else null. */
    public static @Nullable String relativePath(Identifier texture) {
        String path = texture.getPath();
        return path.startsWith(ENTITY) && path.endsWith(".png") ? path.substring(ENTITY.length(), path.length() - 4) : null;
    }

    /** n before .png; after a dot where the name ends in a digit ("a1.png" -> "a1.2.png"); number 1 is the texture itself. */
    public static String withVariantSuffix(String id, int n) {
        if (n == 1) return id;
        String stem = id.endsWith(".png") ? id.substring(0, id.length() - 4) : id;
        return stem + (Character.isDigit(stem.charAt(stem.length() - 1)) ? "." : "") + n + ".png";
    }

    public static Identifier vanillaTexture(String namespace, String relative) {
        return Identifier.fromNamespaceAndPath(namespace, ENTITY + relative + ".png");
    }
}
