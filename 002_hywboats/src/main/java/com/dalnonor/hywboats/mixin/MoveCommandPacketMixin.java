package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;
import ydmsama.hundred_years_war.main.utils.BlockTargetingHelper;

/**
 * Move orders on a block (or a miss) send every ship carrying a selected
 * soldier to the resolved target.
 *
 * <p>Rules:
 * <ul>
 *   <li>Each ship carrying at least one selected soldier is ordered to the
 *       target as part of one fleet order.</li>
 *   <li>The packet's own handling is cancelled only when every selected
 *       soldier is riding a ship; in mixed selections it still runs.</li>
 * </ul>
 */
@Mixin(value = MoveCommandPacket.class, remap = false)
public abstract class MoveCommandPacketMixin {

    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hywboats$routeShipMove(ServerPlayer player,
                                               MoveCommandPacket packet,
                                               CallbackInfo ci) {
        // A missing field or a non-HitResult value gives null, which fails the next check. The
        // packet then runs untouched.
        HitResult hitResult = readHitResult(packet);
        if (!(hitResult instanceof BlockHitResult blockHit)) return;
        // Both BLOCK and MISS route ships. Any other type leaves the packet to its own handling.
        if (hitResult.m_6662_() != HitResult.Type.BLOCK
                && hitResult.m_6662_() != HitResult.Type.MISS) return;

        SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
        if (selection == null) return;
        selection.refreshEntities();
        List<BaseCombatEntity> entities = new ArrayList<>(selection.getEntities());
        if (entities.isEmpty()) return;

        // The LinkedHashSet keeps one entry per ship even when several soldiers ride it, in the
        // order the selection first reached each ship.
        final Set<Ship> ships = new LinkedHashSet<>();
        int onBoard = 0;
        for (BaseCombatEntity entity : entities) {
            Ship ship = ShipHelper.getShipOf(entity);
            if (ship != null) {
                ships.add(ship);
                // This counts soldiers, not ships. Three soldiers on one ship give one ship and
                // onBoard 3. With 5 selected, 3 < 5, so the packet is not cancelled.
                onBoard++;
            }
        }
        // If no selected soldier is aboard, no fleet order is sent and the packet runs normally.
        if (ships.isEmpty()) return;

        BlockPos target = BlockTargetingHelper.resolveCommandTargetPos(player.m_284548_(), blockHit);
        // If the field cannot be read, queueMode defaults to false.
        boolean queueMode = readQueueMode(packet);
        ShipNavigationManager.orderFleetMoveTo(new ArrayList<>(ships), target, queueMode);

        // All selected soldiers are aboard: skip the packet's own move handling.
        // Mixed selection: let it run so soldiers ashore get their move order.
        if (onBoard == entities.size()) {
            ci.cancel();
        }
    }

    private static boolean readQueueMode(MoveCommandPacket packet) {
        try {
            Field f = MoveCommandPacket.class.getDeclaredField("queueMode");
            f.setAccessible(true);
            return f.getBoolean(packet);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static HitResult readHitResult(MoveCommandPacket packet) {
        try {
            Field f = MoveCommandPacket.class.getDeclaredField("hitResult");
            f.setAccessible(true);
            Object value = f.get(packet);
            return value instanceof HitResult hit ? hit : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
