package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.DismountSelectedPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/**
 * When the player orders the selected crew to dismount, this mixin snapshots
 * each selected soldier's riding Ship at {@code HEAD}. At {@code RETURN}, for
 * every soldier that is still present and no longer riding, it stops that
 * soldier's ship (once per ship), looks for shore within
 * {@link #SHORE_SEARCH_RADIUS} of the ship and teleports the soldier there.
 */
@Mixin(value = DismountSelectedPacket.class, remap = false)
public abstract class DismountSelectedPacketMixin {

    private static final int SHORE_SEARCH_RADIUS = 24;
    /** Filled at {@code HEAD} (selected soldier -> its riding ship), consumed at
     * {@code RETURN}. */
    private static final ThreadLocal<Map<BaseCombatEntity, Ship>> HYWBOATS$PENDING =
            ThreadLocal.withInitial(LinkedHashMap::new);

    /**
     * Cleared first because the map is per thread and outlives the call. If an earlier
     * handlePacket threw, RETURN never consumed its entries.
     */
    @Inject(method = "handlePacket", at = @At("HEAD"), remap = false)
    private static void hywboats$captureCrew(ServerPlayer player, DismountSelectedPacket packet, CallbackInfo ci) {
        Map<BaseCombatEntity, Ship> pending = HYWBOATS$PENDING.get();
        pending.clear();
        SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
        if (selection == null) return;
        // Iterate a copy of the selection.
        for (BaseCombatEntity entity : new ArrayList<>(selection.getEntities())) {
            // The ship is captured before the packet's own handling runs, because at RETURN only
            // soldiers no longer riding are processed.
            Ship ship = ShipHelper.getShipOf(entity);
            if (ship != null) pending.put(entity, ship);
        }
    }

    /**
     * RETURN fires only on a normal return. If handlePacket throws, the entries stay until the
     * next HEAD clears them.
     */
    @Inject(method = "handlePacket", at = @At("RETURN"), remap = false)
    private static void hywboats$landCrew(ServerPlayer player, DismountSelectedPacket packet, CallbackInfo ci) {
        Map<BaseCombatEntity, Ship> pending = HYWBOATS$PENDING.get();
        if (pending.isEmpty()) return;
        List<Ship> stopped = new ArrayList<>();
        for (Map.Entry<BaseCombatEntity, Ship> entry : pending.entrySet()) {
            BaseCombatEntity soldier = entry.getKey();
            Ship ship = entry.getValue();
            // Only soldiers that are still present and no longer riding are moved.
            if (soldier == null || soldier.m_213877_() || soldier.m_20159_()) continue;

            // Stop each ship once.
            if (!stopped.contains(ship)) {
                ShipNavigationManager.stopShip(ship);
                stopped.add(ship);
            }

            // The shore search runs from the ship's current position for each soldier. If no shore
            // is found, the ship is still stopped and the soldier stays where the dismount left
            // them.
            BlockPos shore = ShipHelper.findShore(ship.m_9236_(), ship.m_20183_(), SHORE_SEARCH_RADIUS);
            if (shore != null) {
                // Adding 0.5 centres the soldier on the block in x and z, and y is the block's y.
                // For example, shore (10, 64, -3) gives (10.5, 64, -2.5).
                soldier.m_6021_(shore.m_123341_() + 0.5, shore.m_123342_(), shore.m_123343_() + 0.5);
                // Drop queued patrol points and move orders after the teleport.
                soldier.clearPatrolPoints();
                soldier.clearMoveCommandState();
            }
        }
        // Emptied after use so soldiers and ships are not kept in this thread's map until the next
        // packet.
        pending.clear();
    }
}
