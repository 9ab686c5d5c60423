// Stand-in for Texture Mixer's model dependency resolver: models with the .jpm parts they name.
package com.mg37.texturemixer.conflict;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.util.Ids;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public final class DependencyResolver {
    public static final byte[] NEUTRAL_JEM = "{\"textureSize\":[64,32],\"models\":[]}".getBytes(StandardCharsets.UTF_8);
    public static final byte[] NEUTRAL_PROPERTIES = "# neutral: no model rules\n".getBytes(StandardCharsets.UTF_8);

    private DependencyResolver() {
    }

    public static String packPath(Identifier id) {
        return "assets/" + id.getNamespace() + "/" + id.getPath();
    }

    public static boolean hasOwnModel(List<Identifier> files) {
        return files.stream().anyMatch(file -> file.getPath().endsWith(".jem"));
    }

    /** Pack path to bytes of each model, and of the .jpm parts each .jem names (beside it). */
    public static Map<String, byte[]> modelsWithParts(PackResources pack, List<Identifier> models) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Identifier model : models) {
            byte[] bytes = read(pack, model);
            if (bytes == null) continue;
            files.put(packPath(model), bytes);
            if (!model.getPath().endsWith(".jem")) continue;
            String folder = model.getPath().substring(0, model.getPath().lastIndexOf('/') + 1);
            for (JsonElement part : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("models")) {
                JsonElement name = part.getAsJsonObject().get("model");
                Identifier file = name == null ? null : Ids.tryBuild(model.getNamespace(), folder + name.getAsString());
                byte[] partBytes = file == null ? null : read(pack, file);
                if (partBytes != null) files.put(packPath(file), partBytes);
            }
        }
        return files;
    }

    private static byte @Nullable [] read(PackResources pack, Identifier id) {
        IoSupplier<InputStream> supplier = Packs.resource(pack, id);
        if (supplier == null) return null;
        try (InputStream in = supplier.get()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
