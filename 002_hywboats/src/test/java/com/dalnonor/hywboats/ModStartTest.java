package com.dalnonor.hywboats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.smallships.world.entity.ship.Cog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void constructingTheModLogsItsLoadLineAndItsManagerSailsShipsOnServerTicks() {
        // System.err is restored in finally, so a throwing constructor cannot leave it redirected
        // for other tests.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto-flush puts the load line in the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            new HywBoats();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[hywboats] HYW Small Ships RTS carregado."), log.toString());

        TestWorld world = new TestWorld();
        Cog cog = world.spawn(new Cog(world.level), 0, 0, 0);
        // the mod's mixins are applied: the state is read from the ship's synced entity data, where the
        // stand-in refuses a key that was never defined
        assertTrue(cog instanceof ShipRtsState);
        // A fresh ship's state already holds an empty Route list.
        assertTrue(TestWorld.state(cog).m_128437_("Route", 10).isEmpty());
        world.crew(cog, 1);
        ShipNavigationManager.orderMoveTo(cog, new BlockPos(0, 0, 60));
        world.tick(1);
        assertEquals(4, cog.getSailState()); // the manager steered it on the END tick
    }
}
