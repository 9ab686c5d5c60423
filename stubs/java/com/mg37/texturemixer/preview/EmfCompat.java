// Stand-in for Texture Mixer's Entity Model Features helpers.
package com.mg37.texturemixer.preview;

public final class EmfCompat {
    private EmfCompat() {
    }

    /** A model (.jem), model part (.jpm) or model rule file under optifine/cem/ or emf/cem/. */
    public static boolean isModelFile(String path) {
        return (path.startsWith("optifine/cem/") || path.startsWith("emf/cem/"))
                && (path.endsWith(".jem") || path.endsWith(".jpm") || path.endsWith(".properties"));
    }
}
