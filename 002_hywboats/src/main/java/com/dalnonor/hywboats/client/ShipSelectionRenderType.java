/*
 * Holds the line render type for the ship selection overlay. Extending RenderType gives access to
 * its protected factory and shared state constants.
 */
package com.dalnonor.hywboats.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public abstract class ShipSelectionRenderType extends RenderType {
    /**
     * The private constructor only satisfies the superclass; the class is abstract and only the
     * static OUTLINE field is used.
     */
    private ShipSelectionRenderType() {
        super("hywboats_unused", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES,
                256, false, false, () -> {
        }, () -> {
        });
    }

    /**
     * Uses the same vertex format and LINES mode as ShipSelectionRenderType's vertex writer, a
     * 4096 buffer and a line width of 2.0.
     */
    public static final RenderType OUTLINE = m_173215_("hywboats_selection_overlay",
            DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 4096, false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173095_)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.of(2.0)))
                    .m_110685_(f_110134_)
                    .m_110663_(f_110111_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110123_)
                    .m_110691_(false));
}
