// Stand-in for Minecraft's RenderTypes: the entity, eyes and armor factories.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entitySolid(Identifier texture) { return new RenderType("entity_solid", texture); }
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType entityCutoutNoCullZOffset(Identifier texture) { return new RenderType("entity_cutout_no_cull_z_offset", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(Identifier texture) { return new RenderType("entity_translucent_emissive", texture); }
    public static RenderType entitySmoothCutout(Identifier texture) { return new RenderType("entity_smooth_cutout", texture); }
    public static RenderType entityDecal(Identifier texture) { return new RenderType("entity_decal", texture); }
    public static RenderType entityNoOutline(Identifier texture) { return new RenderType("entity_no_outline", texture); }
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
    public static RenderType breezeEyes(Identifier texture) { return new RenderType("breeze_eyes", texture); }
    /**
     * u and v are dropped here; Minecraft's energy swirl shifts the texture by them.
     */
    public static RenderType energySwirl(Identifier texture, float u, float v) { return new RenderType("energy_swirl", texture); }
    public static RenderType armorCutoutNoCull(Identifier texture) { return new RenderType("armor_cutout_no_cull", texture); }
    public static RenderType armorTranslucent(Identifier texture) { return new RenderType("armor_translucent", texture); }
}
