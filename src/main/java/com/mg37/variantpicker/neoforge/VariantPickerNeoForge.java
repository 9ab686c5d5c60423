/*
 * Client-only NeoForge entry point. It initialises VariantPickerClient, registers its entity key
 * mapping on the mod bus, runs its end-of-tick handler after each client tick on the game bus, and
 * makes the mod list's config button open TextureMixerScreen with the current screen as its
 * parent.
 */
package com.mg37.variantpicker.neoforge;

import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.variantpicker.VariantPickerClient;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "variantpicker", dist = Dist.CLIENT)
public class VariantPickerNeoForge {

    public VariantPickerNeoForge(IEventBus modBus, ModContainer container) {
        VariantPickerClient.init();
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(VariantPickerClient.entityKey));
        // The Post phase fires after the client tick has run, which matches onEndTick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
            VariantPickerClient.onEndTick(Minecraft.getInstance()));
        // the config button opens the mixer screen
        container.registerExtensionPoint(IConfigScreenFactory.class,
            (IConfigScreenFactory) (mod, parent) -> new TextureMixerScreen(parent));
    }
}
