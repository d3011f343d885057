/*
 * Checks ShipHelper's searches on the TestWorld map, where water runs up to x 20 and stone starts
 * at x 21, all at y 0: findShore, findNavigableSpot and distanceToHull.
 */
package com.dalnonor.hywboats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talhanation.smallships.world.entity.ship.Galley;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/** The shore, water and hull rules that landing, fleet slots and embarking rest on. */
class ShipHelperTest {
    private final TestWorld world = new TestWorld();

    @Test
    void shoreIsSearchedInRingsFromRadiusTwoUpToTheLimit() {
        // From (20, 0, 60) the stone at x 21 is only one away, but the search starts at radius 2
        // and so yields x 22. From x 0 the shore is 21 away: a limit of 21 finds it and 20 does
        // not.
        assertEquals(new BlockPos(22, 1, 60), ShipHelper.findShore(world.level, new BlockPos(20, 0, 60), 24));
        assertEquals(new BlockPos(21, 1, 60), ShipHelper.findShore(world.level, new BlockPos(0, 0, 60), 21));
        assertNull(ShipHelper.findShore(world.level, new BlockPos(0, 0, 60), 20));
    }

    @Test
    void standableMeansSolidGroundWithRoomForFeetAndHeadFromThreeUpToThreeDown() {
        world.level.setBlock(new BlockPos(22, 2, 60), BlockState.STONE); // no room for the head at y 1
        // With stone at (22, 2, 60) there is no head room at (22, 1, 60), so another radius-2
        // block is taken. From y −2 the search still reaches y 1, three up; from y −3 it cannot.
        assertEquals(new BlockPos(21, 1, 58), ShipHelper.findShore(world.level, new BlockPos(20, 0, 60), 24));
        assertEquals(new BlockPos(22, 1, 50), ShipHelper.findShore(world.level, new BlockPos(20, -2, 50), 24));
        assertNull(ShipHelper.findShore(world.level, new BlockPos(20, -3, 50), 24));
    }

    @Test
    void navigableSpotIsWaterWithOpenAirAboveNearestTheDesiredBlock() {
        assertEquals(new BlockPos(5, 0, 60), ShipHelper.findNavigableSpot(world.level, new BlockPos(5, 0, 60), 8));
        // Stone at (23, 0, 60) yields (20, 0, 60), the nearest water, three away. From x 28 the
        // nearest water is 8 away, beyond the radius of 7, so the result is null.
        assertEquals(new BlockPos(20, 0, 60), ShipHelper.findNavigableSpot(world.level, new BlockPos(23, 0, 60), 8));
        world.level.setBlock(new BlockPos(5, 1, 60), BlockState.STONE); // covered water
        assertEquals(new BlockPos(4, 0, 60), ShipHelper.findNavigableSpot(world.level, new BlockPos(5, 0, 60), 8));
        assertNull(ShipHelper.findNavigableSpot(world.level, new BlockPos(28, 0, 60), 7));
    }

    @Test
    void hullDistanceCountsTheTurnedHullPartsBesideTheShipsBox() {
        Galley galley = world.spawn(new Galley(world.level), 12, 0, 60);
        galley.m_146922_(90.0F); // bow towards -X: its bow part spans x 8.5..10.5
        BaseCombatEntity soldier = world.spawn(new BaseCombatEntity(world.level), 6.5, 1, 60);
        assertEquals(2.0D, ShipHelper.distanceToHull(soldier, galley), 1.0E-9);
    }
}
