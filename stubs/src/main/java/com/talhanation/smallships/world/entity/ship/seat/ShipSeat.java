// Stand-in for Small Ships' ShipSeat.
package com.talhanation.smallships.world.entity.ship.seat;

public record ShipSeat(int id, SeatType type) {
}
