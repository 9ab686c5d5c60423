// Stand-in for Texture Mixer's 3D mob preview: the 3D drawing is not here.
package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.variant.VariantEntry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class MobPreview {
    public void clearFits() {
    }

    /** Draws the entity with the remapped textures; true when a 3D preview was shown. */
    public boolean render(GuiGraphicsExtractor graphics, VariantEntry entry, boolean baby, @Nullable EntityRenderer<?, ?> renderer,
                          String key, Supplier<Map<Identifier, Identifier>> remap, PickerTab.Box box, int mouseX, int mouseY) {
        return entry.entityType() != null;
    }

    public void drag(double dx, double dy) {
    }

    public boolean click(double x, double y) {
        return false;
    }

    public void close() {
    }
}
