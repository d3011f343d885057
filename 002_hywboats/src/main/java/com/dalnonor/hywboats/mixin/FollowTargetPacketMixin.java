/*
 * Adds ship embarking to the host mod's follow-target command. After the packet handler returns,
 * work is queued for the server thread. That work reads the target UUID out of the packet by
 * reflection, looks the entity up in the sender's level and turns it into a ship with
 * ShipHelper.resolveShip. It then hands each eligible selected soldier to
 * ShipNavigationManager.requestEmbark. If there is no sender, target, ship or selection, the
 * command does nothing.
 */
package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
 * After the host mod's handler runs, resolve the targeted ship and ask every
 * selected, unmounted soldier to embark on it.
 */
@Mixin(value = FollowTargetPacket.class, remap = false)
public abstract class FollowTargetPacketMixin {

    /**
     * Injecting at RETURN lets the host handler run first, so this logic only adds to its effect.
     */
    @Inject(method = "handle", at = @At("RETURN"), remap = false)
    private static void hywboats$captureShipEmbark(FollowTargetPacket packet,
                                          Supplier<NetworkEvent.Context> ctx,
                                          CallbackInfo ci) {
        NetworkEvent.Context context = ctx.get();
        // The queued task runs on the server thread, where the level and entities can be touched.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // If the UUID cannot be read, or no entity has it, this gives null and resolveShip
            // decides.
            Entity target = resolveTarget(player, packet);
            Ship ship = ShipHelper.resolveShip(target);
            if (ship == null) return;
            SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
            if (selection == null) return;
            // The loop walks a copy, so it is unaffected if the selection's list changes while
            // embark requests are made.
            for (BaseCombatEntity soldier : new ArrayList<>(selection.getEntities())) {
                // Removed soldiers and soldiers already riding something are left alone.
                if (soldier == null || soldier.m_213877_() || soldier.m_20159_()) continue;
                // The target was a part of the ship, so follow the ship itself.
                if (target != ship) soldier.setFollowVehicleTarget(ship);
                ShipNavigationManager.requestEmbark(soldier, ship);
            }
        });
    }

    private static Entity resolveTarget(ServerPlayer player, FollowTargetPacket packet) {
        try {
            // The private field is found by name; if it is missing or cannot be read, null is
            // returned and no embark happens.
            Field targetField = FollowTargetPacket.class.getDeclaredField("targetUUID");
            targetField.setAccessible(true);
            Object uuid = targetField.get(packet);
            if (!(uuid instanceof UUID id)) return null;
            // The entity is looked up by UUID in the sender's own server level only.
            return player.m_284548_().m_8791_(id);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
