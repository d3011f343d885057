// Stand-in for Minecraft 1.20.1's Boat: the synced paddle flags, and the tick that rests them when no
// player steers.
package net.minecraft.world.entity.vehicle;

import com.talhanation.smallships.mixin.controlling.BoatAccessor;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Boat extends Entity implements BoatAccessor {
    private static final EntityDataAccessor<Boolean> f_38286_ = // DATA_ID_PADDLE_LEFT
            SynchedEntityData.m_135353_(Boat.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> f_38287_ = // DATA_ID_PADDLE_RIGHT
            SynchedEntityData.m_135353_(Boat.class, EntityDataSerializers.f_135035_);
    protected float f_38279_; // deltaRotation

    protected Boat(Level level, float width, float height) {
        super(level, width, height);
    }

    /**
     * Only the paddle flags are defined here, unlike Minecraft's boat, which defines more.
     */
    @Override
    protected void m_8097_() {
        m_20088_().m_135372_(f_38286_, false);
        m_20088_().m_135372_(f_38287_, false);
    }

    /**
     * Minecraft's boat tick also floats and moves the boat; here only the old position is kept and
     * the paddles rested.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(controllingPassenger() instanceof Player)) {
            m_38339_(false, false);
        }
    }

    /** setPaddleState */
    public void m_38339_(boolean left, boolean right) {
        m_20088_().m_135381_(f_38286_, left);
        m_20088_().m_135381_(f_38287_, right);
    }

    /** getPaddleState */
    public boolean m_38313_(int side) {
        return m_20088_().m_135370_(side == 0 ? f_38286_ : f_38287_) && controllingPassenger() instanceof Player;
    }

    @Override
    public void setDeltaRotation(float deltaRotation) {
        f_38279_ = deltaRotation;
    }

    private Entity controllingPassenger() {
        List<Entity> passengers = m_20197_();
        return passengers.isEmpty() ? null : passengers.get(0);
    }
}
