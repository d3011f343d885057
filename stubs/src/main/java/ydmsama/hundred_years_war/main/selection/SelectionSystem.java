// Stand-in for Hundred Years War's SelectionSystem: each player's selected soldiers, on the server.
package ydmsama.hundred_years_war.main.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

public final class SelectionSystem {
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();

    private SelectionSystem() {
    }

    public static Selection getSelection(ServerPlayer player) {
        return SELECTIONS.computeIfAbsent(player.m_20148_(), id -> new Selection());
    }

    public static final class Selection {
        private final List<BaseCombatEntity> entities = new ArrayList<>();

        public List<BaseCombatEntity> getEntities() { return entities; }

        /** Drops the soldiers that are gone. */
        public void refreshEntities() { entities.removeIf(Entity::m_213877_); }
    }
}
