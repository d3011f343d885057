/*
 * Tests ship orders on the server with a cog at (−4, 0, 0) carrying two soldiers. Orders arrive
 * through MoveCommandPacket or ShipNavigationManager directly, and TestWorld's route and state
 * read the ship's RTS tag. An order writes the Route list and the Managed flag. Ticking the server
 * then steers the ship, sets its sail and speed and drops each waypoint once it is passed. At the
 * end it sets Idle together with the Heading to hold.
 */
package com.dalnonor.hywboats;

import static com.dalnonor.hywboats.TestWorld.route;
import static com.dalnonor.hywboats.TestWorld.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.smallships.world.entity.ship.Cog;
import com.talhanation.smallships.world.entity.ship.Galley;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;

/** Fleet move orders, sailing the route, and the Idle hold and RTS state. */
class ShipOrdersTest {
    private final TestWorld world = new TestWorld();
    private final Cog cog = world.spawn(new Cog(world.level), -4, 0, 0);
    private final List<BaseCombatEntity> crew = world.crew(cog, 2);

    /**
     * With a cog and a galley selected there are two slots, ±7.2 across the heading from (0, 60),
     * expected at x −7 and 7. The cog at x −4 takes −7 and the galley at x 6 takes 7.
     */
    @Test
    void moveOrderSendsEachCrewedShipToItsOwnFormationSlotAndCancelsThePacket() {
        Galley galley = world.spawn(new Galley(world.level), 6, 0, 0);
        List<BaseCombatEntity> selected = new ArrayList<>(crew);
        selected.addAll(world.crew(galley, 1));
        world.select(selected);
        MoveCommandPacket.handlePacket(world.player, new MoveCommandPacket(new BlockHitResult(new BlockPos(0, 0, 60), false), false));

        // spacing max(hull 8 x 1.8, 8) = 14.4 across the heading, each slot to the nearest ship
        assertEquals("[{X=-7, Y=0, Z=60}]", route(cog));
        assertEquals("[{X=7, Y=0, Z=60}]", route(galley));
        assertTrue(state(cog).m_128471_("Managed"));
        // A null move target on a crew soldier shows the packet's own handling did not run once
        // the ships took the order.
        assertNull(crew.get(0).getMoveCommandTarget()); // the packet's own move handling was cancelled
    }

    @Test
    void mixedSelectionOnAMissOrdersTheShipAndLetsThePacketMoveTheSoldiersAshore() {
        BaseCombatEntity ashore = world.spawn(new BaseCombatEntity(world.level), 22, 1, 0);
        world.select(List.of(crew.get(0), ashore));
        // The hit result is built with true, the miss the test name refers to. The cog still gets
        // its route, and the soldier ashore gets the packet's move target.
        MoveCommandPacket.handlePacket(world.player, new MoveCommandPacket(new BlockHitResult(new BlockPos(0, 0, 60), true), false));
        assertEquals("[{X=0, Y=0, Z=60}]", route(cog)); // a single ship goes straight to the target
        assertEquals(new BlockPos(0, 0, 60), ashore.getMoveCommandTarget());
    }

    @Test
    void soldiersThatAreGoneDoNotKeepThePacketFromBeingCancelled() {
        BaseCombatEntity gone = world.spawn(new BaseCombatEntity(world.level), 22, 1, 0);
        world.select(List.of(crew.get(0), gone));
        // The discarded soldier stays in the selection, yet the packet must still be cancelled and
        // the cog must still be ordered.
        gone.discard();
        MoveCommandPacket.handlePacket(world.player, new MoveCommandPacket(new BlockHitResult(new BlockPos(0, 0, 60), false), false));
        assertNull(crew.get(0).getMoveCommandTarget());
        assertEquals("[{X=0, Y=0, Z=60}]", route(cog));
    }

    @Test
    void fleetOfFourFormsARowOfThreeAcrossTheHeadingAndOneBehindEachMovedOntoWater() {
        List<Ship> fleet = new ArrayList<>();
        for (double x : new double[]{-15, -5, 5, 15}) {
            Cog ship = world.spawn(new Cog(world.level), x, 0, 0);
            world.crew(ship, 1);
            fleet.add(ship);
        }
        // For these cogs the spacing is 14.4, so the front row falls at x 14.4, 0 and −14.4, and
        // the second row falls 1.2 × 14.4 = 17.28 behind, at z 42.72. The expected slots show
        // these as 14, 0, −14 and 43.
        ShipNavigationManager.orderFleetMoveTo(fleet, new BlockPos(0, 0, 60), false);
        // slots in order: (14,60), (0,60), (-14,60) and a second row 1.2 x spacing behind, (0,43);
        // each slot takes the nearest ship still free
        assertEquals("[{X=-14, Y=0, Z=60}]", route(fleet.get(0)));
        assertEquals("[{X=0, Y=0, Z=43}]", route(fleet.get(1)));
        assertEquals("[{X=0, Y=0, Z=60}]", route(fleet.get(2)));
        assertEquals("[{X=14, Y=0, Z=60}]", route(fleet.get(3)));

        // One of the two slots lands at (27, 79), which is stone, so its ship is sent to (20, 0,
        // 79), the water at that z.
        ShipNavigationManager.orderFleetMoveTo(fleet.subList(2, 4), new BlockPos(20, 0, 80), false);
        assertEquals("[{X=13, Y=0, Z=81}]", route(fleet.get(2)));
        assertEquals("[{X=20, Y=0, Z=79}]", route(fleet.get(3))); // its slot (27,79) is on the shore
    }

    @Test
    void queuedOrderAppendsAWaypointAndAPlainOrderReplacesTheRoute() {
        // With an empty route, a queued order starts the route. The next queued order appends to
        // it, and a plain order replaces both.
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 30), true); // nothing to append to
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 60), true);
        assertEquals("[{X=0, Y=0, Z=30}, {X=0, Y=0, Z=60}]", route(cog));
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(5, 0, 5));
        assertEquals("[{X=5, Y=0, Z=5}]", route(cog));
    }

    @Test
    void disabledOrPlayerDrivenShipGetsNoOrder() {
        List<Consumer<Ship>> disablers = List.of(s -> s.setSinking(true), s -> s.setSunken(true),
                s -> s.setInDockyardWork(true), s -> s.setLocked(true), s -> s.setShipLeashed(true),
                s -> new Player(world.level).m_20329_(s));
        for (Consumer<Ship> disable : disablers) {
            // A fresh crewed cog for each case keeps every disabler apart. None of them may end
            // with a route or the Managed flag.
            Cog ship = world.spawn(new Cog(world.level), 0, 0, 40);
            world.crew(ship, 1);
            disable.accept(ship);
            ShipNavigationManager.orderMoveTo(ship, new BlockPos(0, 0, 80));
            assertFalse(ShipNavigationManager.hasOrder(ship));
            assertFalse(state(ship).m_128471_("Managed"));
        }
    }

    @Test
    void shipSailsItsRouteSeatsAHelmsmanAndRestsIdleOnItsHeadingAtTheEnd() {
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, 40));
        assertTrue(cog.hasHelmsman());
        // Ticks for at most 400 ticks and stops once hasOrder turns false. The cog must then be
        // Idle, with its Heading equal to m_146908_(), within 3.5 of the target block's centre
        // (−3.5, 40.5), and with speed 0 and sail state 0.
        for (int i = 0; i < 400 && ShipNavigationManager.hasOrder(cog); i++) world.tick(1);
        CompoundTag state = state(cog);
        assertTrue(state.m_128471_("Idle"), state.toString());
        assertEquals(cog.m_146908_(), state.m_128457_("Heading"));
        assertTrue(Math.hypot(cog.m_20185_() + 3.5, cog.m_20189_() - 40.5) <= 3.5);
        assertEquals(0.0F, cog.getSpeed());
        assertEquals(0, cog.getSailState());
    }

    @Test
    void steeringTurnsByThreeTenthsOfTheErrorCappedAndNotWithinTwoDegrees() {
        // An error of −14.5 gives 0.3 × −14.5 = −4.35, which is past the cap, so the rot speed is
        // clamped to −4.
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(6, 0, 40)); // error -14.5: 0.3 x error is past the cap
        world.tick(1);
        assertEquals(-4.0F, cog.getRotSpeed()); // toMaxRotSpeed(40)

        cog.m_146922_(0.0F);
        // An error of about 1.4 lies inside the 2-degree band, so no turn is asked for.
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-2, 0, 60)); // error about 1.4
        world.tick(1);
        assertEquals(0.0F, cog.getRotSpeed());

        cog.m_146922_(0.0F);
        cog.setPos(-4, 0, 0);
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-10, 0, 60));
        world.tick(1);
        // The error is recomputed from the position after the tick: atan2(−Δx, Δz) in degrees,
        // taken to the centre (−9.5, 60.5), minus m_146908_(). That comes to about 5, under the
        // cap, so the rot speed must be 0.3 times it, within 0.05.
        float error = (float) Math.toDegrees(Math.atan2(-(-9.5 - cog.m_20185_()), 60.5 - cog.m_20189_())) - cog.m_146908_();
        assertEquals(0.3F * error, cog.getRotSpeed(), 0.05F);
    }

    @Test
    void sailIsSetByTheTurnAndTheDistanceToTheEnd() {
        // Each plain order replaces the route, so each tick judges a single fresh target. Sail
        // state 1 comes from the turn, 2 from being near the final point, and 4 from being near a
        // waypoint while the end is 50 farther on.
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, -30)); // behind: a turn over 80 degrees
        world.tick(1);
        assertEquals(1, cog.getSailState());
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-5, 0, 10)); // ahead, within 12 of the end
        world.tick(1);
        assertEquals(2, cog.getSailState());
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-5, 0, 10), false);
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-5, 0, 60), true); // within 12 of a waypoint only
        world.tick(1);
        assertEquals(4, cog.getSailState());
    }

    @Test
    void rowingShipSpeedsUpToItsMaxSpeedAndTo35PercentInASharpTurn() {
        Galley galley = world.spawn(new Galley(world.level), 6, 0, 0);
        world.crew(galley, 1);
        // A target 20 behind the galley forces a sharp turn, so after 10 ticks its speed sits at
        // 35 percent of 0.3, which is 0.105.
        ShipNavigationManager.orderMoveTo(galley, new BlockPos(6, 0, -20));
        world.tick(10);
        assertEquals(0.3F * 0.35F, galley.getSpeed(), 1.0E-6);
        // A target straight ahead along z with yaw reset to 0 ends the turn, and 30 ticks are
        // enough to reach the full 0.3.
        ShipNavigationManager.orderMoveTo(galley, new BlockPos((int) galley.m_20185_(), 0, 100));
        galley.m_146922_(0.0F);
        world.tick(30);
        assertEquals(0.3F, galley.getSpeed(), 1.0E-6);
    }

    @Test
    void waypointsPassWithinSixTheLastWithinThreeAndAHalf() {
        cog.setPos(0, 0, 0);
        // From the origin the first centre, (0.5, 5.5), is about 5.52 away, inside 6. The last,
        // (0.5, −4.5), is about 4.52 away, outside 3.5. So after two ticks only the last waypoint
        // remains.
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 5)); // 5.5 away: passed
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, -5), true); // 4.5 away: not yet
        world.tick(2);
        assertEquals("[{X=0, Y=0, Z=-5}]", route(cog));
        cog.setPos(0.5, 0, -1.5); // 3.5 away
        world.tick(1);
        assertTrue(state(cog).m_128471_("Idle"));
    }

    @Test
    void waypointWithoutProgressFor200TicksIsSkipped() {
        // A max speed of 0 keeps the cog from closing in. Its first waypoint survives 201 ticks
        // and is dropped on the 202nd.
        cog.maxSpeed = 0.0F;
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, 30));
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, 60), true);
        world.tick(201);
        assertEquals("[{X=-4, Y=0, Z=30}, {X=-4, Y=0, Z=60}]", route(cog));
        world.tick(1);
        assertEquals("[{X=-4, Y=0, Z=60}]", route(cog));
    }

    @Test
    void playerAtTheHelmDisabledShipOrLostCrewDropsTheRoute() {
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, 60));
        crew.get(0).m_8127_(); // the soldier at the helm leaves it to a player
        new Player(world.level).m_20329_(cog);
        // One tick with a player at the helm drops the order and empties the stored Route.
        world.tick(1);
        assertFalse(ShipNavigationManager.hasOrder(cog));
        assertTrue(state(cog).m_128437_("Route", 10).isEmpty());

        Galley galley = world.spawn(new Galley(world.level), 6, 0, 0);
        List<BaseCombatEntity> galleyCrew = world.crew(galley, 1);
        ShipNavigationManager.orderMoveTo(galley, new BlockPos(6, 0, 60));
        world.tick(5);
        // The galley's only soldier leaves after five ticks under way. The next tick drops its
        // order, brings the speed to 0 and clears Managed.
        galleyCrew.get(0).m_8127_();
        world.tick(1);
        assertFalse(ShipNavigationManager.hasOrder(galley));
        assertEquals(0.0F, galley.getSpeed()); // stopped, and without crew not Idle
        assertFalse(state(galley).m_128471_("Managed"));
    }

    @Test
    void idleShipHoldsItsHeading() {
        // stopShip at yaw 20 stores 20 as the heading. Pushed to yaw 50 with a rot speed of 5, the
        // cog is back at exactly 20 after three ticks, with no rot speed left.
        cog.m_146922_(20.0F);
        ShipNavigationManager.stopShip(cog);
        assertTrue(state(cog).m_128471_("Idle"));

        cog.setRotSpeed(5.0F);
        cog.m_146922_(50.0F);
        world.tick(3);
        assertEquals(20.0F, cog.m_146908_());
        assertEquals(0.0F, cog.getRotSpeed());
    }

    @Test
    void idleIsClearedWhenAPlayerDrivesTheShipIsDisabledOrLosesItsCrew() {
        List<Consumer<Ship>> clearers = List.of(s -> new Player(world.level).m_20329_(s), s -> s.setSinking(true),
                s -> s.setSunken(true), s -> s.setLocked(true), s -> s.setShipLeashed(true), s -> s.setInDockyardWork(true),
                s -> s.m_20197_().forEach(p -> p.m_8127_()));
        // Each clearer gets a fresh cog that is already Idle, then a single m_8119_() call, after
        // which Idle must be false.
        for (Consumer<Ship> clear : clearers) {
            Cog ship = world.spawn(new Cog(world.level), 0, 0, 40);
            world.crew(ship, 1);
            ShipNavigationManager.stopShip(ship);
            assertTrue(state(ship).m_128471_("Idle"));
            clear.accept(ship);
            ship.m_8119_();
            assertFalse(state(ship).m_128471_("Idle"));
        }
    }

    @Test
    void managedShipKeepsItsOldYawWithinHalfATurn() {
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(-4, 0, 60));
        // A rot speed of 350 takes the yaw from 0 to 350 in one m_8119_() call. f_19859_ then
        // reads 360, 10 from the new yaw, where 0 would be 350 away.
        cog.setRotSpeed(350.0F);
        cog.m_8119_();
        assertEquals(350.0F, cog.m_146908_());
        assertEquals(360.0F, cog.f_19859_); // not 0: the long way round
    }
}
