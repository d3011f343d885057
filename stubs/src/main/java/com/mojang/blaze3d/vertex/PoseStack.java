// Stand-in for Mojang's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        stack.peek().pose.translate((float) x, (float) y, (float) z);
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        stack.peek().pose.rotate(rotation);
        stack.peek().normal.rotate(rotation);
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose), new Matrix3f(stack.peek().normal)));
    }

    /** popPose */
    public void m_85849_() { stack.pop(); }

    /** last */
    public Pose m_85850_() { return stack.peek(); }

    public record Pose(Matrix4f pose, Matrix3f normal) {

        public Matrix4f m_252922_() { return pose; } // pose

        public Matrix3f m_252943_() { return normal; } // normal
    }
}
