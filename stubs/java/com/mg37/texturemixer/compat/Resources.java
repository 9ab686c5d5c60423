// Stand-in for Texture Mixer's resource manager helpers.
package com.mg37.texturemixer.compat;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Resources {
    private Resources() {
    }

    /** Every resource stack under the folder, each bottom to top. */
    public static Map<Identifier, List<Resource>> listStacks(ResourceManager resources, String folder, Predicate<Identifier> filter) {
        return resources.listResourceStacks(folder, filter);
    }

    public static Optional<Resource> get(ResourceManager resources, Identifier id) {
        return resources.getResource(id);
    }
}
