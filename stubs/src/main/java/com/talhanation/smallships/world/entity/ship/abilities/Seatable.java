// Stand-in for Small Ships' Seatable: a ship's seats.
package com.talhanation.smallships.world.entity.ship.abilities;

import com.talhanation.smallships.world.entity.ship.seat.ShipSeat;

import java.util.List;

import net.minecraft.world.entity.Entity;

public interface Seatable {

    List<ShipSeat> getSeats();

    boolean isSeatFree(int id);

    /** Moves a passenger of the ship into the seat. */
    void assignSeat(Entity passenger, int id);
}
