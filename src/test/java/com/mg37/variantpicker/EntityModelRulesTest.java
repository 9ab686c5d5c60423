/*
 * Checks that an apply turns a saved entity pick that names its object into a cem properties rule
 * carrying the entity's UUID, and that no cem folder is written once Entity Model Features is no
 * longer loaded.
 */
package com.mg37.variantpicker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.Applier;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.pack.GeneratedPack;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityModelRulesTest {
    private static final String UUID = "00000000-0000-0000-0000-000000000001";

    // job 6: saved entity picks that name their object become model rules, only with Entity Model Features
    @Test
    void savedPickWritesModelRulesOnlyWithEntityModelFeatures(@TempDir Path dir) throws Exception {
        // Saved picks are keyed by world, then entity UUID, and each gives a pack, a look number
        // and an object key.
        Game game = new Game(dir).text("resourcepacks/fancy/assets/minecraft/optifine/cem/pig.jem", "{\"models\":[]}")
                .text("config/variantpicker-entities.json", "{\"world:w\": {\"" + UUID + "\": {\"pack\": \"fancy\", \"look\": 1, \"object\": \"mobs/minecraft:pig\"}}}");
        game.start("entity_model_features");
        Applier.applyAndReload(TextureMixerConfig.get());
        Path cem = GeneratedPack.folder().resolve("assets/minecraft/optifine/cem/");
        assertTrue(Files.readString(cem.resolve("pig.properties")).contains(UUID));

        Platform.LOADED_MODS.remove("entity_model_features");
        Applier.applyAndReload(TextureMixerConfig.get());
        // The stub applier deletes and rewrites its whole output folder on each run, so a missing
        // cem folder means the second apply wrote no rule.
        assertFalse(Files.exists(cem));
    }
}
