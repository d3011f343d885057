package com.dalnonor.hywboats.example;

import com.dalnonor.hywboats.HywBoats;
import com.dalnonor.hywboats.ShipRtsState;
import com.talhanation.smallships.world.entity.ship.Cog;

import net.minecraft.server.level.ServerLevel;

public final class Example {
    public static void main(String[] args) {
        new HywBoats();
        ServerLevel level = new ServerLevel();
        Cog cog = new Cog(level);
        System.out.println(((Object) cog instanceof ShipRtsState s) + " " + ((ShipRtsState) (Object) cog).hywboats$getRtsState());
    }
}
