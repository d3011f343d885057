// Stand-in for Minecraft 1.20.1's BlockState: just the three kinds of block the mod tells apart.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    public static final BlockState AIR = new BlockState(false, false);
    public static final BlockState WATER = new BlockState(false, true);
    public static final BlockState STONE = new BlockState(true, false);

    private final boolean solid;
    private final boolean water;

    private BlockState(boolean solid, boolean water) {
        this.solid = solid;
        this.water = water;
    }

    /** isFaceSturdy */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) { return solid; }

    /** getCollisionShape */
    public VoxelShape m_60812_(Level level, BlockPos pos) { return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    /** getFluidState */
    public FluidState m_60819_() { return water ? FluidState.WATER : FluidState.EMPTY; }
}
