// Stand-in for Texture Mixer's list icons: an entity's spawn egg and its list group.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.util.Ids;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ListIcons {
    private static final PickerTab.Group MOBS = new PickerTab.Group("mobs");
    private static final PickerTab.Group OTHER = new PickerTab.Group("other");

    private ListIcons() {
    }

    public static ItemStack forEntity(@Nullable EntityType<?> type) {
        return type == null ? ItemStack.EMPTY
                : new ItemStack(Ids.of(type.id().getNamespace(), type.id().getPath() + "_spawn_egg"));
    }

    public static PickerTab.Group entityGroup(@Nullable EntityType<?> type) {
        return type == null ? OTHER : MOBS;
    }
}
