// Stand-in for Small Ships' Paddleable: a ship with paddles.
package com.talhanation.smallships.world.entity.ship.abilities;

public interface Paddleable {
}
