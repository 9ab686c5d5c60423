// Stand-in for Texture Mixer's config: the saved picks, in config/texturemixer.json.
package com.mg37.texturemixer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mg37.texturemixer.compat.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

public final class TextureMixerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static TextureMixerConfig instance;

    /** object key -> picked pack */
    public TreeMap<String, String> conflicts = new TreeMap<>();
    /** object key -> pack of its babies */
    public TreeMap<String, String> babies = new TreeMap<>();

    private static Path path() {
        return Platform.configDir().resolve("texturemixer.json");
    }

    public static TextureMixerConfig get() {
        if (instance == null) {
            instance = new TextureMixerConfig();
            if (Files.exists(path())) try (Reader reader = Files.newBufferedReader(path())) {
                instance = GSON.fromJson(reader, TextureMixerConfig.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public void save() {
        try {
            Files.createDirectories(path().getParent());
            try (Writer writer = Files.newBufferedWriter(path())) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
