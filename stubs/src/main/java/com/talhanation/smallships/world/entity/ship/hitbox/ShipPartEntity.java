// Stand-in for Small Ships' ShipPartEntity: a hull part (or mast) of a ship, an entity of its own that
// follows the ship.
package com.talhanation.smallships.world.entity.ship.hitbox;

import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShipPartEntity extends Entity {
    private final Ship ship;
    private final Definition definition;

    public ShipPartEntity(Ship ship, Definition definition) {
        super(ship.m_9236_(), 0.0F, 0.0F);
        this.ship = ship;
        this.definition = definition;
    }

    /** The ship of a hull part, else the entity itself. */
    public static Entity resolve(Entity entity) {
        return entity instanceof ShipPartEntity part ? part.ship : entity;
    }

    public Definition definition() {
        return definition;
    }

    @Override
    public AABB m_20191_() {
        return definition.boxAt(ship.m_20185_(), ship.m_20186_(), ship.m_20189_(), ship.m_146908_());
    }

    @Override
    public boolean m_213877_() {
        return ship.m_213877_();
    }

    /** A part's box: its centre offset on the ship (yaw 0 = bow towards +Z), width and height. */
    public record Definition(double x, double y, double z, double width, double height, boolean mast) {

        public AABB boxAt(double shipX, double shipY, double shipZ, float yaw) {
            Vec3 centre = new Vec3(x, y, z).m_82524_(-yaw * ((float) Math.PI / 180F));
            double cx = shipX + centre.f_82479_;
            double cz = shipZ + centre.f_82481_;
            double bottom = shipY + centre.f_82480_;
            return new AABB(cx - width / 2, bottom, cz - width / 2, cx + width / 2, bottom + height, cz + width / 2);
        }
    }
}
