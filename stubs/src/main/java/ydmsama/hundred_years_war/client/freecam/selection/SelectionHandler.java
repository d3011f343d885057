// Stand-in for Hundred Years War's client SelectionHandler: the soldiers selected on the client.
package ydmsama.hundred_years_war.client.freecam.selection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

public final class SelectionHandler {
    private static final SelectionHandler INSTANCE = new SelectionHandler();
    private final List<Entity> selected = new ArrayList<>();

    public static SelectionHandler getInstance() { return INSTANCE; }

    public List<Entity> getSelectedEntities() { return selected; }

    /** Adds the soldier to the selection (HYW also gives it a formation slot). */
    public void addEntityWithFormation(BaseCombatEntity entity) {
        if (!selected.contains(entity)) selected.add(entity);
    }
}
