// Stand-in for a Small Ships rowing ship with paddles and no sail: a long hull and a mast part.
package com.talhanation.smallships.world.entity.ship;

import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;
import com.talhanation.smallships.world.entity.ship.abilities.Seatable;
import com.talhanation.smallships.world.entity.ship.hitbox.ShipPartEntity;

import java.util.List;

import net.minecraft.world.level.Level;

public class Galley extends Ship implements Paddleable, Seatable {
    private static final List<ShipPartEntity.Definition> PARTS = List.of(
            new ShipPartEntity.Definition(0, 0, 2.5, 2, 1, false),
            new ShipPartEntity.Definition(0, 0, -2.5, 2, 1, false),
            new ShipPartEntity.Definition(0, 1, 0, 1, 4, true));

    public Galley(Level level) {
        super(level, 2.5F, 1.0F, 6, 0.3F, new Attributes(50.0F, 0.02F));
    }

    @Override
    public List<ShipPartEntity.Definition> getParts() { return PARTS; }
}
