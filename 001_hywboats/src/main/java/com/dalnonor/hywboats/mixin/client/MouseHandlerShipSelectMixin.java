package com.dalnonor.hywboats.mixin.client;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.util.List;

import net.minecraft.client.MouseHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.client.freecam.Freecam;
import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Optional injection at the head of {@code handleSingleSelection} on
 * {@link MouseHandler} (priority 1500). While the free camera is enabled and
 * its prioritized pick lands on a {@link Ship}, every {@link BaseCombatEntity}
 * riding it is added to the {@link SelectionHandler} with formation, and the
 * rest of the single selection is cancelled if any was added.
 */
@Mixin(value = MouseHandler.class, priority = 1500)
public abstract class MouseHandlerShipSelectMixin {

    /**
     * With require = 0 and expect = 0, loading continues when handleSingleSelection is not found.
     * The injection then never runs.
     */
    @Inject(method = "handleSingleSelection", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0, expect = 0)
    private void hywboats$selectShipCrew(CallbackInfo ci) {
        if (!Freecam.isEnabled()) return;
        HitResult result = Freecam.getFreeCamera().camPickPrioritizePuppet(200.0, 0.0F);
        if (!(result instanceof EntityHitResult entityHit)) return;
        Entity hit = entityHit.m_82443_();
        if (!(hit instanceof Ship ship)) return;

        List<Entity> passengers = ship.m_20197_();
        // A ship with no passengers falls through to the normal single selection.
        if (passengers.isEmpty()) return;

        SelectionHandler handler = SelectionHandler.getInstance();
        boolean selectedAny = false;
        for (Entity passenger : passengers) {
            if (passenger instanceof BaseCombatEntity combat) {
                handler.addEntityWithFormation(combat);
                selectedAny = true;
            }
        }
        // Cancels only if at least one combat entity was added. A ship carrying only other
        // passengers is still selected the normal way.
        if (selectedAny) {
            ci.cancel();
        }
    }
}
