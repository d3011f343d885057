// Stand-in for Small Ships' Sailable: a ship under sail, sail state 0 (furled) to 4 (full).
package com.talhanation.smallships.world.entity.ship.abilities;

public interface Sailable {

    byte getSailState();

    void setSailState(byte state);
}
