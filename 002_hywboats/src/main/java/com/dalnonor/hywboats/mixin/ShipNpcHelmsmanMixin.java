package com.dalnonor.hywboats.mixin;

import com.dalnonor.hywboats.ShipNavigationManager;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Allows a Hundred Years War soldier to drive a ship that is not in dockyard
 * work, sinking or sunken.
 */
@Mixin(value = Ship.class, remap = false)
public abstract class ShipNpcHelmsmanMixin {

    /**
     * Cancels at HEAD, so for soldiers the original check is skipped entirely.
     */
    @Inject(method = "canDrive", at = @At("HEAD"), cancellable = true, remap = false)
    private void hywboats$allowSoldierHelmsman(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        Ship ship = (Ship) (Object) this;
        if (!(entity instanceof BaseCombatEntity)) return;
        // On such ships, soldiers are not refused outright; they fall through to the original
        // check.
        if (ship.isInDockyardWork() || ship.isSinking() || ship.isSunken()) return;
        cir.setReturnValue(true);
    }

    /**
     * Paddleable ships report an active paddle whenever the navigation
     * manager says their paddles should animate.
     */
    @Inject(method = "m_38313_(I)Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void hywboats$npcShipPaddleState(int side, CallbackInfoReturnable<Boolean> cir) {
        Ship ship = (Ship) (Object) this;
        if (!(ship instanceof Paddleable)) return;
        if (ShipNavigationManager.shouldAnimatePaddles(ship)) {
            cir.setReturnValue(true);
        }
    }

}
