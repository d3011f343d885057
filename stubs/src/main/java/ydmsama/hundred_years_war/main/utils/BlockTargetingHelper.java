// Stand-in for Hundred Years War's BlockTargetingHelper.
package ydmsama.hundred_years_war.main.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockTargetingHelper {
    private BlockTargetingHelper() {
    }

    /** The block an order names: the block hit, or the block the miss ended in. */
    public static BlockPos resolveCommandTargetPos(ServerLevel level, BlockHitResult hit) {
        return hit.m_82425_();
    }
}
