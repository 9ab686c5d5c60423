// Stand-in for Texture Mixer's pack preview textures: a pack's PNG registered as a texture, cached.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.Images;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

public final class PackPreviewTextures {
    public record Preview(Identifier texture, int width, int height, int frameHeight) {
    }

    private static final Map<String, Optional<Preview>> CACHE = new HashMap<>();
    private static int next;

    private PackPreviewTextures() {
    }

    /** The pack's copy of the file (the top copy without a pack), or null when it has none or it is no image. */
    public static @Nullable Preview get(@Nullable String pack, Identifier file) {
        return CACHE.computeIfAbsent(pack + "|" + file, key -> Optional.ofNullable(load(pack, file))).orElse(null);
    }

    private static @Nullable Preview load(@Nullable String pack, Identifier file) {
        byte[] bytes = pack != null ? PackLookup.of(pack).read(file) : null;
        try {
            if (pack == null) {
                Optional<Resource> top = Minecraft.getInstance().getResourceManager().getResource(file);
                if (top.isPresent()) try (InputStream in = top.get().open()) { bytes = in.readAllBytes(); }
            }
            if (bytes == null) return null;
            NativeImage image = NativeImage.read(new ByteArrayInputStream(bytes));
            Identifier id = Ids.of("texturemixer", "preview/" + next++);
            Minecraft.getInstance().getTextureManager().register(id, Images.texture(id::toString, image));
            int frame = image.getHeight() > image.getWidth() && image.getHeight() % image.getWidth() == 0 ? image.getWidth() : image.getHeight();
            return new Preview(id, image.getWidth(), image.getHeight(), frame);
        } catch (IOException e) {
            return null;
        }
    }

    public static void clear() {
        CACHE.values().forEach(preview -> preview.ifPresent(p -> Minecraft.getInstance().getTextureManager().release(p.texture())));
        CACHE.clear();
    }
}
