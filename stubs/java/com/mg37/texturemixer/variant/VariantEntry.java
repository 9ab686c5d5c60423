// Stand-in for Texture Mixer's variant entry: a base entity texture and its numbered variants.
package com.mg37.texturemixer.variant;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public record VariantEntry(Identifier texture, String relative, List<Variant> variants, @Nullable EntityType<?> entityType) {
    public record Variant(int number, Identifier location, String packId) {
    }

    /** The texture id as text. */
    public String key() {
        return texture.toString();
    }
}
