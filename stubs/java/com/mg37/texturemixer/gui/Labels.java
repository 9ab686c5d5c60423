// Stand-in for Texture Mixer's labels: search keys, prettified names and translated names.
package com.mg37.texturemixer.gui;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.resources.language.I18n;

import org.jetbrains.annotations.Nullable;

public final class Labels {
    private Labels() {
    }

    public static String searchKey(String text) {
        return text.toLowerCase(Locale.ROOT).trim();
    }

    /** "spawn_egg" -> "Spawn Egg". */
    public static String prettify(String name) {
        return Arrays.stream(name.split("[_/]+")).filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
    }

    /** The first candidate that is not null, else the fallback. */
    public static String firstNonNull(String fallback, @Nullable String... candidates) {
        for (String candidate : candidates) if (candidate != null) return candidate;
        return fallback;
    }

    public static @Nullable String entity(String namespace, String name) {
        return translated("entity." + namespace + "." + name);
    }

    public static @Nullable String block(String namespace, String name) {
        return translated("block." + namespace + "." + name);
    }

    public static @Nullable String item(String namespace, String name) {
        return translated("item." + namespace + "." + name);
    }

    private static @Nullable String translated(String key) {
        return I18n.exists(key) ? I18n.get(key) : null;
    }
}
