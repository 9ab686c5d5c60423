// Stand-in for Texture Mixer's flat texture preview: the drawing is not here, only the box is filled.
package com.mg37.texturemixer.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class FlatPreview {
    private FlatPreview() {
    }

    public static void draw(GuiGraphicsExtractor graphics, Identifier texture, int width, int height, int frame, PickerTab.Box box) {
        graphics.fill(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), 0x99000000);
    }

    public static void render(GuiGraphicsExtractor graphics, Identifier file, PickerTab.Box box) {
        graphics.fill(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), 0x99000000);
    }
}
