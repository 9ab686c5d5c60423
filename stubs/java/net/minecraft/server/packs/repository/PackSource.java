// Stand-in for Minecraft's PackSource: where a pack comes from.
package net.minecraft.server.packs.repository;

public enum PackSource {
    /** the resource packs folder */
    DEFAULT,
    /** the game's own resources and those of mods */
    BUILT_IN,
    WORLD,
    SERVER
}
