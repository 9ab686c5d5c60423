/*
 * Adds a nullable entity UUID to every LivingEntityRenderState through EntityLookHolder, so code
 * that holds only the render state can tell which entity it was extracted from.
 */
package com.mg37.variantpicker.mixin;

import com.mg37.variantpicker.entity.EntityLookHolder;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Remembers which entity a {@link LivingEntityRenderState} was extracted from, by UUID.
 */
@Mixin(LivingEntityRenderState.class)
public class LivingEntityRenderStateMixin implements EntityLookHolder {

    /**
     * Null means no per-entity look applies. The renderer mixin sets this during extraction.
     */
    @Unique
    private @Nullable UUID variantpicker$entity;

    @Override
    public @Nullable UUID variantpicker$entity() {
        return this.variantpicker$entity;
    }

    @Override
    public void variantpicker$setEntity(@Nullable UUID uuid) {
        this.variantpicker$entity = uuid;
    }
}
