// Stand-in for Texture Mixer's applier: builds the generated pack from the picks and reloads.
package com.mg37.texturemixer;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.gui.PackLookup;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.scan.ScanManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.PackSource;

public final class Applier {
    private Applier() {
    }

    /** The picked packs' files of each picked object, then every pack writer, then every late one. */
    public static void applyAndReload(TextureMixerConfig config) {
        Minecraft minecraft = Minecraft.getInstance();
        ConflictScanner.ConflictScanResult scan = (ScanManager.result() != null ? ScanManager.result() : ScanManager.scan()).conflicts();
        Map<String, PackResources> packs = new LinkedHashMap<>();
        minecraft.getResourceManager().listPacks().filter(pack -> !GeneratedPack.isOurs(Packs.id(pack)))
                .forEach(pack -> packs.put(Packs.id(pack), pack));
        Map<String, byte[]> entries = new TreeMap<>();
        config.conflicts.forEach((key, pack) -> {
            ConflictScanner.ConflictObject object = scan.get(key);
            if (object == null) return;
            for (Identifier file : object.files(pack)) {
                byte[] bytes = PackLookup.of(pack).read(file);
                if (bytes != null) entries.put(DependencyResolver.packPath(file), bytes);
            }
        });
        Path folder = GeneratedPack.folder();
        try {
            for (TextureMixerApi.PackWriter writer : TextureMixerApi.PACK_WRITERS)
                writer.write(scan, config.conflicts, config.babies, packs, entries);
            for (TextureMixerApi.PackWriter writer : TextureMixerApi.LATE_PACK_WRITERS)
                writer.write(scan, config.conflicts, config.babies, packs, entries);
            if (Files.exists(folder)) try (Stream<Path> old = Files.walk(folder)) {
                for (Path path : old.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("pack.mcmeta"), "{\"pack\":{\"description\":\"Texture Mixer\"}}");
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                Path file = folder.resolve(entry.getKey());
                Files.createDirectories(file.getParent());
                Files.write(file, entry.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (minecraft.modPacks.stream().noneMatch(pack -> GeneratedPack.isOurs(Packs.id(pack))))
            minecraft.modPacks.add(new PackResources(new PackLocationInfo(GeneratedPack.ID, Component.literal("Texture Mixer"), PackSource.BUILT_IN), folder));
        minecraft.reloadResourcePacks();
        ScanManager.scan();
    }
}
