/*
 * Constructs the mod over an empty game folder and checks what it registers with Texture Mixer's
 * API: one scanner, the mobs tab, one pack writer and one late pack writer, and one hidden entry.
 * It then checks the key mapping that the mod bus event collects and the config screen attached to
 * the container.
 */
package com.mg37.variantpicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.gui.PendingChanges;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.variantpicker.gui.MobTab;
import com.mg37.variantpicker.variant.BabyPackWriter;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void constructingTheModRegistersIntoTextureMixerTheKeyAndTheConfigScreen(@TempDir Path dir) {
        Game game = new Game(dir);
        game.start();

        // Comparing the whole key set also proves that no other scanner was registered.
        assertEquals(Set.of(VariantPickerClient.VARIANT_SCAN), TextureMixerApi.SCANNERS.keySet());
        // The mobs tab entry is a factory over pending changes, so applying it shows that it
        // builds a MobTab.
        assertInstanceOf(MobTab.class, TextureMixerApi.TABS.get(Category.MOBS).apply(new PendingChanges(TextureMixerConfig.get())));
        assertEquals(1, TextureMixerApi.PACK_WRITERS.size());
        assertInstanceOf(BabyPackWriter.class, TextureMixerApi.PACK_WRITERS.getFirst());
        assertEquals(1, TextureMixerApi.HIDDEN.size());
        assertEquals(1, TextureMixerApi.LATE_PACK_WRITERS.size());

        // Posting the event on the mod bus runs the mod's listener, which must add exactly this
        // one key.
        RegisterKeyMappingsEvent keys = game.modBus.post(new RegisterKeyMappingsEvent());
        assertEquals(List.of("key.variantpicker.entity_look"), keys.mappings.stream().map(KeyMapping::getName).toList());

        IConfigScreenFactory factory = game.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(TextureMixerScreen.class, factory.createScreen(game.container, null));
    }
}
