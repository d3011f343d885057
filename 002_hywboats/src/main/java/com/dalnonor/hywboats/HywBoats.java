/*
 * Mod entry point: construction registers the ship navigation manager's tick handler on the Forge
 * event bus, then logs a load message.
 */
package com.dalnonor.hywboats;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * hywboats — camada RTS do HYW Small Ships.
 */
@Mod(HywBoats.MODID)
public class HywBoats {
    public static final String MODID = "hywboats";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HywBoats() {
        // Registering the class, not an instance, subscribes its static handlers, so each server
        // tick runs embark tasks and ship orders.
        MinecraftForge.EVENT_BUS.register(ShipNavigationManager.class);
        LOGGER.info("[hywboats] HYW Small Ships RTS carregado.");
    }
}
