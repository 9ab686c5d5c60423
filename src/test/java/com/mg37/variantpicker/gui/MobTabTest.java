/*
 * Exercises the mobs tab against two vanilla mobs. Pack a_pigs gives the pig two random looks, one
 * of them baby-only, and its own spawn egg. Pack b_plain gives a pig texture and two cem models.
 * tab builds a fresh tab over this test's pending changes and refreshes it from the last scan.
 */
package com.mg37.variantpicker.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.gui.PendingChanges;
import com.mg37.texturemixer.gui.PickerTab;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.preview.PreviewRenderers;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.variantpicker.Game;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobTabTest {
    /**
     * Keys come from the same builders the scan and the tab use, so they match stored picks; EGG
     * is the pig's spawn egg key.
     */
    private static final String PIG = ConflictScanner.objectKey(Category.MOBS, "minecraft", "pig");
    private static final String COW = ConflictScanner.objectKey(Category.MOBS, "minecraft", "cow");
    private static final String EGG = MobTab.eggKey("minecraft", "pig");
    private static final String A = "resourcepacks/a_pigs/assets/minecraft/";
    @TempDir
    static Path dir;
    private static Minecraft minecraft;
    /**
     * JUnit makes a new instance for each test, so every test starts with empty pending changes.
     */
    private final PendingChanges pending = new PendingChanges(TextureMixerConfig.get());

    @BeforeAll
    static void start() {
        Game game = new Game(dir).text("vanilla/assets/minecraft/lang/en_us.json",
                "{\"entity.minecraft.pig\": \"Boar\", \"entity.minecraft.cow\": \"Cattle\"}");
        // The allay egg has no mob texture here, so it stays in the items list in the last test.
        for (String file : List.of("entity/pig/pig", "entity/cow/cow", "item/pig_spawn_egg", "item/allay_spawn_egg"))
            game.png("vanilla/assets/minecraft/textures/" + file + ".png", 4, 4, 0xFF000000);
        // In a_pigs, skins.1=2 with baby.1=true makes pig2 a baby-only look, while pig3 has no
        // rule.
        minecraft = game.png(A + "optifine/random/entity/pig/pig2.png", 4, 4, -1).png(A + "optifine/random/entity/pig/pig3.png", 4, 4, -1)
                .text(A + "optifine/random/entity/pig/pig.properties", "skins.1=2\nbaby.1=true\n")
                .png(A + "textures/item/pig_spawn_egg.png", 4, 4, -1)
                .png("resourcepacks/b_plain/assets/minecraft/textures/entity/pig/pig.png", 4, 4, -1)
                .text("resourcepacks/b_plain/assets/minecraft/optifine/cem/pig.jem", "{\"models\":[]}")
                .text("resourcepacks/b_plain/assets/minecraft/optifine/cem/pig2.jem", "{\"models\":[{\"part\":\"head\"}]}").start();
        ScanManager.scan();
    }

    private PickerTab tab() {
        PickerTab tab = TextureMixerApi.TABS.get(Category.MOBS).apply(pending);
        tab.refresh(ScanManager.result());
        return tab;
    }

    // job 3: labels, a pick with its egg, a baby pack of its own, reset of all three
    @Test
    void mobTabPicksAndResets() {
        PickerTab tab = tab();
        assertEquals(List.of(PIG, COW), tab.keys());
        assertEquals(List.of("Boar", "Cattle"), tab.keys().stream().map(tab::label).toList());
        assertEquals("Default", tab.status(PIG));
        // Choice 1 is a_pigs, and the egg follows it because a_pigs has an egg texture.
        tab.choose(PIG, 1);
        assertEquals("a_pigs", tab.status(PIG));
        assertEquals("a_pigs", pending.conflicts.get(EGG));
        // With the split open, the baby pick is stored apart: baby choice 2 is vanilla while the
        // adult pick stays a_pigs.
        tab.setSplit(PIG, true);
        tab.splitChoose(PIG, 2);
        assertEquals("vanilla", pending.babies.get(PIG));
        assertEquals("a_pigs", pending.conflicts.get(PIG));
        // Reset clears the adult pick, the egg pick and the baby pick together.
        tab.reset(PIG);
        assertTrue(pending.conflicts.isEmpty() && pending.babies.isEmpty());
    }

    // job 3: the egg drops a pick its packs lack, and keeps its own pick while its split is open
    @Test
    void eggFollowsOnlyWhileNotSplit() {
        PickerTab tab = tab();
        // Choice 0 is b_plain, which has no egg texture, so the egg gets no pick.
        tab.choose(PIG, 0);
        assertNull(pending.conflicts.get(EGG));
        // The overloads that take an extra 1 act on the egg's own split, so the egg keeps vanilla
        // while the pig moves to a_pigs.
        tab.setSplit(PIG, 1, true);
        tab.splitChoose(PIG, 1, 1);
        tab.choose(PIG, 1);
        assertEquals("vanilla", pending.conflicts.get(EGG));
        tab.setSplit(PIG, 1, false);
        assertEquals("a_pigs", pending.conflicts.get(EGG));
    }

    // job 3: baby-rule looks come last and are labelled baby
    @Test
    void babyLookComesLast() {
        PickerTab tab = tab();
        tab.choose(PIG, 1);
        // Positions 0, 1 and 2 show looks 1, 3 and 2, so the baby-only pig2 moves to the end.
        assertEquals(List.of(1, 3, 2), List.of(tab.lookNumber(PIG, 0), tab.lookNumber(PIG, 1), tab.lookNumber(PIG, 2)));
        tab.lookChoose(PIG, 2);
        assertEquals("Look 3 of 3 (baby)", tab.lookLabel(PIG).getString());
        tab.lookChoose(PIG, 1);
        assertEquals("Look 2 of 3", tab.lookLabel(PIG).getString());
    }

    // job 3: a model-only pack's look 1 previews that pack's base model
    @Test
    void baseModelLookBakesTheBaseModel() {
        Platform.LOADED_MODS.add("entity_model_features");
        PickerTab tab = tab();
        tab.choose(PIG, 0);
        tab.lookChoose(PIG, 0);
        // Rendering the preview bakes the files for that pack and look into
        // PreviewRenderers.FILES, under the object key, the pack and the look.
        tab.renderPreview(new GuiGraphicsExtractor(), PIG, new PickerTab.Box(0, 0, 90, 90), 0, 0);
        // LOADED_MODS is static and shared with the other tests, so the mod is removed again
        // straight away.
        Platform.LOADED_MODS.remove("entity_model_features");
        Map<String, byte[]> baked = PreviewRenderers.FILES.get(PIG + "|b_plain|model1");
        assertNotNull(baked);
        // The baked base model is b_plain's pig.jem, not pig2.jem.
        assertEquals("{\"models\":[]}", new String(baked.get("assets/minecraft/optifine/cem/pig.jem"), StandardCharsets.UTF_8));
    }

    // job 5: a mob's spawn egg is hidden from the items, an egg without a mob stays
    @Test
    void spawnEggOfAMobIsHidden() {
        TextureMixerScreen screen = new TextureMixerScreen(null);
        minecraft.setScreen(screen);
        // The scan still finds the egg; only the screen's item list leaves it out.
        assertNotNull(ScanManager.result().conflicts().get(EGG));
        assertEquals(List.of("allay_spawn_egg"), screen.items().stream().map(ConflictScanner.ConflictObject::name).toList());
    }
}
