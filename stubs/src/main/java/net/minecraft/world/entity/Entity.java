// Stand-in for Minecraft 1.20.1's Entity: position, yaw, box, riding, synced data and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public double f_19854_; // xo
    public double f_19855_; // yo
    public double f_19856_; // zo
    public float f_19859_;  // yRotO
    private final Level level;
    private final float width;
    private final float height;
    private final UUID uuid = UUID.randomUUID();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {
    }

    /** tick: remembers the old position and yaw. */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
    }

    /** Forge's hook, called once the level holds the entity. */
    public void onAddedToWorld() {
    }

    public Level m_9236_() { return level; } // level

    public UUID m_20148_() { return uuid; } // getUUID

    public SynchedEntityData m_20088_() { return entityData; } // getEntityData

    public double m_20185_() { return x; } // getX

    public double m_20186_() { return y; } // getY

    public double m_20189_() { return z; } // getZ

    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position

    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); } // blockPosition

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }

    public float m_146908_() { return yRot; } // getYRot

    public void m_146922_(float yRot) { this.yRot = yRot; } // setYRot

    public float m_20205_() { return width; } // getBbWidth

    /** getBoundingBox */
    public AABB m_20191_() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement

    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); } // setDeltaMovement

    /** isInWater */
    public boolean m_20069_() { return !level.m_6425_(m_20183_()).m_76178_(); }

    public Entity m_20202_() { return vehicle; } // getVehicle

    public boolean m_20159_() { return vehicle != null; } // isPassenger

    public List<Entity> m_20197_() { return List.copyOf(passengers); } // getPassengers

    /** hasPassenger */
    public boolean m_146862_(Predicate<Entity> test) { return passengers.stream().anyMatch(test); }

    /** startRiding: the vehicle must take the passenger. */
    public boolean m_20329_(Entity vehicle) {
        // Riding already makes this fail here, while Minecraft first stops riding, then mounts.
        if (this.vehicle != null || vehicle == this || !vehicle.addPassenger(this)) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle.removePassenger(this);
        vehicle = null;
    }

    /** Whether this vehicle takes the passenger; a plain entity takes anyone. */
    protected boolean addPassenger(Entity passenger) { return true; }

    protected void removePassenger(Entity passenger) {
    }

    public boolean m_213877_() { return removed; } // isRemoved

    /** Removes the entity; its level drops it on its next tick. */
    public void discard() {
        // Passengers stay mounted here, while Minecraft's discard also dismounts them.
        m_8127_();
        removed = true;
    }
}
