package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the paddles of paddleable ships animated while the navigation manager
 * says they should be, even without a player driver.
 */
@Mixin(Boat.class)
public abstract class BoatPaddleAnimationMixin {
    @Shadow @Final private static EntityDataAccessor<Boolean> f_38286_;  // paddle left
    @Shadow @Final private static EntityDataAccessor<Boolean> f_38287_;  // paddle right

    /**
     * When vanilla reports a resting paddle, fall back to the synced paddle
     * flag for paddleable ships that should animate.
     */
    @Inject(method = "getPaddleState", at = @At("RETURN"), cancellable = true)
    private void hywboats$npcPaddleState(int side, CallbackInfoReturnable<Boolean> cir) {
        Boat self = (Boat) (Object) this;
        // A paddle that is already reported active stays as it is; only resting results are
        // replaced.
        if (cir.getReturnValue()) return;
        if (!(self instanceof Ship ship) || !(ship instanceof Paddleable)) return;
        if (ShipNavigationManager.shouldAnimatePaddles(ship)) {
            // Side 0 reads the left paddle flag, and any other side reads the right one.
            cir.setReturnValue(self.m_20088_()
                    .m_135370_(side == 0 ? f_38286_ : f_38287_));
        }
    }

    /**
     * On the server, sets both paddles for paddleable ships that should
     * animate; otherwise passes the vanilla values through.
     */
    @Redirect(method = "tick",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/vehicle/Boat;setPaddleState(ZZ)V"))
    private void hywboats$keepPaddlingWhileSailing(Boat instance, boolean left, boolean right) {
        // Only the server forces the paddles on. Clients pass the values through and see the
        // result through the synced flags read above.
        if (instance instanceof Ship ship
                && ship instanceof Paddleable
                && !instance.m_9236_().m_5776_()
                && ShipNavigationManager.shouldAnimatePaddles(ship)) {
            // Both paddles are set regardless of the values the original code passed.
            instance.m_38339_(true, true);
            return;
        }
        // All other boats, and the client side, keep the original values.
        instance.m_38339_(left, right);
    }
}
