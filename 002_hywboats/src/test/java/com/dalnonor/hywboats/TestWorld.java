/*
 * Builds a flat map for each test instance and offers helpers over it: spawn places and adds an
 * entity, crew seats new soldiers on a ship, select replaces the player's selection and tick runs
 * server ticks. state and route read a ship's RTS tag through the ShipRtsState cast. The static
 * block constructs the mod once, when the class loads, and every TestWorld then relies on that
 * registration.
 */
package com.dalnonor.hywboats;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/** A world as the host builds it: water (x -30..20) beside a stone shore (x 21..30), z -20..110, at y 0. */
final class TestWorld {
    static {
        new HywBoats(); // as Forge constructs the mod: registers the navigation manager
    }

    final ServerLevel level = new ServerLevel();
    final MinecraftServer server = new MinecraftServer(level);
    final ServerPlayer player = new ServerPlayer(level);

    /**
     * Lays a single layer at y 0 over x −30..30 and z −20..110, with water up to x 20 and stone
     * from x 21.
     */
    TestWorld() {
        for (int x = -30; x <= 30; x++) {
            for (int z = -20; z <= 110; z++) {
                level.setBlock(new BlockPos(x, 0, z), x <= 20 ? BlockState.WATER : BlockState.STONE);
            }
        }
    }

    <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    List<BaseCombatEntity> crew(Ship ship, int count) {
        List<BaseCombatEntity> crew = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each soldier is spawned at the ship's m_20185_() and m_20189_() at y 0 and then
            // calls m_20329_(ship), one at a time, so crew.get(0) is seated first.
            BaseCombatEntity soldier = spawn(new BaseCombatEntity(level), ship.m_20185_(), 0, ship.m_20189_());
            soldier.m_20329_(ship);
            crew.add(soldier);
        }
        return crew;
    }

    /**
     * Clears before adding, so the given soldiers become the whole selection instead of being
     * added to it.
     */
    void select(List<BaseCombatEntity> soldiers) {
        SelectionSystem.getSelection(player).getEntities().clear();
        SelectionSystem.getSelection(player).getEntities().addAll(soldiers);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    static CompoundTag state(Ship ship) {
        return ((ShipRtsState) ship).hywboats$getRtsState();
    }

    /**
     * Returns the Route list as text, such as [{X=0, Y=0, Z=60}], which the tests compare as
     * strings.
     */
    static String route(Ship ship) {
        return state(ship).m_128437_("Route", 10).toString();
    }
}
