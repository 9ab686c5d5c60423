// Stand-in for Texture Mixer's PNG size cache: nothing is cached here.
package com.mg37.texturemixer.util;

public final class PngInfo {
    private PngInfo() {
    }

    public static void clear() {
    }
}
