// Stand-in for Hundred Years War's free camera: when on, a camera whose pick casts a ray over the client
// level's entities and hull parts.
package ydmsama.hundred_years_war.client.freecam;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Freecam {
    private static FreeCamera camera;

    private Freecam() {
    }

    public static boolean isEnabled() { return camera != null; }

    public static FreeCamera getFreeCamera() { return camera; }

    /** Turns the free camera on at the position, looking along the direction. */
    public static void aim(Vec3 position, Vec3 look) {
        camera = new FreeCamera(position, look.m_82541_());
    }

    public static final class FreeCamera {
        private final Vec3 position;
        private final Vec3 look;

        private FreeCamera(Vec3 position, Vec3 look) {
            this.position = position;
            this.look = look;
        }

        /** The nearest entity the ray meets within the distance, else a miss where the ray ends. */
        public HitResult camPickPrioritizePuppet(double distance, float partialTick) {
            Vec3 end = position.m_82520_(look.f_82479_ * distance, look.f_82480_ * distance, look.f_82481_ * distance);
            Entity nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (Entity entity : Minecraft.m_91087_().f_91073_.m_104735_()) {
                Optional<Vec3> hit = entity.m_20191_().clip(position, end);
                if (hit.isPresent() && hit.get().m_82546_(position).m_82556_() < nearestDistance) {
                    nearestDistance = hit.get().m_82546_(position).m_82556_();
                    nearest = entity;
                }
            }
            return nearest != null ? new EntityHitResult(nearest)
                    : new BlockHitResult(BlockPos.containing(end.f_82479_, end.f_82480_, end.f_82481_), true);
        }
    }
}
