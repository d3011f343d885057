// Stand-in for Minecraft 1.20.1's RenderStateShard: named render states, with no GL behind them.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public class RenderStateShard {
    protected static final RenderStateShard f_173095_ = new RenderStateShard("rendertype_lines", null, null); // RENDERTYPE_LINES_SHADER
    protected static final RenderStateShard f_110134_ = new RenderStateShard("no_transparency", null, null); // NO_TRANSPARENCY
    protected static final RenderStateShard f_110111_ = new RenderStateShard("no_depth_test", null, null); // NO_DEPTH_TEST
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", null, null); // NO_CULL
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", null, null); // COLOR_WRITE
    protected static final RenderStateShard f_110123_ = new RenderStateShard("main_target", null, null); // MAIN_TARGET
    protected final String f_110133_; // name

    /**
     * Both runnables are ignored in this stub; Minecraft runs them when the state is set up and
     * cleared.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class LineStateShard extends RenderStateShard {

        public LineStateShard(OptionalDouble width) {
            super("line_width", null, null);
        }
    }
}
