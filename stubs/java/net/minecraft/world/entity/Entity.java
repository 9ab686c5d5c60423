// Stand-in for Minecraft's Entity: id, type, position, view direction, box and name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid;
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 view = new Vec3(0, 0, 1);
    /**
     * Always null, so no entity here has a custom name; in Minecraft one can be set.
     */
    private final @Nullable Component customName = null;
    private @Nullable ClientLevel level;

    public Entity(EntityType<?> type, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    /** Turns the entity to look along the direction. */
    public void lookAlong(Vec3 direction) {
        this.view = direction.scale(1 / direction.distanceTo(new Vec3(0, 0, 0)));
    }

    public Vec3 getEyePosition(float partialTick) {
        // Every type's eyes sit at 0.85 of its height here; in Minecraft eye height can differ by
        // type, such as the player's 1.62.
        return position.add(new Vec3(0, type.getHeight() * 0.85, 0));
    }

    public Vec3 getViewVector(float partialTick) {
        return view;
    }

    /** A block pick: there are no blocks here, so always a miss at the end of the reach. */
    public HitResult pick(double reach, float partialTick, boolean fluids) {
        return new HitResult(HitResult.Type.MISS, getEyePosition(partialTick).add(view.scale(reach)));
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(position.x() - half, position.y(), position.z() - half,
                position.x() + half, position.y() + type.getHeight(), position.z() + half);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public @Nullable ClientLevel level() {
        return level;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
    }
}
