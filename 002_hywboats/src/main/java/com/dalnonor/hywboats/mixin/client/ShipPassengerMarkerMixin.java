/*
 * Hides the selection base box drawn around each crew member whose ship is selected in the RTS
 * view, so a boarded crew shows only the ship's marker. It hooks the start of
 * EntityRenderDispatcher's base-box rendering and cancels the call before anything is drawn.
 */
package com.dalnonor.hywboats.mixin.client;

import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.client.ShipRtsRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Com o barco selecionado no RTS, cancela o círculo base em volta de cada
 * tripulante: tropa embarcada vira um objeto só (barco + tropa).
 */
@Mixin(value = EntityRenderDispatcher.class, priority = 1500)
public abstract class ShipPassengerMarkerMixin {
    /**
     * With require = 0, the mixin still loads if this method is absent; remap = false matches the
     * name exactly as written.
     */
    @Inject(method = "renderSelectedEntityBaseBox", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void hywboats$oneMarkerPerShip(Entity entity, PoseStack poseStack,
                                           MultiBufferSource bufferSource, double camX, double camY, double camZ,
                                           CallbackInfo ci) {
        Ship ship = ShipHelper.getShipOf(entity);
        // If the entity has no ship or its ship is unselected, the box renders normally.
        if (ship != null && ShipRtsRenderer.isSelected(ship)) ci.cancel();
    }
}
