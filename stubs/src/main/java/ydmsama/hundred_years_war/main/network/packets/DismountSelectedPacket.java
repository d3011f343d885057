// Stand-in for Hundred Years War's DismountSelectedPacket: its own handling makes each selected rider
// stop riding.
package ydmsama.hundred_years_war.main.network.packets;

import net.minecraft.server.level.ServerPlayer;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

public class DismountSelectedPacket {

    public static void handlePacket(ServerPlayer player, DismountSelectedPacket packet) {
        for (BaseCombatEntity soldier : SelectionSystem.getSelection(player).getEntities()) {
            soldier.m_8127_();
        }
    }
}
