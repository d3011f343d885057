/*
 * Drives the client side of the mod on a TestWorld with a cog at (0, 0, 40), two soldiers aboard
 * it and one soldier on the stone shore. click aims the freecam straight down at a map point and
 * runs the mouse handler's single selection, and the tests then read the selected list. drawFrame
 * posts one AFTER_LEVEL render event and returns the vertices collected by the outline render
 * type. startClient runs before each test: it points the client at a level over the server level,
 * registers ShipRtsRenderer and empties the selection, which belongs to the SelectionHandler
 * singleton.
 */
package com.dalnonor.hywboats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnonor.hywboats.client.ShipRtsRenderer;
import com.dalnonor.hywboats.client.ShipSelectionRenderType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.smallships.world.entity.ship.Cog;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ydmsama.hundred_years_war.client.freecam.Freecam;
import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/** On the client: a click on a ship selects its crew, the overlay, and one marker per ship. */
class ClientTest {
    private final TestWorld world = new TestWorld();
    private final Cog cog = world.spawn(new Cog(world.level), 0, 0, 40);
    private final List<BaseCombatEntity> crew = world.crew(cog, 2);
    private final BaseCombatEntity ashore = world.spawn(new BaseCombatEntity(world.level), 25, 1, 10);
    /**
     * The tests add to this list and read it back after clicks, so they rely on it being the list
     * the selection code itself changes.
     */
    private final List<Entity> selected = SelectionHandler.getInstance().getSelectedEntities();

    @BeforeEach
    void startClient() {
        // Builds the client level on the server level, so clicks and the renderer see the ships,
        // parts and soldiers the test spawned.
        Minecraft.m_91087_().f_91073_ = new ClientLevel(world.level);
        MinecraftForge.EVENT_BUS.register(ShipRtsRenderer.class); // as Forge does for @EventBusSubscriber
        selected.clear();
    }

    /**
     * Aiming from y 30 along (0, -1, 0) drops the pick ray straight onto whatever stands at (x,
     * z), so each target is chosen by its map position alone.
     */
    private void click(double x, double z) {
        Freecam.aim(new Vec3(x, 30, z), new Vec3(0, -1, 0));
        new MouseHandler().handleSingleSelection();
    }

    private List<Vector3f> drawFrame() {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL,
                new Camera(Vec3.ZERO, 0, -180), 1.0F)); // a camera at the origin facing yaw -180 draws in world coordinates
        return ShipSelectionRenderType.OUTLINE.drawn;
    }

    /**
     * Compares the printed forms, so each expected coordinate is cast to float and must print
     * exactly as the drawn value does; 35.7 passes only if the outline arithmetic yields that same
     * float.
     */
    private static void assertVertex(double x, double y, double z, Vector3f vertex) {
        assertEquals(new Vector3f((float) x, (float) y, (float) z).toString(), vertex.toString());
    }

    @Test
    void clickOnACrewedShipSelectsItsWholeCrew() {
        click(1, 41);
        assertEquals(crew, selected);
    }

    @Test
    void clickOnAHullPartSelectsTheCrewOfItsShip() {
        click(0, 43.5); // the bow part, outside the ship's own box
        assertEquals(crew, selected);
    }

    @Test
    void clickOnAShipWithoutSoldiersOrALoneSoldierIsLeftToTheSingleSelection() {
        // The second cog has nobody aboard. ashore is selected first, so an empty result shows the
        // click replaced the selection instead of adding to it.
        Cog empty = world.spawn(new Cog(world.level), -15, 0, 40);
        selected.add(ashore);
        click(empty.m_20185_() + 1, 41);
        assertTrue(selected.isEmpty());
        click(25, 10);
        assertEquals(List.of(ashore), selected);
    }

    @Test
    void overlayDrawsTheDeckOutlineAndTheRouteOfASelectedShip() {
        selected.add(crew.get(1));
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 60));
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(10, 0, 80), true);
        List<Vector3f> drawn = drawFrame();
        // The 8 vertices are the four deck edges drawn as line pairs. Each route leg adds 2 for
        // its line and 24 for its box, which is twelve edges of 2 vertices each, giving 8 + 2 × 26
        // = 60.
        assertEquals(4 * 2 + 2 * (2 + 24), drawn.size());
        // deck: width 3 widened by the hull parts to z -4..4, with a 0.3 margin
        assertVertex(-1.8, 0.3, 35.7, drawn.get(0));
        assertVertex(1.8, 0.3, 35.7, drawn.get(2));
        assertVertex(1.8, 0.3, 44.3, drawn.get(4));
        assertVertex(-1.8, 0.3, 44.3, drawn.get(6));
        // route: from the ship through each waypoint, a 0.4 box before the last, 0.65 at the last
        assertVertex(0, 0.3, 40, drawn.get(8));
        assertVertex(0.5, 1.05, 60.5, drawn.get(9));
        assertVertex(0.1, 1.05, 60.1, drawn.get(10));
        assertVertex(0.5, 1.05, 60.5, drawn.get(34));
        assertVertex(10.5, 1.05, 80.5, drawn.get(35));
        assertVertex(9.85, 1.05, 79.85, drawn.get(36));
    }

    @Test
    void shipWithoutASelectedSoldierIsNotDrawn() {
        selected.add(ashore);
        // drawn is a field of the OUTLINE constant, which every test shares, so it is emptied
        // first; an empty result then cannot hold vertices left by an earlier test.
        ShipSelectionRenderType.OUTLINE.drawn = List.of();
        assertTrue(drawFrame().isEmpty());
    }

    @Test
    void noMarkerIsDrawnUnderSoldiersAboardASelectedShip() {
        selected.addAll(crew);
        selected.add(ashore);
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        for (Entity entity : selected) {
            dispatcher.renderSelectedEntityBaseBox(entity, new PoseStack(), null, 0, 0, 0);
        }
        assertEquals(List.of(ashore), dispatcher.markersDrawn);
    }
}
