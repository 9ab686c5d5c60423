// Stand-in for Texture Mixer's preview renderers: models are not baked here; a renderer per key is kept.
package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.compat.Platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;

public final class PreviewRenderers {
    private static final Map<String, EntityRenderer<?, ?>> BAKED = new HashMap<>();
    /** The files each key was baked from, so a run can read them. */
    public static final Map<String, Map<String, byte[]>> FILES = new HashMap<>();

    private PreviewRenderers() {
    }

    public static void clear() {
        BAKED.clear();
        FILES.clear();
    }

    /** Models only differ between packs with Entity Model Features. */
    public static boolean modelsCanDiffer() {
        return Platform.isModLoaded("entity_model_features");
    }

    public static EntityRenderer<?, ?> bake(EntityType<?> type, String key, Map<String, byte[]> files) {
        FILES.put(key, files);
        return BAKED.computeIfAbsent(key, k -> new LivingEntityRenderer<>(type.texture()));
    }
}
