/*
 * Hooks three stages of living-entity rendering to apply a per-entity texture. After extraction,
 * the state is tagged with the entity's UUID, or with null for players or when
 * EntityLooks.active() is false. submit is bracketed by EntityLooks.beginDrawing and endDrawing,
 * so EntityLooks knows which entity and base texture are being drawn while submit runs.
 * getRenderType then swaps the id from getTextureLocation for EntityLooks.texture's answer when it
 * has one.
 */
package com.mg37.variantpicker.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mg37.variantpicker.entity.EntityLookHolder;
import com.mg37.variantpicker.entity.EntityLooks;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-entity look selection: remembers which entity each render state belongs to, brackets the
 * actual drawing with the chosen variant, and rewrites the texture id the render type binds.
 */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {

    // players are left out
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
        at = @At("TAIL"))
    private void variantpicker$rememberEntity(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((EntityLookHolder) state).variantpicker$setEntity(
            !(entity instanceof Player) && EntityLooks.active() ? entity.getUUID() : null);
    }

    @Inject(method = "submit", at = @At("HEAD"))
    private void variantpicker$beginDrawing(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        UUID uuid = ((EntityLookHolder) state).variantpicker$entity();
        // The unmodified texture is looked up only for tagged states; an untagged state passes
        // null for both the entity and the texture.
        var original = uuid == null ? null : ((LivingEntityRenderer) (Object) this).getTextureLocation(state);
        EntityLooks.beginDrawing(uuid, original);
    }

    /**
     * RETURN injects before every return in submit, so each normal exit pairs endDrawing with the
     * beginDrawing done at HEAD.
     */
    @Inject(method = "submit", at = @At("RETURN"))
    private void variantpicker$endDrawing(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        EntityLooks.endDrawing();
    }

    @ModifyExpressionValue(
        method = "getRenderType",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getTextureLocation(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;)Lnet/minecraft/resources/Identifier;")
    )
    private Identifier variantpicker$entityLook(Identifier original, LivingEntityRenderState state, boolean bodyVisible, boolean translucent, boolean glowing) {
        UUID uuid = ((EntityLookHolder) state).variantpicker$entity();
        // Untagged states, such as players or entities extracted while looks were inactive, keep
        // the vanilla texture without consulting EntityLooks.
        if (uuid == null) {
            return original;
        }
        Identifier variant = EntityLooks.texture(uuid, original);
        // A null from EntityLooks.texture means there is no variant for this entity, so the
        // original id stays.
        return variant == null ? original : variant;
    }
}
