// Stand-in for Mojang's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_166851_ = new VertexFormat(); // POSITION_COLOR_NORMAL

    private DefaultVertexFormat() {
    }
}
