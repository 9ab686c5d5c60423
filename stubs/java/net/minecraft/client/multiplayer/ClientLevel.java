// Stand-in for Minecraft's ClientLevel: its entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class ClientLevel {
    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
        entity.setLevel(this);
    }

    /**
     * This filters one flat list, while Minecraft's searches by entity sections and also returns
     * matching ender dragon parts.
     */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return entities.stream().filter(e -> e != except && e.getBoundingBox().intersects(area) && filter.test(e)).toList();
    }
}
