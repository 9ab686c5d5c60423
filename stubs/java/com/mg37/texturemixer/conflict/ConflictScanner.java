// Stand-in for Texture Mixer's conflict scan: groups the packs' files into objects (a mob, an item)
// and records which packs restyle each one.
package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.pack.GeneratedPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public final class ConflictScanner {
    private static final List<String> MOB_ROOTS = List.of("textures/entity/", "optifine/random/entity/", "etf/random/entity/", "optifine/mob/");
    private static final List<String> MODEL_ROOTS = List.of("optifine/cem/", "emf/cem/");
    private static final String ITEM_ROOT = "textures/item/";
    private static final List<String> SUFFIXES = List.of("_baby", "_e", "_blink", "_enchant");

    private ConflictScanner() {
    }

    public static String objectKey(Category category, String namespace, String name) {
        return category.name().toLowerCase(Locale.ROOT) + "/" + namespace + ":" + name;
    }

    public record SourcePack(String id, String title, PackSource source) {
    }

    /** One object; its files per source pack, the packs bottom to top. */
    public record ConflictObject(String key, Category category, String namespace, String name,
                                 Map<String, List<Identifier>> filesByPack) {
        public List<String> sources() {
            return List.copyOf(filesByPack.keySet());
        }

        public List<Identifier> files(String pack) {
            return filesByPack.getOrDefault(pack, List.of());
        }

        public String defaultWinner() {
            return sources().getLast();
        }

        /** A server pack on top forces its look. */
        public boolean isLocked(ConflictScanResult scan) {
            SourcePack top = scan.pack(defaultWinner());
            return top != null && top.source() == PackSource.SERVER;
        }

        /** Two or more packs besides the game's own restyle it. */
        public boolean isConflict(ConflictScanResult scan) {
            return sources().stream().filter(id -> scan.pack(id) == null || scan.pack(id).source() != PackSource.BUILT_IN).count() > 1;
        }
    }

    public record ConflictScanResult(Map<String, ConflictObject> byKey, Map<String, SourcePack> packs,
                                     Set<Identifier> builtInFiles, Map<Identifier, String> objectOfFile) {
        public static final ConflictScanResult EMPTY = new ConflictScanResult(Map.of(), Map.of(), Set.of(), Map.of());

        public @Nullable ConflictObject get(String key) {
            return byKey.get(key);
        }

        public List<ConflictObject> objects(Category category) {
            return byKey.values().stream().filter(object -> object.category() == category).toList();
        }

        public @Nullable SourcePack pack(String id) {
            return packs.get(id);
        }
    }

    /** Scans every pack but the generated one, bottom to top. */
    public static ConflictScanResult scan(ResourceManager resources) {
        Map<String, ConflictObject> objects = new TreeMap<>();
        Map<String, SourcePack> packs = new LinkedHashMap<>();
        Set<Identifier> builtIn = new HashSet<>();
        Map<Identifier, String> objectOfFile = new HashMap<>();
        for (PackResources pack : resources.listPacks().toList()) {
            String id = Packs.id(pack);
            if (GeneratedPack.isOurs(id)) continue;
            packs.put(id, new SourcePack(id, pack.location().title().getString(), pack.location().source()));
            for (String namespace : pack.getNamespaces()) {
                List<String> roots = new ArrayList<>(MOB_ROOTS);
                roots.addAll(MODEL_ROOTS);
                roots.add(ITEM_ROOT);
                for (String root : roots)
                    for (Identifier file : pack.listResources(namespace, root.substring(0, root.length() - 1))) {
                        String rest = file.getPath().substring(root.length());
                        Category category = root.equals(ITEM_ROOT) ? Category.ITEMS : Category.MOBS;
                        String name = category == Category.ITEMS ? stem(rest)
                                : MODEL_ROOTS.contains(root) || !rest.contains("/") ? mobName(stem(rest)) : rest.substring(0, rest.indexOf('/'));
                        String key = objectKey(category, namespace, name);
                        objects.computeIfAbsent(key, k -> new ConflictObject(k, category, namespace, name, new LinkedHashMap<>()))
                                .filesByPack().computeIfAbsent(id, k -> new ArrayList<>()).add(file);
                        objectOfFile.put(file, key);
                        if (pack.location().source() == PackSource.BUILT_IN) builtIn.add(file);
                    }
            }
        }
        return new ConflictScanResult(objects, packs, builtIn, objectOfFile);
    }

    /** The file name up to its first dot. */
    private static String stem(String path) {
        String leaf = path.substring(path.lastIndexOf('/') + 1);
        return leaf.contains(".") ? leaf.substring(0, leaf.indexOf('.')) : leaf;
    }

    /** The stem less variant digits, the baby suffix and ETF companion suffixes. */
    private static String mobName(String stem) {
        String name = stem;
        for (boolean changed = true; changed; ) {
            String before = name;
            name = name.replaceAll("[0-9.]+$", "");
            for (String suffix : SUFFIXES)
                if (name.endsWith(suffix) && name.length() > suffix.length()) name = name.substring(0, name.length() - suffix.length());
            changed = !name.equals(before);
        }
        return name;
    }
}
