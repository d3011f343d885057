// Stand-in for Hundred Years War's BaseCombatEntity (a soldier): follow-vehicle target, patrol points and
// move order; when not riding it walks toward what it follows, else toward its move order.
package ydmsama.hundred_years_war.main.entity.entities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BaseCombatEntity extends Entity {
    /** Blocks walked a tick. */
    private static final double WALK_SPEED = 0.2D;

    private final List<BlockPos> patrolPoints = new ArrayList<>();
    private Entity followVehicleTarget;
    private BlockPos moveCommandTarget;

    public BaseCombatEntity(Level level) {
        super(level, 0.6F, 1.8F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_20159_()) return;
        Vec3 goal = followVehicleTarget != null ? followVehicleTarget.m_20182_()
                : moveCommandTarget != null ? new Vec3(moveCommandTarget.m_123341_() + 0.5D, 0, moveCommandTarget.m_123343_() + 0.5D)
                : null;
        if (goal == null) return;
        double dx = goal.f_82479_ - m_20185_();
        double dz = goal.f_82481_ - m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(WALK_SPEED, distance);
        if (step > 1.0E-4D) setPos(m_20185_() + dx / distance * step, m_20186_(), m_20189_() + dz / distance * step);
    }

    public Entity getFollowVehicleTarget() { return followVehicleTarget; }

    public void setFollowVehicleTarget(Entity target) { followVehicleTarget = target; }

    public List<BlockPos> getPatrolPoints() { return patrolPoints; }

    public void clearPatrolPoints() { patrolPoints.clear(); }

    public BlockPos getMoveCommandTarget() { return moveCommandTarget; }

    public void setMoveCommandTarget(BlockPos target) { moveCommandTarget = target; }

    public void clearMoveCommandState() { moveCommandTarget = null; }
}
