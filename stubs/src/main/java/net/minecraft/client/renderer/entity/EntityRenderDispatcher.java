// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher, with the base box marker that Hundred Years War
// adds under each selected soldier; a renderer is not rebuilt, so the marker records whom it was drawn for.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public final List<Entity> markersDrawn = new ArrayList<>();

    public void renderSelectedEntityBaseBox(Entity entity, PoseStack pose, MultiBufferSource buffers,
                                            double cameraX, double cameraY, double cameraZ) {
        markersDrawn.add(entity);
    }
}
