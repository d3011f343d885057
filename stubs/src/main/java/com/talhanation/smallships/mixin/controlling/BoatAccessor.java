// Stand-in for Small Ships' BoatAccessor (a Mixin accessor on Boat); the stand-in Boat implements it.
package com.talhanation.smallships.mixin.controlling;

public interface BoatAccessor {

    void setDeltaRotation(float deltaRotation);
}
