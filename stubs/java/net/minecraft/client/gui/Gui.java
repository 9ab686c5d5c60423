// Stand-in for Minecraft's in-game Gui: keeps the overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class Gui {
    public @Nullable Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
    }
}
