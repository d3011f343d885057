// Stand-in for Hundred Years War's MoveCommandPacket: its own handling gives each selected soldier the
// move target.
package ydmsama.hundred_years_war.main.network.packets;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;
import ydmsama.hundred_years_war.main.utils.BlockTargetingHelper;

public class MoveCommandPacket {
    private final HitResult hitResult;
    private final boolean queueMode;

    public MoveCommandPacket(HitResult hitResult, boolean queueMode) {
        this.hitResult = hitResult;
        this.queueMode = queueMode;
    }

    public static void handlePacket(ServerPlayer player, MoveCommandPacket packet) {
        if (!(packet.hitResult instanceof BlockHitResult hit)) return;
        BlockPos target = BlockTargetingHelper.resolveCommandTargetPos(player.m_284548_(), hit);
        for (BaseCombatEntity soldier : SelectionSystem.getSelection(player).getEntities()) {
            soldier.setMoveCommandTarget(target);
        }
    }
}
