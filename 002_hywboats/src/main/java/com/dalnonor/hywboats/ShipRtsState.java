package com.dalnonor.hywboats;

import net.minecraft.nbt.CompoundTag;

/**
 * Acesso ao estado RTS guardado em cada {@code Ship}, obtido por cast do
 * navio para esta interface. O estado vive num
 * {@link net.minecraft.nbt.CompoundTag} simples: Managed/Idle/Heading/Route.
 */
public interface ShipRtsState {

    CompoundTag hywboats$getRtsState();

    /**
     * An empty tag is what stopShip and tickOrders pass to clear the state.
     */
    void hywboats$setRtsState(CompoundTag tag);
}
