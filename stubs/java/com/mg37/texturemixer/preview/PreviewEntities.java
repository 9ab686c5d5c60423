// Stand-in for Texture Mixer's preview entities: what the entity of a texture can show.
package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.variant.VariantEntry;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public final class PreviewEntities {
    private PreviewEntities() {
    }

    public static boolean canBeBaby(VariantEntry entry) {
        return entry.entityType() != null && entry.entityType().canBeBaby();
    }

    /** Whether the texture is the entity's own skin (not a layer such as a saddle); null without an entity. */
    public static @Nullable Boolean isMainTexture(VariantEntry entry) {
        EntityType<?> type = entry.entityType();
        if (type == null) return null;
        String leaf = entry.relative().substring(entry.relative().lastIndexOf('/') + 1);
        String name = type.id().getPath();
        return entry.texture().equals(type.texture()) || leaf.equals(name) || leaf.endsWith("_" + name);
    }
}
