// Stand-in for Forge's RenderLevelStageEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, Camera camera, float partialTick) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public Camera getCamera() { return camera; }

    public float getPartialTick() { return partialTick; }

    /**
     * Only AFTER_LEVEL exists here; Forge's has many more stages.
     */
    public enum Stage { AFTER_LEVEL }
}
