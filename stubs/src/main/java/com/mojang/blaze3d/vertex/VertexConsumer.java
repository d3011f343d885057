// Stand-in for Mojang's VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {

    /** vertex: the point transformed by the pose matrix. */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** color */
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    /** normal */
    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z);

    /** endVertex */
    void m_5752_();
}
