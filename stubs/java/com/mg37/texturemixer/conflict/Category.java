// Stand-in for Texture Mixer's object categories.
package com.mg37.texturemixer.conflict;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum Category {
    MOBS, ITEMS;

    public Component title() {
        return Component.translatable("texturemixer.category." + name().toLowerCase(Locale.ROOT));
    }
}
