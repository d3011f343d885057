/*
 * Adds a synced CompoundTag to every ship for RTS state, read here through the keys "Managed",
 * "Idle" and "Heading", and uses it to hold idle ships still. holdIdle runs before and after each
 * tick and after the rest pose. It clears the state on the server when the ship can no longer
 * idle. Otherwise it zeroes turning, clears movement inputs on the server and pins the yaw to
 * "Heading".
 */
package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipRtsState;
import com.talhanation.smallships.mixin.controlling.BoatAccessor;
import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Ship.class)
public abstract class ShipRtsStateMixin implements ShipRtsState {
    /**
     * Registered against Ship with the compound-tag serializer, so server changes reach clients.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> HYWBOATS$RTS =
            SynchedEntityData.m_135353_(Ship.class, EntityDataSerializers.f_135042_);

    /**
     * An empty default makes every flag read false, so a new ship is neither managed nor idle.
     */
    @Inject(method = "m_8097_()V", at = @At("TAIL"), remap = false)
    private void hywboats$defineState(CallbackInfo ci) {
        ((Ship) (Object) this).m_20088_().m_135372_(HYWBOATS$RTS, new CompoundTag());
    }

    @Override
    public CompoundTag hywboats$getRtsState() {
        // This returns the stored tag itself; the setter stores a copy, so later edits to the
        // caller's tag don't change the synced value.
        return ((Ship) (Object) this).m_20088_().m_135370_(HYWBOATS$RTS);
    }

    @Override
    public void hywboats$setRtsState(CompoundTag state) {
        ((Ship) (Object) this).m_20088_().m_135381_(HYWBOATS$RTS, state.m_6426_());
    }

    /**
     * Running before and after the tick overrides any turning or input applied during it.
     */
    @Inject(method = "m_8119_()V", at = @At("HEAD"), remap = false)
    private void hywboats$beforeTick(CallbackInfo ci) { hywboats$holdIdle(); }

    @Inject(method = "m_8119_()V", at = @At("TAIL"), remap = false)
    private void hywboats$afterTick(CallbackInfo ci) {
        hywboats$holdIdle();
        Ship ship = (Ship) (Object) this;
        CompoundTag state = hywboats$getRtsState();
        // For example, yaw 10 with a previous yaw of 350: wrap(10 - 350) = 20, so the previous yaw
        // becomes -10.
        if (state.m_128471_("Managed") && ship.getDriverAnySide() == null) {
            // Keep the previous yaw within 180 degrees of the current one so the
            // interpolated heading never spins the long way around.
            ship.f_19859_ = ship.m_146908_() - Mth.m_14177_(ship.m_146908_() - ship.f_19859_);
        }
    }

    /**
     * Reapplies the idle hold after the rest pose has been set.
     */
    @Inject(method = "holdRestPose()V", at = @At("TAIL"), remap = false)
    private void hywboats$afterRestPose(CallbackInfo ci) { hywboats$holdIdle(); }

    @Unique
    private void hywboats$holdIdle() {
        Ship ship = (Ship) (Object) this;
        CompoundTag state = hywboats$getRtsState();
        // Without the Idle flag, the ship ticks normally.
        if (!state.m_128471_("Idle")) return;
        // A driver, sinking, dockyard work, a lock, a leash or an empty crew ends the idle hold.
        if (ship.getDriverAnySide() != null || ship.isSinking() || ship.isSunken()
                || ship.isInDockyardWork() || ship.isLocked() || ship.isShipLeashed()
                || ShipHelper.getCrew(ship).isEmpty()) {
            // Only the server clears the state; clients receive the change through sync.
            if (!ship.m_9236_().m_5776_()) hywboats$setRtsState(new CompoundTag());
            return;
        }
        // Rotation is zeroed on both sides, so the client does not turn the ship locally.
        ship.setRotSpeed(0);
        ((BoatAccessor) ship).setDeltaRotation(0);
        // Movement inputs are only cleared on the server.
        if (!ship.m_9236_().m_5776_()) {
            ship.setForward(false);
            ship.setBackward(false);
            ship.setLeft(false);
            ship.setRight(false);
        }
        // Setting both yaw and previous yaw to "Heading" (0 if absent) leaves nothing to
        // interpolate, so the ship holds still.
        float yaw = state.m_128457_("Heading");
        ship.m_146922_(yaw);
        ship.f_19859_ = yaw;
    }
}
