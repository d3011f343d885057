// Stand-in for Minecraft 1.20.1's Level: a grid of blocks (air where none was set) and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level {
    private final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    private final boolean clientSide;

    /** A level of its own, or (mirrored) the client's view of the integrated server's level. */
    protected Level(Level mirrored, boolean clientSide) {
        // Shared with the server level here, while Minecraft's client keeps its own copies, synced
        // by packets.
        this.blocks = mirrored == null ? new HashMap<>() : mirrored.blocks;
        this.entities = mirrored == null ? new ArrayList<>() : mirrored.entities;
        this.clientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() { return clientSide; }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }

    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /** Spawns the entity; Forge then calls its onAddedToWorld. */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
        entity.onAddedToWorld();
    }
}
