// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Built from a UUID alone, unlike Minecraft's abstract Player, which needs a game profile.
 */
public class Player extends LivingEntity {
    public Player(UUID uuid) {
        super(EntityType.PLAYER, uuid);
    }
}
