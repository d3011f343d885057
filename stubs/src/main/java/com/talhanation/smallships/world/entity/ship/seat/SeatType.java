// Stand-in for Small Ships' SeatType.
package com.talhanation.smallships.world.entity.ship.seat;

public enum SeatType { DRIVER, PASSENGER }
