// Stand-in for Texture Mixer's scan manager: the conflict scan, then every registered scanner.
package com.mg37.texturemixer.scan;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.conflict.ConflictScanner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public final class ScanManager {
    public record ScanSnapshot(ConflictScanner.ConflictScanResult conflicts, Map<Identifier, Object> extras) {
        public @Nullable Object extra(Identifier id) {
            return extras.get(id);
        }
    }

    private static @Nullable ScanSnapshot result;
    private static int version;

    private ScanManager() {
    }

    /** null before the first scan */
    public static @Nullable ScanSnapshot result() {
        return result;
    }

    public static int resultVersion() {
        return version;
    }

    public static ScanSnapshot scan() {
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        Map<Identifier, Object> extras = new LinkedHashMap<>();
        ConflictScanner.ConflictScanResult conflicts = ConflictScanner.scan(resources);
        TextureMixerApi.SCANNERS.forEach((id, scanner) -> extras.put(id, scanner.scan(resources, () -> false)));
        result = new ScanSnapshot(conflicts, extras);
        version++;
        return result;
    }
}
