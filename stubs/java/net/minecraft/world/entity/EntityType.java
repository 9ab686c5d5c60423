// Stand-in for Minecraft's EntityType: a few vanilla mobs with their size; whether one can be a baby and
// the texture its renderer draws are kept here for the stand-in renderers and previews.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> PIG = mob("pig", 0.9f, 0.9f, true, "pig/pig");
    public static final EntityType<LivingEntity> COW = mob("cow", 0.9f, 1.4f, true, "cow/cow");
    public static final EntityType<LivingEntity> SHEEP = mob("sheep", 0.9f, 1.3f, true, "sheep/sheep");
    public static final EntityType<LivingEntity> CHICKEN = mob("chicken", 0.4f, 0.7f, true, "chicken/chicken");
    public static final EntityType<LivingEntity> ZOMBIE = mob("zombie", 0.6f, 1.95f, true, "zombie/zombie");
    public static final EntityType<LivingEntity> CREEPER = mob("creeper", 0.6f, 1.7f, false, "creeper/creeper");
    public static final EntityType<LivingEntity> PLAYER = mob("player", 0.6f, 1.8f, false, "player/wide/steve");
    /**
     * Only these seven types exist here, while Minecraft keeps every type in its entity-type
     * registry.
     */
    public static final List<EntityType<?>> ALL = List.of(PIG, COW, SHEEP, CHICKEN, ZOMBIE, CREEPER, PLAYER);

    private final Identifier id;
    private final float width;
    private final float height;
    private final boolean canBeBaby;
    private final Identifier texture;

    private EntityType(Identifier id, float width, float height, boolean canBeBaby, Identifier texture) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.canBeBaby = canBeBaby;
        this.texture = texture;
    }

    private static EntityType<LivingEntity> mob(String name, float width, float height, boolean canBeBaby, String texture) {
        // Sizes match Minecraft's, but the baby flag and texture are extra fields that Minecraft's
        // EntityType lacks.
        return new EntityType<>(Identifier.fromNamespaceAndPath("minecraft", name), width, height, canBeBaby,
                Identifier.fromNamespaceAndPath("minecraft", "textures/entity/" + texture + ".png"));
    }

    public Identifier id() {
        return id;
    }

    public Component getDescription() {
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean canBeBaby() {
        return canBeBaby;
    }

    public Identifier texture() {
        return texture;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
