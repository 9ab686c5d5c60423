package com.mg37.variantpicker.variant;

import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.variant.VariantPaths;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Minimal parser for OptiFine/ETF variant rule files: which variant numbers are targeted by
 * baby rules and by adult-only rules. Catches the common {@code textures.N} + {@code baby.N}
 * forms; everything else is ignored.
 */
public record EtfRules(Set<Integer> babyOnly, Set<Integer> adultOnly, Set<Integer> mentioned) {

    /**
     * Returned for a missing or unreadable rule file.
     */
    public static final EtfRules NONE = new EtfRules(Set.of(), Set.of(), Set.of());

    private static final Pattern TEXTURES = Pattern.compile("(?:textures|skins)\\.(\\d+)");
    private static final Pattern BABY = Pattern.compile("baby\\.(\\d+)");

    /** whether the variant number is used by baby rules only */
    public boolean isBaby(int number) {
        return babyOnly.contains(number);
    }

    /**
     * "skins.2=3-5\nbaby.2=true\nskins.3=5 6" gives babyOnly {3,4}, adultOnly {} and mentioned
     * {3,4,5,6}. A null content gives NONE.
     */
    public static EtfRules parse(byte @Nullable [] content) {
        if (content == null) return NONE;
        // only numbered keys (textures.N / skins.N and baby.N) are understood
        Map<Integer, List<Integer>> texturesByIndex = new HashMap<>();
        Map<Integer, Boolean> babyByIndex = new HashMap<>();
        for (String line : new String(content, StandardCharsets.UTF_8).split("\\R")) {
            line = line.trim();
            int equals = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || equals < 0) continue;
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            Matcher texture = TEXTURES.matcher(key);
            // Repeated keys for the same index add to that index's list instead of replacing it.
            if (texture.matches()) {
                texturesByIndex.computeIfAbsent(Integer.parseInt(texture.group(1)), k -> new ArrayList<>())
                    .addAll(numbers(value));
                continue;
            }
            Matcher baby = BABY.matcher(key);
            // Any value other than "true" (ignoring case) parses as false and makes the rule
            // adult; a later baby.N overrides an earlier one.
            if (baby.matches()) babyByIndex.put(Integer.parseInt(baby.group(1)), Boolean.parseBoolean(value));
        }
        Set<Integer> mentioned = new TreeSet<>();
        Map<Integer, Set<Boolean>> wantsBabyByNumber = new HashMap<>();
        texturesByIndex.forEach((index, numbers) -> {
            Boolean baby = babyByIndex.get(index);
            for (int number : numbers) {
                mentioned.add(number);
                // A rule without baby.N adds null, which later keeps its numbers out of both sets.
                wantsBabyByNumber.computeIfAbsent(number, k -> new HashSet<>()).add(baby);
            }
        });
        Set<Integer> babyOnly = new TreeSet<>();
        Set<Integer> adultOnly = new TreeSet<>();
        // numbers used by rules of mixed or unspecified age land in neither set
        wantsBabyByNumber.forEach((number, wants) -> {
            if (wants.size() == 1 && Boolean.TRUE.equals(wants.iterator().next())) babyOnly.add(number);
            else if (wants.size() == 1 && Boolean.FALSE.equals(wants.iterator().next())) adultOnly.add(number);
        });
        return new EtfRules(babyOnly, adultOnly, mentioned);
    }

    private static List<Integer> numbers(String value) {
        List<Integer> numbers = new ArrayList<>();
        for (String token : value.split("[\\s,]+")) {
            try {
                // range form N-M (a dash after position 0 so negative numbers survive);
                // ranges are capped at start + 512
                int dash = token.indexOf('-', 1);
                if (dash > 0) {
                    int start = Integer.parseInt(token.substring(0, dash));
                    // "3-1000" yields 3 through 515, while a reversed range such as "5-3" yields
                    // nothing.
                    int end = Math.min(Integer.parseInt(token.substring(dash + 1)), start + 512);
                    for (int number = start; number <= end; number++) numbers.add(number);
                } else if (!token.isEmpty()) {
                    numbers.add(Integer.parseInt(token));
                }
            } catch (NumberFormatException ignored) {
                // tokens that are not numbers are skipped
            }
        }
        return numbers;
    }

    /**
     * The .properties rule file for a base texture, from the given pack, or from the last
     * source that has one when no pack is given. null when there is none.
     */
    public static @Nullable Identifier propertiesFile(ConflictScanner.ConflictObject object,
            @Nullable String winner, Identifier base) {
        String relative = VariantPaths.relativePath(base);
        if (relative == null) return null;
        List<Identifier> candidates = new ArrayList<>();
        for (String root : ROOTS) {
            Identifier rules = Ids.tryBuild(base.getNamespace(), root + relative + ".properties");
            if (rules != null) candidates.add(rules);
        }
        // Sources are tried from last to first, so a later source wins; within one source, ROOTS
        // order decides.
        List<String> preferred = winner != null ? List.of(winner) : new ArrayList<>(object.sources());
        for (int i = preferred.size() - 1; i >= 0; i--) {
            for (Identifier rules : candidates) {
                if (object.files(preferred.get(i)).contains(rules)) return rules;
            }
        }
        return null;
    }

    /** Parsed rules from the rule file of a base texture (see ROOTS for locations). */
    public static EtfRules forTexture(ConflictScanner.ConflictObject object,
            @Nullable String winner, Identifier base,
            BiFunction<String, Identifier, byte @Nullable []> read) {
        Identifier rules = propertiesFile(object, winner, base);
        if (rules == null) return NONE;
        // read it from the last source that contains it
        List<String> preferred = winner != null ? List.of(winner) : new ArrayList<>(object.sources());
        for (int i = preferred.size() - 1; i >= 0; i--) {
            if (object.files(preferred.get(i)).contains(rules)) return parse(read.apply(preferred.get(i), rules));
        }
        return NONE;
    }

    // directories searched for rule files, in order
    private static final String[] ROOTS = {
        "optifine/random/entity/", "etf/random/entity/",
        "optifine/mob/", "textures/entity/"
    };
}
