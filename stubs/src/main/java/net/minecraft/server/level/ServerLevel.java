// Stand-in for Minecraft 1.20.1's ServerLevel: finds entities by UUID and ticks them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    public ServerLevel() {
        super(null, false);
    }

    /** getEntity */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities) {
            if (entity.m_20148_().equals(id)) return entity;
        }
        return null;
    }

    /** Drops removed entities, then ticks the others. */
    public void tick() {
        entities.removeIf(Entity::m_213877_);
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
    }
}
