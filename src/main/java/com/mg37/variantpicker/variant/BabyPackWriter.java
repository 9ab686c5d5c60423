/*
 * Generates resource pack entries for mobs whose baby pack differs from their adult pack. For each
 * such mob, write copies the baby pack's baby CEM models and neutralises other packs' baby models.
 * Then, for every built-in base texture, it collects the baby pack's textures, renumbers them from
 * 900, and writes a random-entity properties file whose first rule gives babies those numbers. The
 * adult pack's rules follow with indices raised by one, so adults keep their own variants. All
 * output goes into the shared entries map keyed by pack path, and unreadable resources are skipped
 * instead of failing the write.
 */
package com.mg37.variantpicker.variant;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.variant.VariantPaths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * Writes pack entries for mobs whose babies come from a different pack than the adults: the
 * baby pack's textures become numbered OptiFine variants selected by a baby rule, its baby
 * models are copied, and other packs' baby models are replaced by neutral ones.
 */
public final class BabyPackWriter implements TextureMixerApi.PackWriter {

    /** first variant number written for baby textures */
    private static final int FIRST_NUMBER = 900;
    /**
     * Source key of the built-in assets; a vanilla baby uses the base texture itself instead of
     * pack variants.
     */
    private static final String VANILLA = "vanilla";

    @Override
    public void write(ConflictScanner.ConflictScanResult scan, Map<String, String> assignments,
                      Map<String, String> babyAssignments, Map<String, PackResources> sourcePacks,
                      Map<String, byte[]> entries) throws IOException {
        for (Map.Entry<String, String> assignment : babyAssignments.entrySet()) {
            ConflictScanner.ConflictObject object = scan.get(assignment.getKey());
            // Unknown keys, non-mob objects and objects locked in this scan get no baby entries.
            if (object == null || object.category() != Category.MOBS || object.isLocked(scan)) continue;
            String baby = assignment.getValue();
            // Without an explicit adult assignment, the object's default winner counts as the
            // adult pack.
            String adult = assignments.getOrDefault(assignment.getKey(), object.defaultWinner());
            // Nothing is written when babies and adults share a pack or when the chosen baby pack
            // does not supply this object.
            if (baby.equals(adult) || !object.sources().contains(baby)) continue;

            writeModels(object, baby, sourcePacks, entries);
            for (Identifier base : baseTextures(object, scan)) {
                writeTextures(object, base, baby, adult, sourcePacks, entries);
            }
        }
    }

    /** the baby pack's own baby models (plus their parts) are copied; baby model files of
     *  other packs that the baby pack does not have are overridden with neutral ones. */
    private void writeModels(ConflictScanner.ConflictObject object, String baby,
                             Map<String, PackResources> sourcePacks, Map<String, byte[]> entries) {
        List<Identifier> babyOwn = object.files(baby).stream()
            .filter(file -> isBabyModel(file.getPath())).toList();
        PackResources babySource = sourcePacks.get(baby);
        if (babySource != null && !babyOwn.isEmpty()) {
            entries.putAll(DependencyResolver.modelsWithParts(babySource, babyOwn));
        }
        for (String pack : object.sources()) {
            for (Identifier file : object.files(pack)) {
                String path = file.getPath();
                // Files from the baby pack, non-baby files and paths the baby pack also provides
                // are left alone. A .jpm file matches isBabyModel but falls into neither branch
                // below, so it gets no entry.
                if (pack.equals(baby) || !isBabyModel(path) || babyOwn.contains(file)) continue;
                if (path.endsWith(".jem")) {
                    entries.put(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_JEM);
                } else if (path.endsWith(".properties")) {
                    entries.put(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_PROPERTIES);
                }
            }
        }
    }

    private void writeTextures(ConflictScanner.ConflictObject object, Identifier base, String baby,
                               String adult, Map<String, PackResources> sourcePacks,
                               Map<String, byte[]> entries) {
        String relative = VariantPaths.relativePath(base);
        // Bases that VariantPaths cannot express relative to the entity folder are skipped.
        if (relative == null) return;

        List<Identifier> babyTextures = new ArrayList<>();
        if (VANILLA.equals(baby)) {
            babyTextures.add(base);
        } else {
            TreeMap<Integer, Identifier> babyVariants = PackVariants.of(object.files(baby), base);
            // The baby pack's own copy of the base counts as variant 1, alongside its numbered
            // variants.
            if (object.files(baby).contains(base)) babyVariants.put(1, base);
            // the baby pack's own baby rules say which of its variants are for babies
            EtfRules rules = EtfRules.forTexture(object, baby, base,
                (pack, properties) -> read(sourcePacks.get(pack), properties));
            Set<Integer> numbers = new TreeSet<>(babyVariants.keySet());
            // Example: variants {1,2,3} with babyOnly {3} leave {3}; with babyOnly {5} the set
            // empties, so 1, 2 and 3 all come back.
            if (!rules.babyOnly().isEmpty()) {
                numbers.retainAll(rules.babyOnly());
                if (numbers.isEmpty()) numbers.addAll(babyVariants.keySet()); // none left: keep them all
            }
            numbers.forEach(number -> babyTextures.add(babyVariants.get(number)));
        }
        // A vanilla baby always has one texture; another pack ends up empty when it has neither a
        // base copy nor variants.
        if (babyTextures.isEmpty()) return;

        PackResources babySource = sourcePacks.get(baby);
        StringBuilder skins = new StringBuilder();
        // Example: three readable textures are written as variants 900, 901 and 902, giving
        // skins.1=900 901 902.
        int number = FIRST_NUMBER;
        for (Identifier texture : babyTextures) {
            byte[] image = read(babySource, texture);
            // An unreadable texture takes no number, so the written numbers stay consecutive.
            if (image == null) continue;
            entries.put(variantPath(base, relative, number), image);
            // the baby pack's emissive companion belongs to its texture
            byte[] emissive = read(babySource, Ids.of(texture.getNamespace(),
                texture.getPath().replace(".png", "_e.png")));
            if (emissive != null) {
                entries.put(variantPath(base, relative, number).replace(".png", "_e.png"), emissive);
            }
            skins.append(skins.isEmpty() ? "" : " ").append(number++);
        }
        if (skins.isEmpty()) return;

        // the baby rule comes first; the adult pack's rules follow, shifted one index up
        StringBuilder file = new StringBuilder("# Generated by Texture Mixer / Variant Picker: babies use a different pack\n");
        // As the first rule, it is tried before any adult rule and applies only to babies.
        file.append("skins.1=").append(skins).append("\nbaby.1=true\n");
        String adultRules = adultRules(object, base, adult, sourcePacks);
        // When the adult pack has no usable rules, the file holds only the baby rule.
        if (adultRules != null) file.append(shiftRules(adultRules));

        // The rule file goes under optifine/random/entity, named after the base's relative path,
        // next to the variants written above.
        entries.put("assets/" + base.getNamespace() + "/optifine/random/entity/" + relative + ".properties",
            file.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The adult pack's own rules; null when it has none or its rule file cannot be read. */
    @Nullable
    private String adultRules(ConflictScanner.ConflictObject object, Identifier base,
                              String adult, Map<String, PackResources> sourcePacks) {
        // Only the adult pack is searched for a rule file here, across all rule roots.
        Identifier file = EtfRules.propertiesFile(object, adult, base);
        if (file != null) {
            byte[] bytes = read(sourcePacks.get(adult), file);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
        // no rule file: build skins.1 from the adult pack's variant files
        TreeMap<Integer, Identifier> adultVariants = PackVariants.of(object.files(adult), base);
        // With only variant 1, or none, the adult pack has nothing to randomise, so no adult rule
        // is produced.
        if (adultVariants.keySet().stream().noneMatch(number -> number > 1)) return null;
        Set<Integer> numbers = new TreeSet<>(adultVariants.keySet());
        // 1 is added so the base stays in the pool even when the pack does not override it.
        // Example: variants {2,3} give skins.1=1 2 3.
        numbers.add(1);
        StringBuilder rules = new StringBuilder("skins.1=");
        numbers.forEach(number -> rules.append(number).append(' '));
        return rules.toString().trim() + "\n";
    }

    /** Raises every rule index by one so the copied rules follow the baby rule. */
    private static final Pattern RULE_INDEX = Pattern.compile("(?m)^(\\s*[A-Za-z_]+)\\.(\\d+)(?=[.=:\\s])");

    /**
     * Example: "skins.1=2 3" becomes "skins.2=2 3". Keys must start a line, and the index must be
     * followed by '.', '=', ':' or whitespace, so numbers inside values and lines starting with #
     * stay untouched.
     */
    static String shiftRules(String rules) {
        Matcher matcher = RULE_INDEX.matcher(rules);
        StringBuilder shifted = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(shifted,
                Matcher.quoteReplacement(matcher.group(1) + "." + (Integer.parseInt(matcher.group(2)) + 1)));
        }
        matcher.appendTail(shifted);
        // The result always ends in a newline.
        return shifted.toString().endsWith("\n") ? shifted.toString() : shifted + "\n";
    }

    private static String variantPath(Identifier base, String relative, int number) {
        String variant = VariantPaths.withVariantSuffix(base.toString(), number);
        // Strips the namespace and the textures/entity/ prefix from the suffixed id, then re-roots
        // the rest under optifine/random/entity/ in the base's namespace.
        String path = variant.substring(variant.indexOf(':') + 1 + "textures/entity/".length());
        return "assets/" + base.getNamespace() + "/optifine/random/entity/" + path;
    }

    private static List<Identifier> baseTextures(ConflictScanner.ConflictObject object, ConflictScanner.ConflictScanResult scan) {
        Set<Identifier> bases = new LinkedHashSet<>();
        for (String pack : object.sources()) {
            for (Identifier file : object.files(pack)) {
                String path = file.getPath();
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                // Only built-in entity PNGs count as bases; emissive, blink and enchant overlays
                // are excluded by their name suffix.
                if (path.startsWith("textures/entity/") && path.endsWith(".png")
                    && scan.builtInFiles().contains(file)
                    && !name.endsWith("_e") && !name.endsWith("_blink")
                    && !name.endsWith("_blink2") && !name.endsWith("_enchant")) {
                    bases.add(file);
                }
            }
        }
        // The LinkedHashSet drops bases that several packs list while keeping first-seen order.
        return List.copyOf(bases);
    }

    /**
     * Matches CEM files under optifine/cem or emf/cem, in any subfolder, whose name is lowercase
     * letters and underscores ending in _baby plus optional digits, such as emf/cem/pig_baby2.jem.
     */
    private static final Pattern BABY_MODEL = Pattern.compile("(?:optifine|emf)/cem/(?:.*/)?[a-z_]*_baby\\d*\\.(?:jem|jpm|properties)");

    static boolean isBabyModel(String path) {
        return BABY_MODEL.matcher(path).matches();
    }

    private static byte @Nullable [] read(@Nullable PackResources pack, Identifier file) {
        if (pack == null) return null;
        try {
            IoSupplier<InputStream> supplier = Packs.resource(pack, file);
            // A missing resource and an IOException both yield null, so callers treat absent and
            // unreadable files alike.
            if (supplier == null) return null;
            try (InputStream stream = supplier.get()) {
                return stream.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

}
