/*
 * Draws green line outlines, after the world has rendered, around each crewed ship whose passenger
 * is in the player's RTS selection, plus the route queued for that ship. render gathers the
 * matching ships from the client level through isSelected and builds one camera-relative pose. For
 * each ship, renderHull draws a rotated deck rectangle and renderRoute draws segments and square
 * markers through the "Route" list in the ship's synced RTS state. Every segment goes through
 * line() into one shared buffer, which is flushed once per frame with the OUTLINE render type.
 */
package com.dalnonor.hywboats.client;

import com.dalnonor.hywboats.HywBoats;
import com.dalnonor.hywboats.ShipHelper;
import com.dalnonor.hywboats.ShipRtsState;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;

@Mod.EventBusSubscriber(modid = HywBoats.MODID, value = Dist.CLIENT)
public final class ShipRtsRenderer {
    /**
     * The overlay has its own buffer source, so the flush at the end of render draws only these
     * lines.
     */
    private static final MultiBufferSource.BufferSource OVERLAY_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(4096));

    private ShipRtsRenderer() {
    }

    /**
     * Whether this crewed ship carries a passenger that is part of the
     * player's current RTS selection.
     */
    public static boolean isSelected(Ship ship) {
        // Removed ships and ships with an empty crew are never highlighted.
        if (ship == null || ship.m_213877_() || ShipHelper.getCrew(ship).isEmpty()) return false;
        for (Entity selected : SelectionHandler.getInstance().getSelectedEntities()) {
            if (selected == null) continue;
            // A ship counts when any passenger has the same UUID as a selected entity, so matching
            // does not depend on holding the same object.
            if (ship.m_146862_(p -> p.m_20148_().equals(selected.m_20148_()))) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_LEVEL stage draws, so the overlay is emitted once per frame on top of the
        // finished world.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        // Insertion order keeps the drawing order stable, and the set drops duplicates.
        Set<Ship> ships = new LinkedHashSet<>();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof Ship ship && isSelected(ship)) ships.add(ship);
        }
        // Nothing is selected, so the pose and buffer are never set up.
        if (ships.isEmpty()) return;

        // A fresh stack is rotated by camera pitch, then yaw plus 180, to match the view, because
        // the vertices below are given in world space.
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252529_.m_252977_(event.getCamera().m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(event.getCamera().m_90590_() + 180));
        Vec3 camera = event.getCamera().m_90583_();
        VertexConsumer lines = OVERLAY_BUFFERS.m_6299_(ShipSelectionRenderType.OUTLINE);
        pose.m_85836_();
        // Shifting by the negative camera position makes world coordinates camera-relative; a
        // point at x=105 with the camera at x=100 draws 5 blocks along x.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (Ship ship : ships) {
            renderHull(pose, lines, ship, event.getPartialTick());
            renderRoute(pose, lines, ship);
        }
        // Balances the push above, before the batch is flushed.
        pose.m_85849_();
        OVERLAY_BUFFERS.m_109912_(ShipSelectionRenderType.OUTLINE);
    }

    private static void renderHull(PoseStack pose, VertexConsumer lines, Ship ship, float partialTick) {
        // Position and yaw are interpolated between last tick and this one by partialTick, so the
        // outline follows the ship smoothly between ticks.
        double x = Mth.m_14139_(partialTick, ship.f_19854_, ship.m_20185_());
        double y = Mth.m_14139_(partialTick, ship.f_19855_, ship.m_20186_());
        double z = Mth.m_14139_(partialTick, ship.f_19856_, ship.m_20189_());
        float yaw = Mth.m_14189_(partialTick, ship.f_19859_, ship.m_146908_());

        // Deck bounds: the ship's width, widened by every non-mast part box
        // placed at the ship's own origin.
        double minX = -ship.m_20205_() / 2;
        // The start is a square as wide as the ship, centred on its origin: width 3 gives -1.5 to
        // 1.5 on both X and Z.
        double maxX = -minX;
        double minZ = minX;
        double maxZ = maxX;
        for (ShipPartEntity.Definition part : ship.getParts()) {
            if (part.mast()) continue;
            AABB box = part.boxAt(0, 0, 0, 0);
            minX = Math.min(minX, box.f_82288_);
            maxX = Math.max(maxX, box.f_82291_);
            minZ = Math.min(minZ, box.f_82290_);
            maxZ = Math.max(maxZ, box.f_82293_);
        }
        // Corners are padded 0.3 outward and listed around the rectangle, so each pair of
        // neighbours is one edge.
        Vec3[] corners = {
                new Vec3(minX - 0.3, 0, minZ - 0.3), new Vec3(maxX + 0.3, 0, minZ - 0.3),
                new Vec3(maxX + 0.3, 0, maxZ + 0.3), new Vec3(minX - 0.3, 0, maxZ + 0.3)
        };
        // Each corner is rotated by minus the yaw in radians (degrees times pi/180), then moved to
        // the ship and raised 0.3 above it.
        for (int i = 0; i < 4; i++) corners[i] = corners[i]
                .m_82524_(-yaw * 0.017453292F)
                .m_82520_(x, y + 0.3, z);
        // The modulo closes the loop by joining corner 3 back to corner 0.
        for (int i = 0; i < 4; i++) line(pose, lines, corners[i], corners[(i + 1) % 4]);
    }

    private static void renderRoute(PoseStack pose, VertexConsumer lines, Ship ship) {
        // The cast works because ShipRtsStateMixin adds ShipRtsState to Ship. A missing "Route"
        // list reads as empty, so nothing is drawn.
        CompoundTag state = ((ShipRtsState) ship).hywboats$getRtsState();
        ListTag route = state.m_128437_("Route", 10);
        // The first segment starts 0.3 above the ship's current position.
        Vec3 previous = ship.m_20182_().m_82520_(0, 0.3, 0);
        for (int i = 0; i < route.size(); i++) {
            CompoundTag point = route.m_128728_(i);
            // Points sit at block centres, at least 0.3 above the ship. For Y=62 with the ship at
            // 63.2, this gives max(63.05, 63.5) = 63.5.
            Vec3 next = new Vec3(point.m_128451_("X") + 0.5,
                    Math.max(point.m_128451_("Y") + 1.05, ship.m_20186_() + 0.3),
                    point.m_128451_("Z") + 0.5);
            line(pose, lines, previous, next);
            // The final waypoint gets a larger marker (half-size 0.65 instead of 0.4).
            double size = i == route.size() - 1 ? 0.65 : 0.4;
            // Min and max Y are equal, so the box draws as a flat green square.
            LevelRenderer.m_109608_(pose, lines, next.f_82479_ - size, next.f_82480_, next.f_82481_ - size,
                    next.f_82479_ + size, next.f_82480_, next.f_82481_ + size, 0.0F, 1.0F, 0.0F, 1.0F);
            previous = next;
        }
    }

    private static void line(PoseStack pose, VertexConsumer lines, Vec3 start, Vec3 end) {
        Vec3 normal = end.m_82546_(start);
        // A zero-length segment has no direction to normalise for the line normal, so it is
        // skipped.
        if (normal.m_82556_() < 1.0E-8) return;
        normal = normal.m_82541_();
        for (Vec3 point : new Vec3[]{start, end}) {
            // Both endpoints emit a vertex with the pose matrix, opaque green and the unit
            // direction as the normal; LINES mode pairs them into one segment.
            lines.m_252986_(pose.m_85850_().m_252922_(), (float) point.f_82479_, (float) point.f_82480_,
                    (float) point.f_82481_).m_85950_(0.0F, 1.0F, 0.0F, 1.0F)
                    .m_252939_(pose.m_85850_().m_252943_(), (float) normal.f_82479_,
                            (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
        }
    }
}
