/*
 * Finds entity textures that have numbered variants by walking every variant root in the resource
 * manager, keeping the highest-ranked copy of each texture key and pairing numbered keys with a
 * base texture found under textures/entity/. Pack rank comes from the order of listPacks, and the
 * resource chosen for each stack is the topmost one that does not come from the generated pack. A
 * base survives only if some client pack supplies it and either its variant 2 or a properties file
 * ranks at least as high as the base. The result is a key-sorted list plus a lookup map, or an
 * empty result if cancelled.
 */
package com.mg37.variantpicker.variant;

import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.conflict.MobNames;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.variant.VariantEntry;
import com.mg37.texturemixer.variant.VariantPaths;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/** Finds entity textures that have numbered variants (e.g. pig.png plus pig2.png/pig3.png). */
public final class VariantScanner {
    private VariantScanner() {
    }

    /**
     * entries is sorted by key and byKey holds the same entries in that order; get returns null
     * for an unknown key.
     */
    public record ScanResult(List<VariantEntry> entries, Map<String, VariantEntry> byKey) {
        /**
         * Returned by scan when the cancel check fires.
         */
        public static final ScanResult EMPTY = new ScanResult(List.of(), Map.of());

        public @Nullable VariantEntry get(String key) {
            return byKey.get(key);
        }
    }

    /**
     * rank is the index of the source pack in listPacks, or -1 when that pack id was not listed.
     */
    private record Found(Identifier location, String packId, int rank) {
    }

    public static ScanResult scan(ResourceManager resourceManager, BooleanSupplier cancelled) {
        // Pack rank = position in listPacks(); higher = higher up the pack list.
        Map<String, Integer> packRank = new HashMap<>();
        // Client packs exclude the DEFAULT, SERVER and WORLD sources and the generated pack, so
        // built-in textures alone never qualify a base.
        Set<String> allClientPacks = new HashSet<>();
        List<PackResources> packs = resourceManager.listPacks().toList();
        for (int i = 0; i < packs.size(); i++) {
            PackResources pack = packs.get(i);
            packRank.put(Packs.id(pack), i);
            PackSource source = pack.location().source();
            if (source != PackSource.DEFAULT && source != PackSource.SERVER && source != PackSource.WORLD
                    && !GeneratedPack.isOurs(Packs.id(pack))) {
                allClientPacks.add(Packs.id(pack));
            }
        }

        // vanillaMobs holds only textures/entity/ keys and is the set of valid bases; candidates
        // holds every texture key across all roots.
        Map<String, Found> vanillaMobs = new HashMap<>();
        Map<String, Found> candidates = new HashMap<>();
        Set<String> fromAnyClientPack = new HashSet<>();
        Map<String, Integer> propertiesRank = new HashMap<>();

        for (String base : VariantPaths.ALL_ROOTS) {
            // Cancellation is checked once per root, so a root already being listed always runs to
            // the end.
            if (cancelled.getAsBoolean()) {
                return ScanResult.EMPTY;
            }
            // Drops the last character of the root, so "textures/entity/" is listed as
            // "textures/entity".
            String type = base.substring(0, base.length() - 1);
            Map<Identifier, List<Resource>> stacks =
                    Resources.listStacks(resourceManager, type,
                            id -> id.getPath().endsWith(".png") || id.getPath().endsWith(".properties"));
            for (Map.Entry<Identifier, List<Resource>> entry : stacks.entrySet()) {
                // A stack that only the generated pack supplies yields null and is skipped.
                Resource top = topResourceExcludingOurs(entry.getValue());
                if (top == null) {
                    continue;
                }
                Identifier loc = entry.getKey();
                String path = loc.getPath();
                // Listing by the trimmed prefix can also return paths from sibling folders, which
                // fail this check.
                if (!path.startsWith(base)) {
                    continue;
                }
                int rank = packRank.getOrDefault(Packs.sourceId(top), -1);

                if (path.endsWith(".properties")) {
                    // For root "textures/entity/", "minecraft:textures/entity/pig/pig.properties"
                    // becomes "minecraft:pig/pig", the same form as texture keys.
                    String key = loc.getNamespace() + ":" + path.substring(base.length(), path.length() - ".properties".length());
                    // Only the highest rank of a properties file per key is kept, for the rank
                    // check on bases.
                    propertiesRank.merge(key, rank, Math::max);
                    continue;
                }

                String key = loc.getNamespace() + ":" + path.substring(base.length(), path.length() - ".png".length());
                Found found = new Found(loc, Packs.sourceId(top), rank);

                // The base root counts as a variant source too, so its keys go into both maps.
                if (base.equals("textures/entity/")) {
                    vanillaMobs.put(key, found);
                    // Remember keys that any client pack provides somewhere in the stack.
                    if (entry.getValue().stream().anyMatch(resource -> allClientPacks.contains(Packs.sourceId(resource)))) {
                        fromAnyClientPack.add(key);
                    }
                }
                // Keep the highest-ranked texture for each key across all roots.
                candidates.merge(key, found, (a, b) -> b.rank() > a.rank() ? b : a);
            }
        }

        // Group numbered keys under their vanilla base key; the trailing number is split off and
        // checked against the expected variant file name.
        Map<String, TreeMap<Integer, Found>> variantsByBase = new HashMap<>();
        for (Map.Entry<String, Found> e : candidates.entrySet()) {
            String key = e.getKey();
            // For "ns:pig12", digitsStart stops at index 6, leaving "12" as the trailing number.
            int digitsStart = key.length();
            while (digitsStart > 0 && Character.isDigit(key.charAt(digitsStart - 1))) {
                digitsStart--;
            }
            if (digitsStart == key.length()) {
                continue; // no trailing digits
            }
            String number = key.substring(digitsStart);
            // A dot before the digits gives a single split, so "ns:pig.2" is tried only as base
            // "ns:pig" with number "2".
            boolean dotted = digitsStart > 0 && key.charAt(digitsStart - 1) == '.';
            if (dotted) {
                tryAddVariant(variantsByBase, vanillaMobs, key, key.substring(0, digitsStart - 1), number, e.getValue());
                continue;
            }
            // Tries the shortest number first: "ns:pig12" tries base "ns:pig1" with "2", then
            // "ns:pig" with "12", stopping at the first split accepted.
            for (int split = key.length() - 1; split >= digitsStart; split--) {
                if (tryAddVariant(variantsByBase, vanillaMobs, key, key.substring(0, split), key.substring(split), e.getValue())) {
                    break;
                }
            }
        }

        List<VariantEntry> entries = new ArrayList<>();
        for (Map.Entry<String, TreeMap<Integer, Found>> entry : variantsByBase.entrySet()) {
            String baseKey = entry.getKey();
            int colon = baseKey.indexOf(':');
            String namespace = baseKey.substring(0, colon);
            String relative = baseKey.substring(colon + 1);
            // Never null, because tryAddVariant adds a base only if it is in vanillaMobs.
            Found base = vanillaMobs.get(baseKey);
            if (!fromAnyClientPack.contains(baseKey)) {
                continue;
            }
            // Skip unless variant 2 or a properties file sits at or above the base texture.
            Found second = entry.getValue().get(2);
            // With base rank 5, variant 2 at rank 3 and no properties file, topRank is 3, so the
            // base is skipped; a missing variant 2 counts as -1.
            int topRank = Math.max(second == null ? -1 : second.rank(), propertiesRank.getOrDefault(baseKey, -1));
            if (topRank < base.rank()) {
                continue;
            }
            List<VariantEntry.Variant> variants = new ArrayList<>();
            // The base texture is always variant 1; the TreeMap then adds the numbered variants in
            // ascending order.
            variants.add(new VariantEntry.Variant(1, base.location(), base.packId()));
            entry.getValue().forEach((n, f) -> variants.add(new VariantEntry.Variant(n, f.location(), f.packId())));
            entries.add(new VariantEntry(VariantPaths.vanillaTexture(namespace, relative), relative,
                    List.copyOf(variants), guessEntityType(namespace, relative)));
        }
        // Sorting before filling the LinkedHashMap makes byKey iterate in key order.
        entries.sort(Comparator.comparing(VariantEntry::key));
        Map<String, VariantEntry> byKey = new LinkedHashMap<>();
        for (VariantEntry entry : entries) {
            byKey.put(entry.key(), entry);
        }
        return new ScanResult(List.copyOf(entries), byKey);
    }

    private static final String[] IGNORED_BASE_SUFFIXES = { "_blink", "_e", "_enchant" };

    /**
     * Returns true only when stem is the expected variant name for base and number, and then
     * records found under base.
     */
    private static boolean tryAddVariant(Map<String, TreeMap<Integer, Found>> variantsByBase,
                                         Map<String, Found> vanillaByKey,
                                         String stem,
                                         String base,
                                         String numberText,
                                         Found found) {
        // The four-digit cap keeps parseInt within int range, and a leading zero rules out forms
        // such as "02".
        if (numberText.isEmpty() || numberText.charAt(0) == '0' || numberText.length() > 4
                || base.endsWith("/") || base.endsWith(":")) {
            return false;
        }
        int number = Integer.parseInt(numberText);
        // Numbers below 2 are rejected because 1 is the base texture itself.
        if (number < 2 || !vanillaByKey.containsKey(base) || isIgnoredBase(base)) {
            return false;
        }
        // The key must match the name the variant path scheme expects for this number.
        String expectedStem = VariantPaths.withVariantSuffix(asVanillaId(base), number);
        // Both sides are compared as full texture ids, so the check depends only on how
        // VariantPaths names variants.
        if (!expectedStem.equals(asVanillaId(stem))) {
            return false;
        }
        // If a later key yields the same number for this base, it replaces the earlier one.
        variantsByBase.computeIfAbsent(base, ignored -> new TreeMap<>()).put(number, found);
        return true;
    }

    /**
     * "ns:pig/pig2" becomes "ns:textures/entity/pig/pig2.png".
     */
    private static String asVanillaId(String key) {
        int colon = key.indexOf(':');
        return key.substring(0, colon + 1) + "textures/entity/" + key.substring(colon + 1) + ".png";
    }

    /** The visible top of a stack, ignoring our own generated pack. */
    private static @Nullable Resource topResourceExcludingOurs(List<Resource> stack) {
        // Walks from the end of the list, treating the last element as the top of the stack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Resource resource = stack.get(i);
            if (!GeneratedPack.isOurs(Packs.sourceId(resource))) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Bases ending in _blink, _e or _enchant never get variants, even if numbered files exist.
     */
    private static boolean isIgnoredBase(String base) {
        for (String suffix : IGNORED_BASE_SUFFIXES) {
            if (base.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** The entity type a texture belongs to, or null if none is known. */
    public static @Nullable EntityType<?> guessEntityType(String namespace, String relative) {
        // Delegates to MobNames.entityFor with the namespace and the root-relative path.
        return MobNames.entityFor(namespace, relative);
    }
}
