// Stand-in for Texture Mixer's pack helpers.
package com.mg37.texturemixer.compat;

import java.io.InputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

public final class Packs {
    private Packs() {
    }

    public static String id(PackResources pack) {
        return pack.location().id();
    }

    public static String sourceId(Resource resource) {
        return resource.sourcePackId();
    }

    /** The pack's client resource, null when the pack does not have it. */
    public static @Nullable IoSupplier<InputStream> resource(PackResources pack, Identifier id) {
        return pack.getResource(id);
    }
}
