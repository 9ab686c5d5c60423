// Stand-in for Minecraft's BuiltInRegistries: the entity types of the stand-in.
package net.minecraft.core.registries;

import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(EntityType.ALL.stream().collect(Collectors.toMap(EntityType::id, type -> type)));

    private BuiltInRegistries() {
    }
}
