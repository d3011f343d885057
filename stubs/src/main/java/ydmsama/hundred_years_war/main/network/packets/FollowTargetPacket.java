// Stand-in for Hundred Years War's FollowTargetPacket: its own handling makes each selected soldier
// follow the target entity.
package ydmsama.hundred_years_war.main.network.packets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

public class FollowTargetPacket {
    private final UUID targetUUID;

    public FollowTargetPacket(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }

    public static void handle(FollowTargetPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            Entity target = player.m_284548_().m_8791_(packet.targetUUID);
            if (target == null) return;
            for (BaseCombatEntity soldier : SelectionSystem.getSelection(player).getEntities()) {
                soldier.setFollowVehicleTarget(target);
            }
        });
    }
}
