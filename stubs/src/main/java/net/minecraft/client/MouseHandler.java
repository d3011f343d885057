// Stand-in for Minecraft 1.20.1's MouseHandler, with the single selection that Hundred Years War adds: a
// click with the free camera selects the picked soldier alone.
package net.minecraft.client;

import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import ydmsama.hundred_years_war.client.freecam.Freecam;
import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

public class MouseHandler {

    public void handleSingleSelection() {
        HitResult hit = Freecam.getFreeCamera().camPickPrioritizePuppet(200, 0);
        SelectionHandler handler = SelectionHandler.getInstance();
        handler.getSelectedEntities().clear();
        if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof BaseCombatEntity soldier) {
            handler.addEntityWithFormation(soldier);
        }
    }
}
