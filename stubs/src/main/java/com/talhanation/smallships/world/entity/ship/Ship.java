// Stand-in for Small Ships' Ship: speed and turning, sails or oars, seats (one DRIVER, then PASSENGER
// seats), hull parts and the state flags the mod reads. Its tick turns it by its rot speed and moves it
// along its heading (yaw 0 = +Z) until the next block holds no water.
package com.talhanation.smallships.world.entity.ship;

import com.talhanation.smallships.world.entity.ship.abilities.Sailable;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;
import com.talhanation.smallships.world.entity.ship.seat.SeatType;
import com.talhanation.smallships.world.entity.ship.seat.ShipSeat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public abstract class Ship extends Boat {
    /** Speed a rowing ship loses each tick when nobody pulls the oars. */
    private static final float ROWING_DRAG = 0.005F;

    public float maxSpeed;
    private final Attributes attributes;
    private final List<ShipSeat> seats = new ArrayList<>();
    private final Entity[] seated;
    private float speed;
    private float rotSpeed;
    private boolean dockyardWork;
    private boolean sinking;
    private boolean sunken;
    private boolean locked;
    private boolean leashed;

    protected Ship(Level level, float width, float height, int passengerSeats, float maxSpeed, Attributes attributes) {
        super(level, width, height);
        this.maxSpeed = maxSpeed;
        this.attributes = attributes;
        seated = new Entity[passengerSeats + 1];
        for (int id = 0; id < seated.length; id++) {
            seats.add(new ShipSeat(id, id == 0 ? SeatType.DRIVER : SeatType.PASSENGER));
        }
    }

    /** The ship's attributes: max rotation speed (tenths of a degree a tick) and acceleration. */
    public static final class Attributes {
        public final float maxRotationSpeed;
        public final float acceleration;

        public Attributes(float maxRotationSpeed, float acceleration) {
            this.maxRotationSpeed = maxRotationSpeed;
            this.acceleration = acceleration;
        }
    }

    /** Degrees a tick from the attribute. */
    public static float toMaxRotSpeed(float maxRotationSpeed) {
        return maxRotationSpeed / 10.0F;
    }

    /** The hull parts (and mast) of this kind of ship. */
    public abstract List<ShipPartEntity.Definition> getParts();

    @Override
    public void onAddedToWorld() {
        for (ShipPartEntity.Definition part : getParts()) {
            m_9236_().addFreshEntity(new ShipPartEntity(this, part));
        }
    }

    /** defineSynchedData: declared here, where mixins on Ship inject into it. */
    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_146922_(m_146908_() + rotSpeed);
        if (this instanceof Sailable sailable) {
            float target = maxSpeed * sailable.getSailState() / 4.0F;
            speed = speed < target ? Math.min(speed + attributes.acceleration, target)
                    : Math.max(speed - attributes.acceleration, target);
        } else {
            speed = Math.max(0.0F, speed - ROWING_DRAG);
        }
        float yaw = m_146908_() * ((float) Math.PI / 180F);
        double x = m_20185_() - Math.sin(yaw) * speed;
        double z = m_20189_() + Math.cos(yaw) * speed;
        if (m_9236_().m_6425_(BlockPos.containing(x, m_20186_(), z)).m_76178_()) {
            speed = 0.0F; // aground
        } else {
            setPos(x, m_20186_(), z);
        }
        if (getDriverAnySide() == null) {
            holdRestPose();
        }
        for (Entity passenger : m_20197_()) {
            passenger.setPos(m_20185_(), m_20186_(), m_20189_());
        }
    }

    /** An unsteered ship keeps no turning momentum. */
    public void holdRestPose() {
        f_38279_ = 0.0F;
    }

    /** getPaddleState: declared here, where mixins on Ship inject into it. */
    @Override
    public boolean m_38313_(int side) {
        return super.m_38313_(side);
    }

    // Seats (a Seatable ship's): a player takes the helm, anyone else a passenger seat.

    @Override
    protected boolean addPassenger(Entity passenger) {
        int from = passenger instanceof Player ? 0 : 1;
        int to = passenger instanceof Player ? 1 : seated.length;
        for (int id = from; id < to; id++) {
            if (seated[id] == null) {
                seated[id] = passenger;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        for (int id = 0; id < seated.length; id++) {
            if (seated[id] == passenger) seated[id] = null;
        }
    }

    public List<ShipSeat> getSeats() { return seats; }

    public boolean isSeatFree(int id) { return seated[id] == null; }

    public void assignSeat(Entity passenger, int id) {
        removePassenger(passenger);
        seated[id] = passenger;
    }

    /** The player at the helm, on either side. */
    public Player getDriverAnySide() { return seated[0] instanceof Player player ? player : null; }

    public boolean hasHelmsman() { return seated[0] != null; }

    /** Small Ships' own rule: only a player drives. */
    public boolean canDrive(Entity entity) { return entity instanceof Player; }

    public Attributes getAttributes() { return attributes; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float getRotSpeed() { return rotSpeed; }

    public void setRotSpeed(float rotSpeed) { this.rotSpeed = rotSpeed; }

    // A player's helm inputs: this stand-in's movement follows speed and rot speed alone, so it keeps none.

    public void setForward(boolean forward) { }

    public void setBackward(boolean backward) { }

    public void setLeft(boolean left) { }

    public void setRight(boolean right) { }

    public boolean isInDockyardWork() { return dockyardWork; }

    public void setInDockyardWork(boolean dockyardWork) { this.dockyardWork = dockyardWork; }

    public boolean isSinking() { return sinking; }

    public void setSinking(boolean sinking) { this.sinking = sinking; }

    public boolean isSunken() { return sunken; }

    public void setSunken(boolean sunken) { this.sunken = sunken; }

    public boolean isLocked() { return locked; }

    public void setLocked(boolean locked) { this.locked = locked; }

    public boolean isShipLeashed() { return leashed; }

    public void setShipLeashed(boolean leashed) { this.leashed = leashed; }
}
