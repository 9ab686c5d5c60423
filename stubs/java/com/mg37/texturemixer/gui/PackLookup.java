// Stand-in for Texture Mixer's pack lookup: one enabled pack's files by id.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.compat.Packs;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public record PackLookup(@Nullable PackResources pack) {
    public static PackLookup of(String packId) {
        return new PackLookup(Minecraft.getInstance().getResourceManager().listPacks()
                .filter(pack -> Packs.id(pack).equals(packId)).findFirst().orElse(null));
    }

    /** The file's bytes, or null when the pack lacks it. */
    public byte @Nullable [] read(Identifier file) {
        IoSupplier<InputStream> supplier = pack == null ? null : Packs.resource(pack, file);
        if (supplier == null) return null;
        try (InputStream in = supplier.get()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    public boolean inPack(Identifier file) {
        return pack != null && Packs.resource(pack, file) != null;
    }
}
