package com.mg37.variantpicker.variant;

import com.mg37.texturemixer.variant.VariantPaths;

import java.util.List;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/**
 * The numbered variant files one pack provides for a base texture.
 */
public final class PackVariants {

    // directories that may hold variant textures
    private static final String[] ROOTS = {
        "optifine/random/entity/", "etf/random/entity/", "optifine/mob/", "textures/entity/",
    };

    private PackVariants() {}

    /**
     * Keys are variant numbers in ascending order. Slot 1 is the unnumbered base under
     * textures/entity/, while higher numbers may come from any root.
     */
    public static TreeMap<Integer, Identifier> of(List<Identifier> packFiles, Identifier base) {
        TreeMap<Integer, Identifier> variants = new TreeMap<>();
        String relative = VariantPaths.relativePath(base);
        if (relative == null) return variants;
        String baseId = base.toString();
        for (Identifier file : packFiles) {
            String path = file.getPath();
            // Only .png files in the base's namespace are considered.
            if (!path.endsWith(".png") || !file.getNamespace().equals(base.getNamespace())) continue;
            for (String root : ROOTS) {
                if (!path.startsWith(root + relative)) continue;
                String rest = path.substring(root.length() + relative.length(), path.length() - ".png".length());
                int number = rest.isEmpty() ? 1 : parseNumber(rest);
                if (number < 1) continue;
                String expected = VariantPaths.withVariantSuffix(baseId, number);
                String expectedPath = expected.substring(expected.indexOf(':') + 1 + "textures/entity/".length());
                // the path must be exactly the expected variant path; number 1 only counts
                // under textures/entity/
                if ((root + expectedPath).equals(path) && (number > 1 || root.equals("textures/entity/"))) {
                    variants.putIfAbsent(number, file); // first match wins
                }
            }
        }
        return variants;
    }

    /** "N" or ".N" with 1-4 digits and no leading zero; -1 otherwise. */
    private static int parseNumber(String rest) {
        String digits = rest.startsWith(".") ? rest.substring(1) : rest;
        // "2" and ".12" give 2 and 12, while "02", "12345" and "x" give -1; the four-digit cap
        // keeps parseInt within 9999.
        if (digits.isEmpty() || digits.length() > 4 || digits.charAt(0) == '0') return -1;
        for (int i = 0; i < digits.length(); i++) {
            if (!Character.isDigit(digits.charAt(i))) return -1;
        }
        return Integer.parseInt(digits);
    }

    /** True if any variant number above 1 exists. */
    public static boolean hasVariants(List<Identifier> packFiles, Identifier base) {
        return of(packFiles, base).keySet().stream().anyMatch(number -> number > 1);
    }
}
