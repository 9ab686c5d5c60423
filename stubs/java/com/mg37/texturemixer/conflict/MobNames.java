// Stand-in for Texture Mixer's mob names: the entity type a texture path names.
package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.util.Ids;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public final class MobNames {
    private MobNames() {
    }

    /** The registered entity type named by the folder, then the leaf, then the leaf's last _ part; else null. */
    public static @Nullable EntityType<?> entityFor(String namespace, String relativePath) {
        String leaf = relativePath.substring(relativePath.lastIndexOf('/') + 1);
        List<String> names = new ArrayList<>();
        if (relativePath.contains("/")) names.add(relativePath.substring(0, relativePath.indexOf('/')));
        names.add(leaf);
        names.add(leaf.substring(leaf.lastIndexOf('_') + 1));
        for (String name : names) {
            Identifier id = Ids.tryBuild(namespace, name);
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type != null) return type;
        }
        return null;
    }
}
