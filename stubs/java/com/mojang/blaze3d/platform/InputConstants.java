// Stand-in for Mojang's InputConstants.
package com.mojang.blaze3d.platform;

/**
 * Only the B key code is defined here, while Minecraft's InputConstants has a constant for every
 * key.
 */
public final class InputConstants {
    public static final int KEY_B = 66;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    private InputConstants() {
    }
}
