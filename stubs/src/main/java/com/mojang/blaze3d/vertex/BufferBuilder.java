// Stand-in for Mojang's BufferBuilder: nothing reaches a GPU; it keeps the transformed positions of the
// vertices of the batch being built.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final List<Vector3f> vertices = new ArrayList<>();

    public BufferBuilder(int capacity) {
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        vertices.add(pose.transformPosition(new Vector3f(x, y, z)));
        return this;
    }

    /**
     * Colour and normal are dropped; Minecraft's builder stores both.
     */
    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) { return this; }

    @Override
    public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }

    @Override
    public void m_5752_() {
    }

    /** Ends the batch: hands on its vertices and starts afresh. */
    public List<Vector3f> end() {
        List<Vector3f> batch = List.copyOf(vertices);
        vertices.clear();
        return batch;
    }
}
