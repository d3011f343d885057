package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;

import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the 2-arg {@code setPaddleState} call in
 * {@link net.minecraft.world.entity.vehicle.Boat#tick()}. On the server,
 * {@link Paddleable} ships keep both paddles animating whenever
 * {@link ShipNavigationManager#shouldAnimatePaddles} says so; every other boat
 * gets the original values.
 */
@Mixin(Boat.class)
public abstract class BoatPaddleAnimationMixin {

    @Redirect(
        method = "tick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/vehicle/Boat;setPaddleState(ZZ)V")
    )
    private void hywboats$keepPaddlingWhileSailing(Boat boat, boolean left, boolean right) {
        if (boat instanceof Ship ship && ship instanceof Paddleable
                && !boat.m_9236_().m_5776_()
                && ShipNavigationManager.shouldAnimatePaddles(ship)) {
            boat.m_38339_(true, true);
            return;
        }
        // Boats that do not match get the values tick computed, so their behaviour stays as in the
        // original.
        boat.m_38339_(left, right);
    }
}
