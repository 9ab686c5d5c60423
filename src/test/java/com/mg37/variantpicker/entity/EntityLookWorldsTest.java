/*
 * Starts from a picks file that covers two worlds. Checks that joining a world loads only that
 * world's picks and drops bad entries, which model rules are built, and that a saved look the pack
 * lacks is drawn as look 1.
 */
package com.mg37.variantpicker.entity;

import static com.mg37.variantpicker.entity.EntityLookScreenTest.AHEAD;
import static com.mg37.variantpicker.entity.EntityLookScreenTest.join;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mg37.texturemixer.conflict.NameRules.EntityModelRule;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.variantpicker.entity.EntityLooks.Choice;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityLookWorldsTest {
    static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);
    static final String PIG = "mobs/minecraft:pig";

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        // Single quotes become double quotes before writing. Alpha saves look 9, which pack a
        // lacks. Beta holds a key that is not a UUID, a pick with no look and a pick with no
        // object.
        EntityLookScreenTest.pigs(dir).text("config/variantpicker-entities.json", ("{'world:alpha': {'" + A + "': {'pack': 'a', 'look': 9, 'object': '" + PIG + "'}},"
                + " 'world:beta': {'not-a-uuid': {'pack': 'b'}, '" + B + "': {'pack': 'b', 'object': '" + PIG + "'}, '" + C + "': {'pack': 'b'}}}").replace('\'', '"')).start();
        ScanManager.scan();
    }

    // per world: a tick into another world swaps in its picks, dropping bad ids; model rules only for picks naming their object
    @Test
    void eachWorldLoadsItsOwnPicks() {
        join("alpha", EntityType.PIG, AHEAD);
        assertEquals(new Choice("a", 9, PIG), EntityLooks.get(A));
        assertNull(EntityLooks.get(B));
        join("beta", EntityType.PIG, AHEAD);
        assertNull(EntityLooks.get(A));
        // A pick saved without a look reads back as look 1.
        assertEquals(new Choice("b", 1, PIG), EntityLooks.get(B));
        assertEquals(new Choice("b", 1, null), EntityLooks.get(C));
        // C names no object, so only A and B give model rules, and A keeps its saved look 9.
        assertEquals(List.of(new EntityModelRule(PIG, A, "a", 9), new EntityModelRule(PIG, B, "b", 1)), EntityLooks.modelRules());
    }

    // job 8: a look the pack no longer has is drawn as the pack's look 1
    @Test
    void missingLookFallsBackToLookOne() {
        join("alpha", EntityType.PIG, AHEAD);
        // Pack a has no look 9, so the pixel is the colour of pack a's pig.png.
        assertEquals(EntityLookScreenTest.A1, EntityLooksTest.drawn(A, EntityLooksTest.PIG));
    }
}
