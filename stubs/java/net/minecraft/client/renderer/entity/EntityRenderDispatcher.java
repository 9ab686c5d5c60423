// Stand-in for Minecraft's EntityRenderDispatcher: a living renderer per entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        // Any type gets a living renderer, unlike Minecraft.
        return renderers.computeIfAbsent(entity.getType(), type -> new LivingEntityRenderer<>(type.texture()));
    }
}
