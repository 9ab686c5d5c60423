/*
 * Checks the mod's registered variant scan, then PackVariants.of and EtfRules.parse directly. The
 * scan groups random-texture variants from all packs under the vanilla base texture, which is
 * numbered 1.
 */
package com.mg37.variantpicker.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.variant.VariantEntry;
import com.mg37.texturemixer.variant.VariantEntry.Variant;
import com.mg37.variantpicker.Game;
import com.mg37.variantpicker.VariantPickerClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VariantScanTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    // job 2: the registered scanner's entries and packs; pack-only bases, variants below the base, ETF companions dropped
    @Test
    void registeredScannerGroupsVariantsUnderVanillaBases(@TempDir Path dir) {
        Game game = new Game(dir);
        for (String mob : List.of("pig/pig", "pig/pig_e", "cow/cow", "sheep/sheep"))
            game.png("vanilla/assets/minecraft/textures/entity/" + mob + ".png", 4, 4, 0xFF000000);
        // Pack a adds a numbered variant for each mob, including a pig_e2 variant of the
        // companion.
        for (String file : List.of("pig/pig2", "pig/pig3", "pig/pig_e2", "cow/cow2", "sheep/sheep2"))
            game.png("resourcepacks/a/assets/minecraft/optifine/random/entity/" + file + ".png", 4, 4, 0xFF00FF00);
        // Pack b adds cow and sheep base textures, a sheep rule, a pig3 in the ETF folder, and a
        // mud texture with a variant, though vanilla has no mud.
        game.png("resourcepacks/b/assets/minecraft/textures/entity/cow/cow.png", 4, 4, -1)
                .png("resourcepacks/b/assets/minecraft/textures/entity/sheep/sheep.png", 4, 4, -1)
                .text("resourcepacks/b/assets/minecraft/optifine/random/entity/sheep/sheep.properties", "skins.1=2\n")
                .png("resourcepacks/b/assets/minecraft/etf/random/entity/pig/pig3.png", 4, 4, -1)
                .png("resourcepacks/b/assets/minecraft/textures/entity/pig/mud.png", 4, 4, -1)
                .png("resourcepacks/b/assets/minecraft/optifine/random/entity/pig/mud2.png", 4, 4, -1)
                .start();

        VariantScanner.ScanResult result = (VariantScanner.ScanResult) ScanManager.scan().extra(VariantPickerClient.VARIANT_SCAN);
        // Only pig and sheep come back, in this order; cow, mud and the pig_e companion give no
        // entry.
        assertEquals(List.of("minecraft:textures/entity/pig/pig.png", "minecraft:textures/entity/sheep/sheep.png"),
                result.entries().stream().map(VariantEntry::key).toList());
        // Vanilla's base is variant 1, and the later numbers come from file names; variant 3 is
        // b's ETF pig3, even though pack a also has a pig3.
        assertEquals(new VariantEntry(id("textures/entity/pig/pig.png"), "pig/pig", List.of(
                new Variant(1, id("textures/entity/pig/pig.png"), "vanilla"),
                new Variant(2, id("optifine/random/entity/pig/pig2.png"), "a"),
                new Variant(3, id("etf/random/entity/pig/pig3.png"), "b")), EntityType.PIG),
                result.get("minecraft:textures/entity/pig/pig.png"));
    }

    // PackVariants.of: exact variant paths only, dotted after a digit, no leading zeros, 1 only under textures/entity
    @Test
    void packVariantsKeepOnlyExpectedNames() {
        List<Identifier> pig = List.of(id("optifine/random/entity/pig/pig.png"), id("textures/entity/pig/pig.png"),
                id("optifine/random/entity/pig/pig2.png"), id("optifine/random/entity/pig/pig03.png"),
                id("etf/random/entity/pig/pig3.png"), id("optifine/mob/pig/pig.4.png"),
                id("optifine/random/entity/pig/pig_e5.png"), Identifier.fromNamespaceAndPath("other", "optifine/mob/pig/pig6.png"));
        // Kept are the base under textures/entity as 1, pig2 and the ETF pig3. The 1 under the
        // random folder, the zero-padded pig03, pig.4, the pig_e5 companion and the file in
        // another namespace are all dropped.
        assertEquals(Map.of(1, pig.get(1), 2, pig.get(2), 3, pig.get(4)), PackVariants.of(pig, id("textures/entity/pig/pig.png")));
        List<Identifier> fish = List.of(id("optifine/random/entity/fish/cod1.2.png"), id("optifine/random/entity/fish/cod13.png"),
                id("optifine/random/entity/fish/cod1.04.png"));
        // For cod1, a base name that ends in a digit, the number follows a dot, so cod1.2 is 2,
        // while cod13 and cod1.04 are dropped.
        assertEquals(Map.of(2, fish.get(0)), PackVariants.of(fish, id("textures/entity/fish/cod1.png")));
    }

    // EtfRules.parse: baby/adult-only numbers; mixed or unspecified ages land in neither set
    @Test
    void etfRulesSplitBabyAndAdultNumbers() {
        // Rule 1 is baby, rule 2 is adult, rule 3 gives no age, and rule 4 is baby despite its
        // spaces; textures.4 counts like skins, and its x is skipped.
        EtfRules rules = EtfRules.parse(("skins.1=2, 3\nbaby.1=true\n# c\nskins.2=3-5\nbaby.2=false\n"
                + "skins.3=6\ntextures.4=7 x\n baby.4 = true\n").getBytes(StandardCharsets.UTF_8));
        // 3 is in rule 1 and also in rule 2's 3-5 range, so it is mixed and lands in neither set;
        // 6 has no age.
        assertEquals(Set.of(2, 7), rules.babyOnly());
        assertEquals(Set.of(4, 5), rules.adultOnly());
        assertEquals(Set.of(2, 3, 4, 5, 6, 7), rules.mentioned());
    }
}
