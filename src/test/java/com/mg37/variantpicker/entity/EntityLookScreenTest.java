/*
 * Drives the entity look picker through its key. join places one mob three blocks ahead of a new
 * player, points the player's view and ticks once. pick clicks the key, ticks, then presses screen
 * buttons by child index. pigs builds the game folder that the other entity tests reuse.
 */
package com.mg37.variantpicker.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;
import com.mg37.texturemixer.gui.FlatButton;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.variantpicker.Game;
import com.mg37.variantpicker.VariantPickerClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityLookScreenTest {
    /**
     * These are distinct opaque colours, so a drawn pixel shows which PNG was used: A1 is pack a's
     * pig and cow, A2 is its pig2 variant, and B1 is pack b's pig.
     */
    static final int A1 = 0xFF110000, A2 = 0xFF220000, B1 = 0xFF330000;
    /**
     * Looks along +z and slightly down, toward the mob at (0, 0, 3).
     */
    static final Vec3 AHEAD = new Vec3(0, -0.3, 1);

    @TempDir
    static Path dir;

    /**
     * Vanilla has a pig and a sheep. Pack a gives the pig two looks and pack b gives it one, while
     * the sheep has only its vanilla texture, which the one-look test relies on.
     */
    static Game pigs(Path dir) {
        return new Game(dir).text("vanilla/assets/minecraft/lang/en_us.json", "{\"entity.minecraft.sheep\": \"Sheep\"}")
                .png("vanilla/assets/minecraft/textures/entity/pig/pig.png", 4, 4, 0xFF000000)
                .png("vanilla/assets/minecraft/textures/entity/sheep/sheep.png", 4, 4, 0xFF000000)
                .png("resourcepacks/a/assets/minecraft/textures/entity/cow/cow.png", 4, 4, A1)
                .png("resourcepacks/a/assets/minecraft/textures/entity/pig/pig.png", 4, 4, A1)
                .png("resourcepacks/a/assets/minecraft/optifine/random/entity/pig/pig2.png", 4, 4, A2)
                .png("resourcepacks/b/assets/minecraft/textures/entity/pig/pig.png", 4, 4, B1);
    }

    static LivingEntity join(String save, EntityType<?> type, Vec3 view) {
        ClientLevel level = new ClientLevel();
        LivingEntity mob = new LivingEntity(type, UUID.randomUUID());
        mob.setPos(new Vec3(0, 0, 3));
        level.addEntity(mob);
        Player player = new Player(UUID.randomUUID());
        player.lookAlong(view);
        Minecraft.getInstance().joinWorld(save, level, player);
        Game.tick();
        return mob;
    }

    static void pick(int... buttons) {
        VariantPickerClient.entityKey.click();
        Game.tick();
        // Indexes follow the screen's child order, so any layout change shifts which button each
        // number presses.
        for (int button : buttons) ((FlatButton) Minecraft.getInstance().screen.children().get(button)).press();
    }

    @BeforeAll
    static void start() {
        // The game starts once for the class, so both tests share the mod's state and its config
        // file.
        pigs(dir).start();
        ScanManager.scan();
    }

    // job 7: B on a pig opens the picker; pack > > and look > then Done saves the pick per world; Normal clears it
    @Test
    void pickerSavesThePickUnderTheWorldAndNormalRemovesIt() throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        LivingEntity pig = join("alpha", EntityType.PIG, AHEAD);
        pick();
        assertInstanceOf(EntityLookScreen.class, minecraft.screen);
        // Buttons 1, 1, 3 and 5 end on pack a with look 2, as the expected file shows, and the
        // last press closes the screen.
        pick(1, 1, 3, 5);
        assertNull(minecraft.screen);
        Path file = dir.resolve("config/variantpicker-entities.json");
        assertEquals(JsonParser.parseString("{\"world:alpha\": {\"" + pig.getUUID()
                + "\": {\"pack\": \"a\", \"look\": 2, \"object\": \"mobs/minecraft:pig\"}}}"), JsonParser.parseString(Files.readString(file)));
        // Button 4 removes the pick; the world's key goes too, which leaves an empty JSON object.
        pick(4);
        assertNull(minecraft.screen);
        assertNull(EntityLooks.get(pig.getUUID()));
        assertEquals(JsonParser.parseString("{}"), JsonParser.parseString(Files.readString(file)));
    }

    // job 7: no mob under the crosshair, or a mob with a single look, gives a message instead of the screen
    @Test
    void noMobOrOneLookGivesAMessage() {
        Minecraft minecraft = Minecraft.getInstance();
        // Looking straight up misses the mob, which sits ahead along +z.
        join("alpha", EntityType.PIG, new Vec3(0, 1, 0));
        pick();
        assertEquals("No entity under the crosshair", minecraft.gui.overlayMessage.getString());
        join("alpha", EntityType.SHEEP, AHEAD);
        pick();
        assertEquals("Sheep has nothing to pick from", minecraft.gui.overlayMessage.getString());
        assertNull(minecraft.screen);
    }
}
