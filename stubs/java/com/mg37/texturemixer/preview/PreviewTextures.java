// Stand-in for Texture Mixer's preview texture remap: every variant path of a base texture drawn as one target.
package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.variant.VariantPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class PreviewTextures {
    private static final List<String> COMPANIONS = List.of("_e", "_blink");

    private PreviewTextures() {
    }

    /** base, its variants 2..variants under every root, to target; base companions to what companion gives. */
    public static Map<Identifier, Identifier> remap(Identifier base, int variants, Identifier target,
                                                    Function<String, @Nullable Identifier> companion) {
        Map<Identifier, Identifier> remap = new HashMap<>();
        remap.put(base, target);
        String relative = VariantPaths.relativePath(base);
        for (int n = 2; relative != null && n <= variants; n++) {
            String variant = VariantPaths.withVariantSuffix(base.toString(), n);
            String path = variant.substring(variant.indexOf(':') + 1 + "textures/entity/".length());
            for (String root : VariantPaths.ALL_ROOTS) {
                Identifier id = Ids.tryBuild(base.getNamespace(), root + path);
                if (id != null) remap.put(id, target);
            }
        }
        for (String suffix : COMPANIONS) {
            Identifier from = companion(base, suffix);
            Identifier to = companion.apply(suffix);
            if (from != null && to != null) remap.put(from, to);
        }
        return remap;
    }

    /** The file's companion with the suffix before .png, or null. */
    public static @Nullable Identifier companion(Identifier file, String suffix) {
        String path = file.getPath();
        return path.endsWith(".png") ? Ids.tryBuild(file.getNamespace(), path.substring(0, path.length() - 4) + suffix + ".png") : null;
    }
}
