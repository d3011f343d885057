// Stand-in for a Small Ships sailing ship (the cog): bow and stern hull parts and a mast.
package com.talhanation.smallships.world.entity.ship;

import com.talhanation.smallships.world.entity.ship.abilities.Sailable;
import com.talhanation.smallships.world.entity.ship.abilities.Seatable;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;

import java.util.List;

import net.minecraft.world.level.Level;

public class Cog extends Ship implements Sailable, Seatable {
    private static final List<ShipPartEntity.Definition> PARTS = List.of(
            new ShipPartEntity.Definition(0, 0, 3, 2, 1.5, false),
            new ShipPartEntity.Definition(0, 0, -3, 2, 1.5, false),
            new ShipPartEntity.Definition(0, 1.5, 0, 1, 6, true));
    private byte sailState;

    public Cog(Level level) {
        super(level, 3.0F, 1.5F, 4, 0.4F, new Attributes(40.0F, 0.02F));
    }

    @Override
    public List<ShipPartEntity.Definition> getParts() { return PARTS; }

    @Override
    public byte getSailState() { return sailState; }

    @Override
    public void setSailState(byte state) { sailState = state; }
}
