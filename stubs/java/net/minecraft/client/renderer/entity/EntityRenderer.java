// Stand-in for Minecraft's EntityRenderer: makes render states; the drawing itself is not here.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Nothing of the entity is kept in the stand-in's states. */
    public void extractRenderState(T entity, S state, float partialTick) {
    }
}
