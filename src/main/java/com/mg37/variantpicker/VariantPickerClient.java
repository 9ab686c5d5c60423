package com.mg37.variantpicker;

import com.mg37.texturemixer.TextureMixerClient;
import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.NameRules;
import com.mg37.texturemixer.util.Ids;
import com.mg37.variantpicker.entity.EntityLookScreen;
import com.mg37.variantpicker.entity.EntityLooks;
import com.mg37.variantpicker.gui.MobTab;
import com.mg37.variantpicker.variant.BabyPackWriter;
import com.mg37.variantpicker.variant.VariantScanner;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The variant picker registers its variant scan, its replacement of the Mobs tab, its
 ** baby pack writer, spawn-egg hiding, the entity model rules, and its entity look key. */
public final class VariantPickerClient {
    public static final String MOD_ID = "variantpicker";
    public static final Logger LOGGER = LoggerFactory.getLogger("Variant Picker");
    public static final Identifier VARIANT_SCAN = Ids.of(MOD_ID, "variants");

    private static final String SPAWN_EGG = "_spawn_egg";

    /**
     * Defaults to B and sits in the Texture Mixer key category.
     */
    public static final KeyMapping entityKey = new KeyMapping("key.variantpicker.entity_look", InputConstants.Type.KEYSYM, InputConstants.KEY_B, TextureMixerClient.KEY_CATEGORY);

    private VariantPickerClient() {
    }

    public static void init() {
        TextureMixerApi.addScanner(VARIANT_SCAN, VariantScanner::scan);
        TextureMixerApi.replaceTab(Category.MOBS, MobTab::new);
        TextureMixerApi.addPackWriter(new BabyPackWriter());
        // Hide spawn-egg items whose mob has its own conflict object — the mob screen is
        // the place for them; standalone egg conflicts stay visible.
        TextureMixerApi.hideObjects((scan, entry) -> entry.category() == Category.ITEMS && entry.name().endsWith(SPAWN_EGG) && scan.get(ConflictScanner.objectKey(Category.MOBS, entry.namespace(), entry.name().substring(0, entry.name().length() - SPAWN_EGG.length()))) != null);
        // Writes the entity model rules for the picked looks when Entity Model Features is present.
        TextureMixerApi.addLatePackWriter((scan, set, babies, packs, resourceFiles) -> {
            // Without Entity Model Features nothing is written. When it runs, modelRules() covers
            // the saved picks of every world in the file, not just the current one.
            if (Platform.isModLoaded("entity_model_features"))
                NameRules.writeEntityModels(scan, EntityLooks.modelRules(), packs, Minecraft.getInstance().getResourceManager(), resourceFiles);
        });
    }

    /** Drives the entity changer: world-change tracking of the picks, and the key. */
    public static void onEndTick(Minecraft client) {
        // Tick first so a world change has already swapped in that world's picks before the key
        // can open the screen.
        EntityLooks.tick(client);
        // Every queued press is drained in the same tick. Presses made while a screen is open or
        // with no player are thrown away rather than opening the picker later.
        while (entityKey.consumeClick()) {
            if (client.screen == null && client.player != null)
                EntityLookScreen.open(client);
        }
    }
}
