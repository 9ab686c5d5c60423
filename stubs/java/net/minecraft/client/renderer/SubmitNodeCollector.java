// Stand-in for Minecraft's SubmitNodeCollector: records the render types submitted to it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class SubmitNodeCollector {
    public final List<RenderType> submitted = new ArrayList<>();
}
