package com.mg37.variantpicker.mixin;

import com.mg37.variantpicker.entity.EntityLooks;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets the entity look remap the texture passed to the entity, eyes and armor render type
 * factories.
 */
@Mixin(RenderTypes.class)
public class RenderTypesMixin {

    /**
     * With argsOnly and ordinal 0, the first Identifier argument of each listed factory is
     * replaced before the factory body reads it.
     */
    @ModifyVariable(
        method = {"entitySolid", "entityCutout", "entityCutoutNoCull", "entityCutoutNoCullZOffset",
            "entityTranslucent", "entityTranslucentEmissive", "entitySmoothCutout",
            "entityDecal", "entityNoOutline", "eyes", "breezeEyes", "energySwirl",
            "armorCutoutNoCull", "armorTranslucent"},
        at = @At("HEAD"), argsOnly = true, ordinal = 0,
        require = 0) // targets that are not found are skipped
    private static Identifier variantpicker$layerTexture(Identifier original) {
        return EntityLooks.layerTexture(original);
    }
}
