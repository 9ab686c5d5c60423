// Stand-in for Texture Mixer's flat button: a labelled widget that runs its action when pressed.
package com.mg37.texturemixer.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public final class FlatButton implements GuiEventListener, Renderable {
    private final int x, y, width, height;
    private final Component message;
    private final boolean primary;
    private final Runnable action;
    public boolean visible = true;

    public FlatButton(int x, int y, int width, int height, Component message, boolean primary, Runnable action) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.primary = primary;
        this.action = action;
    }

    public int top() {
        return y;
    }

    /** A click on the button: runs its action while it is visible. */
    public void press() {
        if (visible) action.run();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, primary ? 0xFF3A6EA5 : 0xFF3C3C3C);
        graphics.text(Minecraft.getInstance().font, "[" + message.getString() + "]", x, y, -1, false);
    }
}
