// Stand-in for Minecraft 1.20.1's RenderType: a named batch kind; it keeps the vertices of its last drawn
// batch so that a run can read what was drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import org.joml.Vector3f;

public abstract class RenderType extends RenderStateShard {
    public List<Vector3f> drawn = List.of();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is ignored in this stub, unlike Minecraft, whose render type applies
        // its shards when it is set up.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null) { };
    }

    public static final class CompositeState {

        /** builder */
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {

            /**
             * Each builder setter here ignores its shard and returns the builder, unlike
             * Minecraft, which records the shard in the composite state.
             */
            public CompositeStateBuilder m_173292_(RenderStateShard shader) { return this; } // setShaderState

            public CompositeStateBuilder m_110673_(RenderStateShard line) { return this; } // setLineState

            public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return this; } // setTransparencyState

            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) { return this; } // setDepthTestState

            public CompositeStateBuilder m_110661_(RenderStateShard cull) { return this; } // setCullState

            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return this; } // setWriteMaskState

            public CompositeStateBuilder m_110675_(RenderStateShard output) { return this; } // setOutputState

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
