/*
 * Checks which texture a picked entity is drawn with. drawn resolves the replacement texture for
 * an entity and reads one pixel of the dynamic texture behind it. layerTexture swaps a texture
 * only between beginDrawing and endDrawing, and only for a picked entity.
 */
package com.mg37.variantpicker.entity;

import static com.mg37.variantpicker.entity.EntityLookScreenTest.AHEAD;
import static com.mg37.variantpicker.entity.EntityLookScreenTest.pick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mg37.texturemixer.scan.ScanManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityLooksTest {
    static final Identifier PIG = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/pig/pig.png");
    static final Identifier COW = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/cow/cow.png");

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        EntityLookScreenTest.pigs(dir).start();
        ScanManager.scan();
    }

    /**
     * Null means the entity keeps its own texture; otherwise the pixel colour shows which PNG the
     * replacement came from.
     */
    static Integer drawn(UUID entity, Identifier base) {
        Identifier texture = EntityLooks.texture(entity, base);
        if (texture == null) return null;
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels().getPixel(1, 1);
    }

    // job 8: a picked pig is drawn with the picked PNG; another object's texture and an unpicked pig stay as they are
    @Test
    void pickedEntityDrawsThePickedLook() {
        LivingEntity pig = EntityLookScreenTest.join("w", EntityType.PIG, AHEAD);
        pick(1, 1, 3, 5);
        UUID other = UUID.randomUUID();
        EntityLooks.beginDrawing(pig.getUUID(), PIG);
        assertEquals(EntityLookScreenTest.A2, drawn(pig.getUUID(), PIG));
        // While the picked pig is being drawn, layer lookups of the pig texture give the same
        // replacement, and other textures pass through unchanged.
        assertEquals(EntityLooks.texture(pig.getUUID(), PIG), EntityLooks.layerTexture(PIG));
        assertEquals(COW, EntityLooks.layerTexture(COW));
        EntityLooks.endDrawing();
        // After endDrawing the pig texture is no longer swapped.
        assertEquals(PIG, EntityLooks.layerTexture(PIG));
        EntityLooks.beginDrawing(other, PIG);
        assertNull(drawn(other, PIG));
        assertEquals(PIG, EntityLooks.layerTexture(PIG));
        EntityLooks.endDrawing();
    }

    // job 8: the open screen's pick is drawn before Done and is gone once the screen closes
    @Test
    void screenPreviewDrawsUntilClosed() {
        LivingEntity pig = EntityLookScreenTest.join("w", EntityType.PIG, AHEAD);
        // Button 1 alone moves to pack b without pressing Done, so the B1 pixel comes from the
        // open screen's preview.
        pick(1);
        assertEquals(EntityLookScreenTest.B1, drawn(pig.getUUID(), PIG));
        Minecraft.getInstance().setScreen(null);
        // Closing the screen without Done drops the preview, and nothing was saved.
        assertNull(drawn(pig.getUUID(), PIG));
    }
}
