/*
 * Defers an entity's drop-shadow draws and issues them together on flush. wrap installs a consumer
 * to pass through. The first render type ever requested becomes the shadow type, and only that
 * type is intercepted; all others go to the wrapped consumer. Shadow vertices go into the stream
 * ring when it is active and persistent, or into a buffer builder otherwise, and flush draws
 * whichever was filled. beginFrame clears leftover state and endFrame closes the ring, so shadow
 * writes and flush belong between them.
 */
package com.dorsalio.deltaclient.render.pokemon;

import static org.lwjgl.opengl.GL11.GL_TRIANGLES;
import static org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import net.minecraft.class_1921;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.lwjgl.opengl.GL32;

/**
 * The drop shadow, deferred.
 *
 * <p>Shadow quads are written into a shared stream ring (or, without
 * persistent buffer storage, into a plain buffer builder) and drawn with a
 * single indexed call on {@link #flush}. Every other render type passes
 * straight through to the wrapped source.
 */
public final class ShadowBatch implements class_4597 {

    static final ShadowBatch INSTANCE = new ShadowBatch();

    private static final int VERTEX_BYTES = 36; // position, color, uv, overlay, light, normal
    /**
     * Ring space per quad in 16-byte texels: four 36-byte vertices make 144 bytes, or 9 texels.
     */
    private static final int QUAD_TEXELS = 4 * VERTEX_BYTES / 16;

    private final StreamRing ring = new StreamRing(GL_ARRAY_BUFFER, QUAD_TEXELS);
    private final RingConsumer ringConsumer = new RingConsumer();
    private class_9799 fallbackBytes;
    private class_287 fallbackBuilder;
    private class_1921 shadowType;
    private class_4597 delegate;
    private int vao;
    /**
     * First texel of this frame's shadow quads, or -1 when none has been written; the draw's base
     * vertex is derived from it.
     */
    private int firstTexel = -1;
    /**
     * Quads written to the ring since the last flush; dropped quads are not counted.
     */
    private int quads;

    private ShadowBatch() {}

    void beginFrame() {
        // Drop anything left over from a frame whose flush never ran.
        firstTexel = -1;
        quads = 0;
        fallbackBuilder = null;
        // The ring is begun only when buffer storage is supported.
        if (DeltaGpuCaps.bufferStorage()) {
            ring.beginFrame(147456);
        }
    }

    void endFrame() {
        if (ring.active()) ring.endFrame();
    }

    /** Capture the consumer for all of this entity's layers. */
    class_4597 wrap(class_4597 buffer) {
        delegate = buffer;
        return this;
    }

    @Override
    public class_4588 getBuffer(class_1921 type) {
        // The first render type requested is taken as the shadow's.
        if (shadowType == null) shadowType = type;
        // shadowType is never cleared, so the same type stays intercepted in every later frame.
        if (type != shadowType) return delegate.getBuffer(type);
        // Counts each request for the shadow type, not each quad.
        PokemonRenderStats.deferredShadows++;
        if (ring.active() && ring.persistent()) return ringConsumer;
        if (fallbackBuilder == null) {
            // The byte buffer is made once and reused; only the builder is recreated after each
            // flush or frame start.
            if (fallbackBytes == null) fallbackBytes = new class_9799(0x40 * 0x1000);
            fallbackBuilder = new class_287(fallbackBytes,
                    type.method_23033(), type.method_23031());
        }
        return fallbackBuilder;
    }

    /** Draw the deferred shadow quads. */
    void flush() {
        // The builder path draws its mesh and returns without touching ring quads; a null mesh is
        // skipped.
        if (fallbackBuilder != null) {
            class_9801 mesh = fallbackBuilder.method_60794();
            fallbackBuilder = null;
            if (mesh != null) shadowType.method_60895(mesh);
            return;
        }
        // One indexed draw for all shadow quads; baseVertex addresses their slice of the shared ring.
        if (quads == 0 || shadowType == null) return;
        // The VAO is created once and bound to ring.buffer with the vertex layout of
        // class_290.field_1580 set while it is bound. It keeps using whatever buffer the ring held
        // at that moment.
        if (vao == 0) {
            vao = GlStateManager._glGenVertexArrays();
            GlStateManager._glBindVertexArray(vao);
            GlStateManager._glBindBuffer(GL_ARRAY_BUFFER, ring.buffer);
            class_290.field_1580.method_22649();
            GlStateManager._glBindVertexArray(0);
        }
        shadowType.method_23516();
        class_5944 shader = RenderSystem.getShader();
        // With no shader set nothing is drawn, but the quad count is still cleared below.
        if (shader != null) {
            shader.method_60897(class_293.class_5596.field_27382,
                    RenderSystem.getModelViewMatrix(),
                    RenderSystem.getProjectionMatrix(),
                    class_310.method_1551().method_22683());
            shader.method_34586();

            GlStateManager._glBindVertexArray(vao);
            GpuSkinning.bindIndices(quads);
            // Ring offsets are in 16-byte texels; convert to a vertex index.
            int baseVertex = firstTexel * 16 / VERTEX_BYTES;
            // Six indices per quad draw it as two triangles, so 10 quads use 60 indices. For the
            // base vertex, a firstTexel of 18 gives 18*16/36 = 8.
            GL32.glDrawElementsBaseVertex(GL_TRIANGLES, quads * 6,
                    GpuSkinning.indexType(), 0L, baseVertex);
            GlStateManager._glBindVertexArray(0);

            class_286.method_43436();
            shader.method_34585();
            PokemonRenderStats.flushes++;
        }
        shadowType.method_23518();
        // Cleared after drawing so the next flush starts a fresh run of quads.
        quads = 0;
        firstTexel = -1;
    }

    /** One Cobblemon vertex -> one slot of the stream ring. */
    private final class RingConsumer implements class_4588 {

        /**
         * Texel where the current quad's vertices begin; -1 before the first allocation.
         */
        private int quadTexel = -1;
        private int vertexInQuad;
        /**
         * Byte offset of the current vertex in the ring, or -1 while its quad is being dropped;
         * the attribute setters check this.
         */
        private long vertex = -1;
        private boolean dropping;

        /**
         * Allocates a quad's worth of ring space on every fourth call. For example, with quadTexel
         * 9 the third vertex (index 2) lands at byte 9*16 + 2*36 = 216. Returns false while the
         * current quad is dropped.
         */
        private boolean nextVertex() {
            if (vertexInQuad == 0) {
                quadTexel = ring.alloc(QUAD_TEXELS);
                dropping = quadTexel < 0; // ring full: drop the whole quad
                if (!dropping) {
                    if (firstTexel < 0) firstTexel = quadTexel;
                    quads++;
                }
            }
            vertex = dropping ? -1 : (long) quadTexel * 16L + vertexInQuad * (long) VERTEX_BYTES;
            // Wraps 0..3, so the call after a fourth vertex allocates a new quad.
            vertexInQuad = (vertexInQuad + 1) & 3;
            return !dropping;
        }

        @Override
        public void method_23919(float x, float y, float z, int color, float u, float v,
                                 int overlay, int light, float nx, float ny, float nz) {
            if (!nextVertex()) return;
            ByteBuffer out = ring.bytes();
            int at = (int) vertex;
            out.putFloat(at, x).putFloat(at + 4, y).putFloat(at + 8, z);
            // Color arrives as ARGB and is stored as R, G, B, A in bytes 12 to 15.
            out.put(at + 12, (byte) (color >> 16)).put(at + 13, (byte) (color >> 8))
                    .put(at + 14, (byte) color).put(at + 15, (byte) (color >>> 24));
            out.putFloat(at + 16, u).putFloat(at + 20, v);
            // Overlay and light are each split into low and high 16-bit halves, at bytes 24 and
            // 28.
            out.putShort(at + 24, (short) (overlay & 0xFFFF)).putShort(at + 26, (short) (overlay >> 16 & 0xFFFF));
            out.putShort(at + 28, (short) (light & 0xFFFF)).putShort(at + 30, (short) (light >> 16 & 0xFFFF));
            out.put(at + 32, normal(nx)).put(at + 33, normal(ny))
                    .put(at + 34, normal(nz)).put(at + 35, (byte) 0);
        }

        /**
         * Clamps to [-1, 1] and scales to a signed byte; e.g. 0.5 becomes 63 and -1 becomes -127.
         */
        private static byte normal(float value) {
            return (byte) ((int) (class_3532.method_15363(value, -1f, 1f) * 127) & 0xFF);
        }

        // Per-attribute entry points. Dropped vertices are flagged -1 so their
        // attribute writes are skipped.
        public class_4588 method_22912(float x, float y, float z) {
            // Only the position call advances to a new vertex, so each vertex must begin with it
            // and be followed by its other attributes.
            if (nextVertex()) {
                ring.bytes().putFloat((int) vertex, x).putFloat((int) vertex + 4, y)
                        .putFloat((int) vertex + 8, z);
            }
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            if (vertex >= 0) ring.bytes().put((int) vertex + 12, (byte) red).put((int) vertex + 13, (byte) green)
                    .put((int) vertex + 14, (byte) blue).put((int) vertex + 15, (byte) alpha);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            if (vertex >= 0) ring.bytes().putFloat((int) vertex + 16, u).putFloat((int) vertex + 20, v);
            return this;
        }

        public class_4588 method_60796(int u, int v) {
            if (vertex >= 0) ring.bytes().putShort((int) vertex + 24, (short) u).putShort((int) vertex + 26, (short) v);
            return this;
        }

        public class_4588 method_22921(int u, int v) {
            if (vertex >= 0) ring.bytes().putShort((int) vertex + 28, (short) u).putShort((int) vertex + 30, (short) v);
            return this;
        }

        @Override
        public class_4588 method_22914(float nx, float ny, float nz) {
            if (vertex >= 0) ring.bytes().put((int) vertex + 32, normal(nx)).put((int) vertex + 33, normal(ny))
                    .put((int) vertex + 34, normal(nz));
            return this;
        }
    }
}
