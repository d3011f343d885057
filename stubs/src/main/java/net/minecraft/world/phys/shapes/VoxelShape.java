// Stand-in for Minecraft 1.20.1's VoxelShape: a full block or nothing.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    /** isEmpty */
    public boolean m_83281_() { return this == EMPTY; }
}
