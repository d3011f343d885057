package com.dalnonor.hywboats.mixin.client;

import com.dalnonor.hywboats.ShipHelper;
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
 * Seleção em bloco de tropas embarcadas (barco + tripulação = um objeto).
 *
 * Ao clicar uma nau: descobre a nau (direta ou via seat) e adiciona TODO
 * guerreiro da tripulação ao SelectionHandler: um clique leva a tropa inteira.
 * Se algum guerreiro foi adicionado, cancela a seleção pontual do barco.
 *
 * remap=false: método do HyW não ofuscado.
 */
@Mixin(value = MouseHandler.class, priority = 1500)
public abstract class MouseHandlerShipSelectMixin {

    /**
     * Runs at the head so the crew is added before the single selection happens; require and
     * expect at 0 let loading continue if the method is absent.
     */
    @Inject(method = "handleSingleSelection", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0, expect = 0)
    private void hywboats$selectShipCrew(CallbackInfo ci) {
        // Outside freecam the click is left to the normal handling.
        if (!Freecam.isEnabled()) return;

        HitResult hit = Freecam.getFreeCamera().camPickPrioritizePuppet(200, 0);
        // Misses and block hits fall through to the normal single selection.
        if (!(hit instanceof EntityHitResult entityHit)) return;

        Ship ship = ShipHelper.resolveShip(entityHit.m_82443_());
        if (ship == null) return;

        List<Entity> riders = ship.m_20197_();
        if (riders.isEmpty()) return;

        SelectionHandler handler = SelectionHandler.getInstance();
        boolean selectedAny = false;
        for (Entity rider : riders) {
            if (rider instanceof BaseCombatEntity combat) {
                handler.addEntityWithFormation(combat);
                selectedAny = true;
            }
        }
        // Cancel only when a warrior was added, so a ship with no combat riders keeps its normal
        // single selection.
        if (selectedAny) {
            ci.cancel();
        }
    }
}
