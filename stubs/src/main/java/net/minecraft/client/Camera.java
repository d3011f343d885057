// Stand-in for Minecraft 1.20.1's Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;
    private final float xRot;
    private final float yRot;

    /**
     * Fixed here; Minecraft's Camera updates them each frame in setup.
     */
    public Camera(Vec3 position, float xRot, float yRot) {
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
    }

    public float m_90589_() { return xRot; } // getXRot

    public float m_90590_() { return yRot; } // getYRot

    public Vec3 m_90583_() { return position; } // getPosition
}
