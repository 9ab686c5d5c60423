// Stand-in for Minecraft's Resource: one pack's copy of a file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.server.packs.PackResources;

public record Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    public String sourcePackId() {
        return source.location().id();
    }
}
