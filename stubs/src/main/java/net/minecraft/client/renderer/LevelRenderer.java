// Stand-in for Minecraft 1.20.1's LevelRenderer: the line box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** renderLineBox: the 12 edges of the box, two vertices each. */
    public static void m_109608_(PoseStack pose, VertexConsumer lines, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        for (int corner = 0; corner < 8; corner++) {
            for (int axis = 1; axis <= 4; axis <<= 1) {
                if ((corner & axis) != 0) continue;
                for (int end : new int[]{corner, corner | axis}) {
                    lines.m_252986_(pose.m_85850_().m_252922_(), (float) ((end & 1) == 0 ? minX : maxX),
                                    (float) ((end & 2) == 0 ? minY : maxY), (float) ((end & 4) == 0 ? minZ : maxZ))
                            .m_85950_(red, green, blue, alpha)
                            .m_252939_(pose.m_85850_().m_252943_(), axis == 1 ? 1 : 0, axis == 2 ? 1 : 0, axis == 4 ? 1 : 0)
                            .m_5752_();
                }
            }
        }
    }
}
