// Stand-in for Texture Mixer's image helpers.
package com.mg37.texturemixer.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class Images {
    private Images() {
    }

    public static DynamicTexture texture(Supplier<String> name, NativeImage image) {
        return new DynamicTexture(name, image);
    }
}
