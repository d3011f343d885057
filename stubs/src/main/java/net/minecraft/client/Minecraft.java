// Stand-in for Minecraft 1.20.1's Minecraft (the client): its level.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_; // level

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }
}
