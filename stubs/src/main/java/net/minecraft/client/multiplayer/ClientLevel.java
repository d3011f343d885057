// Stand-in for Minecraft 1.20.1's ClientLevel: the client's view of the integrated server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() { return entities; }
}
