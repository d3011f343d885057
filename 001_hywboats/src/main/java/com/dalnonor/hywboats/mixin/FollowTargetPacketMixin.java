/*
 * Adds ship boarding to the follow order without replacing the packet's own handling. The injected
 * code defers its work through enqueueWork. Later it reads the target from the packet's private
 * targetUUID field by reflection and looks that id up in the sender's server level. When the
 * target is a Ship, ShipNavigationManager gets one embark request for each eligible selected
 * soldier.
 */
package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.FollowTargetPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/**
 * When a {@link FollowTargetPacket} targets a {@link Ship}, enqueues work that
 * requests embarkation on that ship for every selected soldier that is still
 * present and not riding. The packet itself is not cancelled.
 */
@Mixin(value = FollowTargetPacket.class, remap = false)
public abstract class FollowTargetPacketMixin {

    @Inject(method = "handle", at = @At("HEAD"), remap = false)
    private static void hywboats$captureShipEmbark(FollowTargetPacket packet,
                                                   Supplier<NetworkEvent.Context> ctx,
                                                   CallbackInfo ci) {
        NetworkEvent.Context context = ctx.get();
        // The sender, target and selection are read inside this queued task, not when the hook
        // first runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            // A null result stops the task, because it fails the Ship check below. resolveTarget
            // returns null on a reflection failure, a non-UUID value or an unknown id.
            Entity target = resolveTarget(player, packet);
            if (!(target instanceof Ship ship)) return;

            SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
            if (selection == null) return;

            // Queue embarks only; the packet's own handling still runs.
            List<BaseCombatEntity> selected = new ArrayList<>(selection.getEntities());
            for (BaseCombatEntity soldier : selected) {
                // Soldiers that have been removed, or that already ride any vehicle, get no embark
                // request.
                if (soldier == null || soldier.m_213877_() || soldier.m_20159_()) continue;
                ShipNavigationManager.requestEmbark(soldier, ship);
            }
        });
    }

    private static Entity resolveTarget(ServerPlayer player, FollowTargetPacket packet) {
        try {
            // This string must match the packet's private field name. If it does not,
            // getDeclaredField throws, the catch returns null, and no soldier is sent to board.
            Field field = FollowTargetPacket.class.getDeclaredField("targetUUID");
            field.setAccessible(true);
            Object value = field.get(packet);
            if (!(value instanceof UUID target)) return null;
            return player.m_284548_().m_8791_(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
