package com.dorsalio.deltaclient.render.pokemon;

import net.minecraft.class_4588;

/**
 * A vertex consumer that drops every vertex it is given. The armour batch hands it out for the
 * models it has claimed, so the buffer source is never asked for a real buffer.
 */
public final class NoopVertexConsumer implements class_4588 {
    public static final NoopVertexConsumer INSTANCE = new NoopVertexConsumer();

    private NoopVertexConsumer() {
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }
}
