/*
 * Runs the mod as a console walkthrough. main constructs the mod, registers the renderer, builds a
 * water-and-stone map and a client level, then takes one cog and one galley through a fixed series
 * of steps, printing what each step changed. The steps share the static LEVEL, SERVER and PLAYER
 * and the tick counter that run advances, so each step starts from the ships as the step before
 * left them. The galley's crew, for example, is reused for the landing. The helpers repeat
 * TestWorld's and add small printers for names, points and state.
 */
package com.dalnonor.hywboats.example;

import com.dalnonor.hywboats.HywBoats;
import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipRtsState;
import com.dalnonor.hywboats.client.ShipRtsRenderer;
import com.dalnonor.hywboats.client.ShipSelectionRenderType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.smallships.world.entity.ship.Cog;
import com.talhanation.smallships.world.entity.ship.Galley;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

import ydmsama.hundred_years_war.client.freecam.Freecam;
import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.packets.DismountSelectedPacket;
import ydmsama.hundred_years_war.main.network.packets.FollowTargetPacket;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/**
 * Plays the host's part around the mod: Forge constructs it, the game builds a world of water
 * (x -30..20) and a stone shore (x 21..30), and a player gives orders and clicks; the mod does the rest.
 */
public final class Example {
    private static final ServerLevel LEVEL = new ServerLevel();
    private static final MinecraftServer SERVER = new MinecraftServer(LEVEL);
    private static final ServerPlayer PLAYER = new ServerPlayer(LEVEL);
    /**
     * Counts the ticks run so far. run advances it with each server tick, and the sailing loop,
     * the embark loop and the 1800-tick mark all measure time by it.
     */
    private static int tick;

    public static void main(String[] args) {
        System.out.println("== Mod start ==");
        new HywBoats(); // as Forge constructs the @Mod class
        // Reads the renderer's @EventBusSubscriber annotation and registers the class on the event
        // bus only when its value includes Dist.CLIENT.
        Mod.EventBusSubscriber client = ShipRtsRenderer.class.getAnnotation(Mod.EventBusSubscriber.class);
        if (Arrays.asList(client.value()).contains(Dist.CLIENT)) MinecraftForge.EVENT_BUS.register(ShipRtsRenderer.class);
        for (int x = -30; x <= 30; x++) {
            for (int z = -20; z <= 110; z++) {
                LEVEL.setBlock(new BlockPos(x, 0, z), x <= 20 ? BlockState.WATER : BlockState.STONE);
            }
        }
        Minecraft.m_91087_().f_91073_ = new ClientLevel(LEVEL); // the client's view of the integrated server
        Cog cog = spawn(new Cog(LEVEL), -4, 0, 0);
        Galley galley = spawn(new Galley(LEVEL), 6, 0, 0);
        System.out.println("mixins applied: a Cog is a ShipRtsState: " + (cog instanceof ShipRtsState));

        System.out.println("\n== Soldier at the helm ==");
        List<BaseCombatEntity> cogCrew = crew(cog, 3);
        List<BaseCombatEntity> galleyCrew = crew(galley, 3);
        // Dockyard work is switched on only for the canDrive print and off again at once, so the
        // cog can still take the fleet order below.
        cog.setInDockyardWork(true);
        System.out.println("canDrive(soldier): operable ship " + galley.canDrive(galleyCrew.get(0))
                + ", ship in dockyard work " + cog.canDrive(cogCrew.get(0)));
        cog.setInDockyardWork(false);

        System.out.println("\n== Fleet move order ==");
        // Both crews together make a single order for two ships. The packet's last argument is
        // false here and true for the second order, which adds (0, 0, 90) to each route behind the
        // first target.
        select(cogCrew, galleyCrew);
        MoveCommandPacket.handlePacket(PLAYER, new MoveCommandPacket(new BlockHitResult(new BlockPos(0, 0, 60), false), false));
        System.out.println("cog route " + route(cog) + ", galley route " + route(galley));
        System.out.println("packet's own move handling cancelled: " + (cogCrew.get(0).getMoveCommandTarget() == null));
        System.out.println("soldier at the cog's helm: " + cog.hasHelmsman() + ", seat 0 free: " + cog.isSeatFree(0));
        MoveCommandPacket.handlePacket(PLAYER, new MoveCommandPacket(new BlockHitResult(new BlockPos(0, 0, 90), false), true));
        System.out.println("queued order: cog route " + route(cog) + ", galley route " + route(galley));

        System.out.println("\n== Sailing the route / Paddles ==");
        boolean cogIdle = false;
        boolean galleyIdle = false;
        // Ticks one at a time until both ships are Idle, stopping at tick 1500 at the latest.
        // arrived is worked out before the flags are updated, so a line prints on any tick where
        // either ship's Idle changes, as well as on every 40th tick.
        while (!(cogIdle && galleyIdle) && tick < 1500) {
            run(1);
            boolean arrived = idle(cog) != cogIdle || idle(galley) != galleyIdle;
            cogIdle = idle(cog);
            galleyIdle = idle(galley);
            if (tick % 40 == 0 || arrived) {
                System.out.printf("tick %4d: cog %s yaw %6.1f sail %d | galley %s yaw %6.1f speed %.2f paddles %b/%b%n", tick,
                        cog.m_20182_(), cog.m_146908_(), cog.getSailState(), galley.m_20182_(), galley.m_146908_(),
                        galley.getSpeed(), galley.m_38313_(0), galley.m_38313_(1));
            }
        }
        System.out.println("arrived: cog " + state(cog) + ", galley " + state(galley));
        System.out.println("galley paddles at rest: " + galley.m_38313_(0) + "/" + galley.m_38313_(1));

        System.out.println("\n== Idle hold ==");
        // Starts from whatever heading the cog ended on: it is turned 30 past that heading and
        // given a rot speed of 5, and after 20 ticks its yaw is printed beside the heading.
        float heading = cog.m_146908_();
        cog.setRotSpeed(5.0F);
        cog.m_146922_(heading + 30.0F);
        run(20);
        System.out.printf("cog turned by 30 and given rot speed 5: after 20 ticks yaw %.1f (heading %.1f)%n", cog.m_146908_(), heading);

        System.out.println("\n== Embark ==");
        // byShip waits on the shore at z 80 and byPart at z 95. farAway stands at z 420, far
        // beyond the built map, which ends at z 110.
        BaseCombatEntity byShip = spawn(new BaseCombatEntity(LEVEL), 22.5, 1, 80);
        BaseCombatEntity byPart = spawn(new BaseCombatEntity(LEVEL), 22.5, 1, 95);
        BaseCombatEntity farAway = spawn(new BaseCombatEntity(LEVEL), 25.5, 1, 420);
        follow(List.of(byShip, farAway), cog);
        int embarkStart = tick;
        // The galley's part is looked up on the client level and used as byPart's follow target;
        // the print shows whether that target resolved to the galley itself.
        Entity galleyBow = bowPart(galley);
        follow(List.of(byPart), galleyBow);
        System.out.println("ordered to follow the cog, and the galley's bow part; the latter follows "
                + (byPart.getFollowVehicleTarget() == galley ? "the galley" : byPart.getFollowVehicleTarget()));
        // Waits at most 1300 ticks for byShip and byPart to board, printing both every 25 ticks.
        while (tick - embarkStart < 1300 && !(byShip.m_20159_() && byPart.m_20159_())) {
            if ((tick - embarkStart) % 25 == 0) {
                System.out.println("tick " + tick + ": " + walking(byShip, cog) + ", " + walking(byPart, galley));
            }
            run(1);
        }
        for (BaseCombatEntity soldier : List.of(byShip, byPart)) {
            System.out.println("soldier aboard " + name(soldier.m_20202_()) + ", passenger seat taken, still following: "
                    + (soldier.getFollowVehicleTarget() != null));
        }
        // Runs on until 1800 ticks after embarkStart; the loop above ends by 1300, so the count is
        // positive. The print then shows whether farAway boarded once its task was over.
        run(embarkStart + 1800 - tick);
        System.out.printf("far soldier, 1800 ticks on: %.1f blocks from the cog's hull, aboard: %b (its task ran out)%n",
                ShipHelper.distanceToHull(farAway, cog), farAway.m_20159_());

        System.out.println("\n== Land on shore ==");
        select(galleyCrew);
        // A plain order to (14, 0, 60) followed by 60 ticks puts the galley under way before two
        // of its soldiers are dismounted. Crew 0 is left at the helm.
        MoveCommandPacket.handlePacket(PLAYER, new MoveCommandPacket(new BlockHitResult(new BlockPos(14, 0, 60), false), false));
        run(60);
        System.out.println("galley under way: " + state(galley) + " speed " + galley.getSpeed());
        select(galleyCrew.subList(1, 3));
        DismountSelectedPacket.handlePacket(PLAYER, new DismountSelectedPacket());
        for (BaseCombatEntity soldier : galleyCrew.subList(1, 3)) {
            // Prints stone only when the block at m_20183_().m_7495_() is BlockState.STONE, and ?
            // for anything else.
            System.out.println("soldier set down at " + soldier.m_20182_() + " on " + (LEVEL.m_8055_(soldier.m_20183_().m_7495_()) == BlockState.STONE ? "stone" : "?"));
        }
        run(1);
        System.out.println("galley " + galley.m_20182_() + " speed " + galley.getSpeed() + ", " + state(galley));

        System.out.println("\n== Click a ship, select its crew ==");
        MouseHandler mouse = new MouseHandler();
        // An uncrewed cog at (−20, 0, 40) and a soldier alone on the shore supply the clicks that
        // must select nothing and the lone soldier.
        Cog empty = spawn(new Cog(LEVEL), -20, 0, 40);
        BaseCombatEntity lone = spawn(new BaseCombatEntity(LEVEL), 25.5, 1, 20.5);
        click(mouse, "the cog", cog.m_20191_(), 1.0);
        click(mouse, "the galley's bow part", galleyBow.m_20191_(), 0.0);
        click(mouse, "an empty cog", empty.m_20191_(), 1.0);
        click(mouse, "a lone soldier", lone.m_20191_(), 0.0);

        System.out.println("\n== Overlay / One marker per ship ==");
        // Clicking the cog again selects its crew, and lone is added afterwards. The marker loop
        // at the end then has both aboard soldiers and one ashore to tell apart.
        click(mouse, "the cog", cog.m_20191_(), 1.0);
        SelectionHandler.getInstance().addEntityWithFormation(lone);
        select(cogCrew);
        // The server-side selection is set to the cog's crew alone for a fresh order, and run(1)
        // processes it before the frame is posted.
        MoveCommandPacket.handlePacket(PLAYER, new MoveCommandPacket(new BlockHitResult(new BlockPos(-10, 0, 40), false), false));
        run(1);
        // A camera at the origin facing yaw -180 draws in world coordinates.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new Camera(Vec3.ZERO, 0, -180), 1.0F));
        List<Vector3f> drawn = ShipSelectionRenderType.OUTLINE.drawn;
        System.out.println(ShipSelectionRenderType.OUTLINE + ": " + drawn.size() + " vertices");
        System.out.println("deck corners: " + point(drawn.get(0)) + point(drawn.get(2)) + point(drawn.get(4)) + point(drawn.get(6)));
        // Vertices 0, 2, 4 and 6 are the deck corners, 8 and 9 the first route leg, and 10 and 11
        // the first edge of the waypoint box, whose two x values are printed.
        System.out.printf("route line: %s-> %s, waypoint box x %.2f..%.2f%n", point(drawn.get(8)), point(drawn.get(9)), drawn.get(10).x, drawn.get(11).x);
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        // Each selected entity gets its own base-box call. markersDrawn then shows which of them
        // received a marker.
        for (Entity selected : SelectionHandler.getInstance().getSelectedEntities()) {
            dispatcher.renderSelectedEntityBaseBox(selected, new PoseStack(), null, 0, 0, 0);
        }
        System.out.println("selected " + SelectionHandler.getInstance().getSelectedEntities().size() + " soldiers, markers drawn for: "
                + dispatcher.markersDrawn.stream().map(Example::name).toList());
    }

    private static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    private static List<BaseCombatEntity> crew(Ship ship, int count) {
        List<BaseCombatEntity> crew = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BaseCombatEntity soldier = spawn(new BaseCombatEntity(LEVEL), ship.m_20185_(), 0, ship.m_20189_());
            soldier.m_20329_(ship);
            crew.add(soldier);
        }
        return crew;
    }

    @SafeVarargs
    private static void select(List<BaseCombatEntity>... groups) {
        List<BaseCombatEntity> selection = SelectionSystem.getSelection(PLAYER).getEntities();
        selection.clear();
        Arrays.stream(groups).forEach(selection::addAll);
    }

    private static void follow(List<BaseCombatEntity> soldiers, Entity target) {
        select(soldiers);
        FollowTargetPacket.handle(new FollowTargetPacket(target.m_20148_()), () -> new NetworkEvent.Context(PLAYER));
    }

    private static void click(MouseHandler mouse, String what, AABB box, double offset) {
        // Aims straight down from y 30 at the midpoint of the box's f_82288_/f_82291_ and
        // f_82290_/f_82293_ values, shifted by offset on both axes. The selection is cleared
        // first, so the print shows only what this click picked.
        Freecam.aim(new Vec3((box.f_82288_ + box.f_82291_) / 2 + offset, 30, (box.f_82290_ + box.f_82293_) / 2 + offset), new Vec3(0, -1, 0));
        SelectionHandler.getInstance().getSelectedEntities().clear();
        mouse.handleSingleSelection();
        System.out.println("click on " + what + ": selected " + SelectionHandler.getInstance().getSelectedEntities().stream()
                .map(e -> name(e) + (e.m_20159_() ? " aboard " + name(e.m_20202_()) : " ashore")).toList());
    }

    /** A hull part of the ship, as the client sees it. */
    private static Entity bowPart(Ship ship) {
        // Returns the first ShipPartEntity, in the client level's m_104735_ order, that resolves
        // to this ship and whose definition is not a mast. Which part comes back depends on that
        // order.
        for (Entity entity : Minecraft.m_91087_().f_91073_.m_104735_()) {
            if (entity instanceof ShipPartEntity part && ShipPartEntity.resolve(part) == ship && !part.definition().mast()) return part;
        }
        // Reached when the ship has no such part, so callers can receive null.
        return null;
    }

    private static String walking(BaseCombatEntity soldier, Ship ship) {
        return soldier.m_20159_() ? "aboard " + name(ship)
                : String.format("walking, %.1f blocks from %s's hull", ShipHelper.distanceToHull(soldier, ship), name(ship));
    }

    private static void run(int ticks) {
        // Advances the shared counter in step with each server tick.
        for (int i = 0; i < ticks; i++, tick++) SERVER.tickServer();
    }

    private static String route(Ship ship) {
        return ((ShipRtsState) ship).hywboats$getRtsState().m_128437_("Route", 10).toString();
    }

    private static String state(Ship ship) {
        return "state " + ((ShipRtsState) ship).hywboats$getRtsState();
    }

    private static boolean idle(Ship ship) {
        return ((ShipRtsState) ship).hywboats$getRtsState().m_128471_("Idle");
    }

    private static String point(Vector3f vertex) {
        return String.format("(%.2f, %.2f, %.2f) ", vertex.x, vertex.y, vertex.z);
    }

    private static String name(Entity entity) {
        // Returns the class name plus the first four characters of m_20148_().toString(), a short
        // label for entities in the output.
        return entity.getClass().getSimpleName() + "#" + entity.m_20148_().toString().substring(0, 4);
    }
}
