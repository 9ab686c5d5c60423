/*
 * Checks the baby pack writer through a full apply where pack a is the pig's adult pick and pack b
 * its baby pick, then checks the static helpers shiftRules and isBabyModel. In the apply, b's baby
 * looks are copied under numbers from 900, its rule comes first with a's rules shifted after it,
 * and b's baby models replace a's.
 */
package com.mg37.variantpicker.variant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.Applier;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.variantpicker.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BabyPackWriterTest {
    private static final String A = "resourcepacks/a/assets/minecraft/", B = "resourcepacks/b/assets/minecraft/";
    private static final String RANDOM = "optifine/random/entity/pig/";

    // job 4: babies from pack B over adults from pack A, through the apply
    @Test
    void babyPackBecomesBabyVariantsOverTheAdultRules(@TempDir Path dir) throws Exception {
        // Pack a has two rules and baby models in both cem folders. Pack b has a baby rule for
        // pig3 with an _e companion, plus a pig2 that no rule names.
        Game game = new Game(dir).png("vanilla/assets/minecraft/textures/entity/pig/pig.png", 4, 4, 0xFF000000)
                .png(A + "textures/entity/pig/pig.png", 4, 4, 0xFF0000FF)
                .text(A + RANDOM + "pig.properties", "skins.1=2 3\nweights.1=1 1\nskins.2=1\nbiomes.2=plains")
                .png(A + RANDOM + "pig2.png", 4, 4, 0xFF00FF00)
                .text(A + "emf/cem/pig_baby.jem", "{\"models\":[]}")
                .text(A + "optifine/cem/pig_baby.jem", "{\"models\":[]}")
                .png(B + RANDOM + "pig2.png", 4, 4, 0xFFFF0000)
                .png(B + RANDOM + "pig3.png", 4, 4, 0xFF123456)
                .png(B + RANDOM + "pig3_e.png", 4, 4, 0xFF654321)
                .text(B + RANDOM + "pig.properties", "skins.1=3\nbaby.1=true\n")
                .text(B + "optifine/cem/pig_baby.jem", "{\"models\":[{\"model\":\"pig_baby_head.jpm\"}]}")
                .text(B + "optifine/cem/pig_baby_head.jpm", "{\"part\":1}");
        game.start();
        TextureMixerConfig config = TextureMixerConfig.get();
        config.conflicts.put("mobs/minecraft:pig", "a");
        config.babies.put("mobs/minecraft:pig", "b");
        Applier.applyAndReload(config);

        Path out = GeneratedPack.folder().resolve("assets/minecraft/");
        // Only pig3, which b's rule names, is copied; it becomes pig900 and its _e companion is
        // renamed to match, while pig2 is not copied.
        assertEquals(0xFF123456, ImageIO.read(out.resolve(RANDOM + "pig900.png").toFile()).getRGB(1, 1));
        assertEquals(0xFF654321, ImageIO.read(out.resolve(RANDOM + "pig900_e.png").toFile()).getRGB(1, 1));
        assertFalse(Files.exists(out.resolve(RANDOM + "pig901.png")));
        String rules = Files.readString(out.resolve(RANDOM + "pig.properties"));
        // The first line is skipped. b's rule becomes rule 1 and points at 900, and a's rules 1
        // and 2 become rules 2 and 3.
        assertEquals("skins.1=900\nbaby.1=true\nskins.2=2 3\nweights.2=1 1\nskins.3=1\nbiomes.3=plains\n",
                rules.substring(rules.indexOf('\n') + 1));
        assertEquals("{\"part\":1}", Files.readString(out.resolve("optifine/cem/pig_baby_head.jpm")));
        assertTrue(Files.readString(out.resolve("optifine/cem/pig_baby.jem")).contains("pig_baby_head.jpm"));
        // Pack b has no emf baby model, so pack a's emf baby model is overwritten with the neutral
        // model.
        assertArrayEquals(DependencyResolver.NEUTRAL_JEM, Files.readAllBytes(out.resolve("emf/cem/pig_baby.jem")));
    }

    // rules: indexes of keys only, each one, and a closing newline
    @Test
    void shiftRulesRaisesEveryKeyIndexOnly() {
        // Only the number straight after each key name goes up, as in 10 to 11. Comments, leading
        // spaces and values stay as they are, and a closing newline is added.
        assertEquals("skins.2=2.3 textures.4\n# baby.1=x\n  baby.11=true\nname.3.x=pig.2\n",
                BabyPackWriter.shiftRules("skins.1=2.3 textures.4\n# baby.1=x\n  baby.10=true\nname.2.x=pig.2"));
        assertEquals("weights.3=1\n", BabyPackWriter.shiftRules("weights.2=1\n"));
    }

    // rules: which model files are baby models
    @Test
    void isBabyModelMatchesBabyModelFilesOnly() {
        assertTrue(BabyPackWriter.isBabyModel("optifine/cem/pig_baby.jem"));
        // A numbered _baby name and a properties file count as baby models; the part model
        // pig_baby_head.jpm and a texture do not.
        assertTrue(BabyPackWriter.isBabyModel("emf/cem/mobs/pig_baby2.properties"));
        assertFalse(BabyPackWriter.isBabyModel("optifine/cem/pig.jem"));
        assertFalse(BabyPackWriter.isBabyModel("optifine/cem/pig_baby_head.jpm"));
        assertFalse(BabyPackWriter.isBabyModel("textures/entity/pig_baby.png"));
    }
}
