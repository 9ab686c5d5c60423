// Stand-in for Texture Mixer's client entry: its key category.
package com.mg37.texturemixer;

import com.mg37.texturemixer.util.Ids;

import net.minecraft.client.KeyMapping;

public final class TextureMixerClient {
    public static final KeyMapping.Category KEY_CATEGORY = new KeyMapping.Category(Ids.of("texturemixer", "main"));

    private TextureMixerClient() {
    }
}
