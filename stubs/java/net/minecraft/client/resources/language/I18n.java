// Stand-in for Minecraft's I18n and language: en_us.json of the mods on the class path, then of the packs.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class I18n {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private I18n() {
    }

    public static String get(String key, Object... args) {
        String format = LANGUAGE.getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    public static boolean exists(String key) {
        return LANGUAGE.containsKey(key);
    }

    /** Reloads the language: the mods' own files first, then each pack's, bottom to top. */
    public static void load(ResourceManager resources) {
        // Only en_us is loaded; Minecraft also loads the selected language over it.
        LANGUAGE.clear();
        try {
            // Class-path assets in folders are read first here; in the game, mods' language files
            // come only through their packs.
            for (URL url : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                if (!url.getProtocol().equals("file")) continue;
                try (Stream<Path> files = Files.walk(Path.of(url.toURI()), 3)) {
                    for (Path file : files.filter(p -> p.endsWith(Path.of("lang", "en_us.json"))).toList())
                        try (InputStream in = Files.newInputStream(file)) { read(in); }
                }
            }
            for (String namespace : resources.getNamespaces())
                for (Resource resource : resources.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json")))
                    try (InputStream in = resource.open()) { read(in); }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the language", e);
        }
    }

    private static void read(InputStream in) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(entry -> LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
    }
}
