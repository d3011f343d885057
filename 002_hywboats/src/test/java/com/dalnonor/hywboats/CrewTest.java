/*
 * Checks how soldiers get on and off ships on the server, using a galley at (12, 0, 60) beside the
 * stone shore with three soldiers aboard. follow places a new soldier, makes it the player's whole
 * selection and hands a FollowTargetPacket to its handler as the player would. The tests then tick
 * the server and check boarding reach, the embark time limit and landing on the shore. The last
 * tests check which ships a soldier may steer and when the galley's paddles turn.
 */
package com.dalnonor.hywboats;

import static com.dalnonor.hywboats.TestWorld.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.smallships.world.entity.ship.Cog;
import com.talhanation.smallships.world.entity.ship.Galley;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.DismountSelectedPacket;
import ydmsama.hundred_years_war.main.network.packets.FollowTargetPacket;

/** Embarking, landing on shore, a soldier at the helm, and paddles. */
class CrewTest {
    private final TestWorld world = new TestWorld();
    private final Galley galley = world.spawn(new Galley(world.level), 12, 0, 60);
    private final List<BaseCombatEntity> crew = world.crew(galley, 3);

    /**
     * The packet is built from target.m_20148_() and handled with a context holding world.player,
     * whose selection is just the new soldier, so the follow order reaches that soldier alone.
     */
    private BaseCombatEntity follow(Entity target, double x, double y, double z) {
        BaseCombatEntity soldier = world.spawn(new BaseCombatEntity(world.level), x, y, z);
        world.select(List.of(soldier));
        FollowTargetPacket.handle(new FollowTargetPacket(target.m_20148_()), () -> new NetworkEvent.Context(world.player));
        return soldier;
    }

    @Test
    void soldierOrderedToFollowAShipWalksToItsHullAndBoards() {
        Cog cog = world.spawn(new Cog(world.level), 10, 0, 0);
        BaseCombatEntity soldier = follow(cog, 24.5, 1, 0);
        assertSame(cog, soldier.getFollowVehicleTarget());
        // A patrol point and a move target are set before boarding, so the asserts that follow
        // show that boarding wipes both.
        soldier.getPatrolPoints().add(new BlockPos(25, 1, 0));
        soldier.setMoveCommandTarget(new BlockPos(25, 1, 0));
        // Ticks until soldier.m_20159_() turns true, for at most 200 ticks, so a soldier that
        // never boards fails the asserts below instead of looping forever.
        for (int i = 0; i < 200 && !soldier.m_20159_(); i++) world.tick(1);
        assertSame(cog, soldier.m_20202_());
        assertNull(soldier.getFollowVehicleTarget());
        assertTrue(soldier.getPatrolPoints().isEmpty());
        assertNull(soldier.getMoveCommandTarget());
        assertTrue(cog.hasHelmsman());
    }

    @Test
    void followingAHullPartFollowsItsShipAndBoardsWithinReachOfThatPart() {
        Entity stern = null;
        // Picks, among the client level's m_104735_ entities, a part that resolves to the galley
        // and whose definition has z below 0; if several match, the last one seen is kept.
        for (Entity entity : new ClientLevel(world.level).m_104735_()) {
            if (entity instanceof ShipPartEntity part && ShipPartEntity.resolve(part) == galley
                    && part.definition().z() < 0) stern = part;
        }
        // 2.4 beyond the stern part's end, 4.9 beyond the ship's own box
        BaseCombatEntity soldier = follow(stern, 12.5, 1, 60 - 3.5 - 2.4);
        assertSame(galley, soldier.getFollowVehicleTarget());
        soldier.setFollowVehicleTarget(null); // stand still: the part's reach alone lets it board
        // The soldier stands at z 60 − 3.5 − 2.4 = 54.1, 4.9 from the ship's box. Boarding on this
        // single tick can therefore only come from the reach measured to the stern part, 2.4 away.
        world.tick(1);
        assertSame(galley, soldier.m_20202_());
    }

    @Test
    void soldierMoreThanFourBlocksAboveTheShipDoesNotBoard() {
        // At y 4.5 the soldier is 4.5 above the galley and stays off. Moved to 3.5, within the
        // limit, it boards on the next tick.
        BaseCombatEntity soldier = follow(galley, 12, 4.5, 60);
        soldier.setFollowVehicleTarget(null);
        world.tick(1);
        assertFalse(soldier.m_20159_());
        soldier.setPos(12, 3.5, 60);
        world.tick(1);
        assertTrue(soldier.m_20159_());
    }

    @Test
    void embarkTaskEndsAfter1200Ticks() {
        // After the follow order the soldier is moved to x 40 for 1200 ticks. Set down on the
        // galley's own spot afterwards, it still stays off because its embark task has ended.
        BaseCombatEntity soldier = follow(galley, 22, 1, 60);
        soldier.setFollowVehicleTarget(null);
        soldier.setPos(40, 1, 60);
        world.tick(1200);
        soldier.setPos(12, 1, 60);
        world.tick(1);
        assertFalse(soldier.m_20159_());
    }

    @Test
    void dismountedSoldiersAreSetDownOnTheNearestShoreAndTheirShipStops() {
        // Ten ticks under an order get the galley moving, so the landing must stop a ship that is
        // under way and has a live route.
        ShipNavigationManager.orderMoveTo(galley, new BlockPos(12, 0, 100));
        world.tick(10);
        crew.get(1).getPatrolPoints().add(new BlockPos(0, 0, 0));
        // Only crew 1 and 2 are selected, so crew 0, the first seated and the one at the helm,
        // stays aboard and keeps the galley crewed.
        world.select(crew.subList(1, 3));
        DismountSelectedPacket.handlePacket(world.player, new DismountSelectedPacket());

        // The expected landing block is x 21, the first stone column, one above the stone at y 1,
        // at the galley's z rounded down. Each soldier stands at its centre, which is x 21.5 and z
        // + 0.5.
        BlockPos shore = new BlockPos(21, 1, (int) Math.floor(galley.m_20189_()));
        for (BaseCombatEntity soldier : crew.subList(1, 3)) {
            assertFalse(soldier.m_20159_());
            assertEquals(new Vec3(21.5, 1, shore.m_123343_() + 0.5).toString(), soldier.m_20182_().toString());
            assertTrue(soldier.getPatrolPoints().isEmpty());
        }
        assertFalse(ShipNavigationManager.hasOrder(galley));
        assertEquals(0.0F, galley.getSpeed());
        assertTrue(state(galley).m_128471_("Idle")); // its helmsman is still aboard
    }

    @Test
    void soldierMayTakeTheHelmOfAnOperableShipOnly() {
        BaseCombatEntity soldier = crew.get(0);
        assertTrue(galley.canDrive(soldier));
        assertTrue(galley.canDrive(new Player(world.level))); // Small Ships' own answer
        // Each disabler acts on its own fresh cog, so every case is judged alone. The soldier
        // asked about belongs to the galley's crew.
        List<Consumer<Ship>> disablers = List.of(s -> s.setInDockyardWork(true), s -> s.setSinking(true), s -> s.setSunken(true));
        for (Consumer<Ship> disable : disablers) {
            Cog cog = world.spawn(new Cog(world.level), 0, 0, 0);
            disable.accept(cog);
            assertFalse(cog.canDrive(soldier));
        }
        // ensureNpcHelmsman seats a soldier who is already aboard. That helmsman counts for
        // hasHelmsman, but getDriverAnySide still returns null.
        ShipHelper.ensureNpcHelmsman(galley);
        assertFalse(galley.isSeatFree(0)); // the pilot, first of the crew, took the helm
        assertTrue(galley.hasHelmsman() && galley.getDriverAnySide() == null);
    }

    @Test
    void paddlesGoWhileARowingShipMovesUnderOrdersAndRestWhenItStops() {
        ShipNavigationManager.orderMoveTo(galley, new BlockPos(12, 0, 100));
        // After five ticks under orders, m_38313_ must be true for both 0 and 1; one tick after
        // stopShip, it must be false for both.
        world.tick(5);
        assertTrue(galley.m_38313_(0) && galley.m_38313_(1));
        ShipNavigationManager.stopShip(galley);
        world.tick(1);
        assertFalse(galley.m_38313_(0) || galley.m_38313_(1));
    }

    @Test
    void paddlesNeedNoPlayerDriverAnOperableCrewedShipInWaterAndSpeed() {
        // A speed of 0.2 animates the paddles and 0.01 does not, so the cut-off lies between them.
        // Moving to x 25 puts the galley on the stone shore.
        galley.setSpeed(0.2F);
        assertTrue(ShipNavigationManager.shouldAnimatePaddles(galley));
        galley.setSpeed(0.01F);
        assertFalse(ShipNavigationManager.shouldAnimatePaddles(galley));
        galley.setSpeed(0.2F);
        galley.setPos(25, 0, 60); // on the shore
        assertFalse(ShipNavigationManager.shouldAnimatePaddles(galley));
        galley.setPos(12, 0, 60);
        // The stoppers are applied one after another to the same galley, each followed by the
        // check; the last two act through each soldier's m_8127_ and a new player's m_20329_.
        List<Consumer<Ship>> stoppers = List.of(s -> s.setLocked(true), s -> s.setShipLeashed(true),
                s -> s.setInDockyardWork(true), s -> s.setSinking(true), s -> s.setSunken(true),
                s -> crew.forEach(Entity::m_8127_), s -> new Player(world.level).m_20329_(s));
        for (Consumer<Ship> stop : stoppers) {
            stop.accept(galley);
            assertFalse(ShipNavigationManager.shouldAnimatePaddles(galley));
        }

        // A cog with one soldier sails under orders for 20 ticks; its speed passes 0.01 while
        // m_38313_(0) stays false.
        Cog cog = world.spawn(new Cog(world.level), 0, 0, 0); // a sailing ship keeps the vanilla paddles
        world.crew(cog, 1);
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 60));
        world.tick(20);
        assertTrue(cog.getSpeed() > 0.01F && !cog.m_38313_(0));
    }
}
