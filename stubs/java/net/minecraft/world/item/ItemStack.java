// Stand-in for Minecraft's ItemStack: the item's id only.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record ItemStack(@Nullable Identifier item) {
    public static final ItemStack EMPTY = new ItemStack(null);
}
