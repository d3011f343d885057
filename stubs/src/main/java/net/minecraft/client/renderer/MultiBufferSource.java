// Stand-in for Minecraft 1.20.1's MultiBufferSource and its immediate BufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        /**
         * Ignores type; Minecraft starts batches in its format.
         */
        @Override
        public VertexConsumer m_6299_(RenderType type) { return builder; }

        /** endBatch: "draws" the batch, recording its vertices on the render type. */
        public void m_109912_(RenderType type) {
            type.drawn = builder.end();
        }
    }
}
