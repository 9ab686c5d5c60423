// Stand-in for Mojang's PoseStack: nothing is transformed here.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
}
