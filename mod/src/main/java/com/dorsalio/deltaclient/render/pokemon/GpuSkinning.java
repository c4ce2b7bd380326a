/*
 * Holds the GPU side of skinned models: one static vertex buffer per baked model (position, uv,
 * bone index, face normal, tangent and mid uv per vertex) with its vertex array, a shared quad
 * index buffer, the batched shader and the four render types the batcher switches between. mesh
 * and feedbackMesh upload a model on first use and keep it on the model; releaseMesh frees it.
 * drawPlan draws a plan the batcher could not take, at once, through the game's entity buffers.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5944;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Baked meshes on the GPU for the batched and the shader-pack skinning paths.
 */
public final class GpuSkinning {
    /** Vertex attributes in location order, shared by the batched and the feedback programs. */
    static final String[] FEEDBACK_ATTRIBUTES = {"Position", "UV0", "BoneIndex", "FaceNormal", "Tangent", "MidUV"};

    /** Bytes per mesh vertex: position 12, uv 8, bone 4, face normal 12, tangent 16, mid uv 8. */
    private static final int STRIDE = 60;

    /** The batched skinning shader, set when the game loads it; null keeps the batcher off. */
    static class_5944 batchedShader;

    /** One baked model on the GPU; ids number meshes from 0 in upload order. */
    static final class Mesh {
        final int id;
        int buffer;
        int vao;
        int feedbackVao;

        Mesh(int id) {
            this.id = id;
        }
    }

    private static int nextMeshId;
    private static int indexBuffer;
    private static int indexQuads;
    /** Batched pass types indexed by (cull ? 1 : 0) | (blend ? 2 : 0). */
    private static final class_1921[] PASS_TYPES = new class_1921[4];
    private static final CpuSkinner SKINNER = new CpuSkinner();

    private GpuSkinning() {
    }

    /** The context can skin on the GPU: GL 3.2 with texture buffers. */
    public static boolean available() {
        return DeltaGpuCaps.gpuSkinning() && DeltaGpuCaps.textureBuffers();
    }

    /** The model's mesh for the batched shader, uploaded on first use. */
    static Mesh mesh(SkinnedModel model) {
        if (model.gpuMesh instanceof Mesh mesh) {
            return mesh;
        }
        Mesh mesh = upload(model);
        model.gpuMesh = mesh;
        return mesh;
    }

    /**
     * The model's mesh for the transform feedback program, which reads the same buffer with the
     * same attribute layout, so its vertex array is the mesh's own.
     */
    static Mesh feedbackMesh(SkinnedModel model) {
        return mesh(model);
    }

    /** Frees the model's GPU mesh, if it has one. */
    static void releaseMesh(SkinnedModel model) {
        if (!(model.gpuMesh instanceof Mesh mesh)) {
            return;
        }
        model.gpuMesh = null;
        GlStateManager._glDeleteVertexArrays(mesh.vao);
        GlStateManager._glDeleteBuffers(mesh.buffer);
        PokemonRenderStats.meshBytes -= (long) model.vertexCount * STRIDE;
    }

    private static Mesh upload(SkinnedModel model) {
        Mesh mesh = new Mesh(nextMeshId++);
        int vertices = model.vertexCount;
        ByteBuffer data = MemoryUtil.memAlloc(Math.max(1, vertices * STRIDE));
        try {
            float[] p = model.positions;
            float[] uv = model.uvs;
            float[] n = model.quadNormals;
            int[] start = model.boneQuadStart;
            for (int bone = 0; bone < model.boneCount; bone++) {
                for (int q = start[bone]; q < start[bone + 1]; q++) {
                    int v0 = q * 4;
                    // Tangent along the quad's first edge; mid uv is the quad's uv centre.
                    float tx = p[(v0 + 1) * 3] - p[v0 * 3];
                    float ty = p[(v0 + 1) * 3 + 1] - p[v0 * 3 + 1];
                    float tz = p[(v0 + 1) * 3 + 2] - p[v0 * 3 + 2];
                    float length = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
                    if (length > 0f) {
                        tx /= length;
                        ty /= length;
                        tz /= length;
                    }
                    float mu = (uv[v0 * 2] + uv[v0 * 2 + 2] + uv[v0 * 2 + 4] + uv[v0 * 2 + 6]) / 4f;
                    float mv = (uv[v0 * 2 + 1] + uv[v0 * 2 + 3] + uv[v0 * 2 + 5] + uv[v0 * 2 + 7]) / 4f;
                    for (int v = v0; v < v0 + 4; v++) {
                        int at = v * STRIDE;
                        data.putFloat(at, p[v * 3]).putFloat(at + 4, p[v * 3 + 1]).putFloat(at + 8, p[v * 3 + 2]);
                        data.putFloat(at + 12, uv[v * 2]).putFloat(at + 16, uv[v * 2 + 1]);
                        data.putInt(at + 20, bone);
                        data.putFloat(at + 24, n[q * 3]).putFloat(at + 28, n[q * 3 + 1]).putFloat(at + 32, n[q * 3 + 2]);
                        data.putFloat(at + 36, tx).putFloat(at + 40, ty).putFloat(at + 44, tz).putFloat(at + 48, 1f);
                        data.putFloat(at + 52, mu).putFloat(at + 56, mv);
                    }
                }
            }
            mesh.buffer = GlStateManager._glGenBuffers();
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, mesh.buffer);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        } finally {
            MemoryUtil.memFree(data);
        }
        mesh.vao = vertexArray(mesh.buffer);
        mesh.feedbackVao = mesh.vao;
        PokemonRenderStats.meshBytes += (long) vertices * STRIDE;
        return mesh;
    }

    /** A vertex array over the buffer with the attributes at the locations of FEEDBACK_ATTRIBUTES. */
    private static int vertexArray(int buffer) {
        int vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(vao);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
        for (int i = 0; i < FEEDBACK_ATTRIBUTES.length; i++) {
            GlStateManager._enableVertexAttribArray(i);
        }
        GlStateManager._vertexAttribPointer(0, 3, GL11.GL_FLOAT, false, STRIDE, 0L);
        GlStateManager._vertexAttribPointer(1, 2, GL11.GL_FLOAT, false, STRIDE, 12L);
        GlStateManager._vertexAttribIPointer(2, 1, GL11.GL_INT, STRIDE, 20L);
        GlStateManager._vertexAttribPointer(3, 3, GL11.GL_FLOAT, false, STRIDE, 24L);
        GlStateManager._vertexAttribPointer(4, 4, GL11.GL_FLOAT, false, STRIDE, 36L);
        GlStateManager._vertexAttribPointer(5, 2, GL11.GL_FLOAT, false, STRIDE, 52L);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GlStateManager._glBindVertexArray(0);
        return vao;
    }

    /**
     * Binds the shared quad index buffer (two triangles per quad, 0 1 2 2 3 0) to the bound vertex
     * array, growing it to hold at least {@code quads} quads.
     */
    static void bindIndices(int quads) {
        if (indexBuffer == 0) {
            indexBuffer = GlStateManager._glGenBuffers();
        }
        GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        if (quads > indexQuads) {
            int size = Math.max(quads, indexQuads * 2);
            ByteBuffer indices = MemoryUtil.memAlloc(size * 6 * 4);
            try {
                for (int q = 0; q < size; q++) {
                    int v = q * 4;
                    int at = q * 24;
                    indices.putInt(at, v).putInt(at + 4, v + 1).putInt(at + 8, v + 2)
                        .putInt(at + 12, v + 2).putInt(at + 16, v + 3).putInt(at + 20, v);
                }
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
            } finally {
                MemoryUtil.memFree(indices);
            }
            indexQuads = size;
        }
    }

    /** The GL type of the shared index buffer's entries. */
    static int indexType() {
        return GL11.GL_UNSIGNED_INT;
    }

    /** The render type of a batched pass: the batched shader with the pass's cull and blend state. */
    static class_1921 batchedPassType(boolean cull, boolean blend) {
        int index = (cull ? 1 : 0) | (blend ? 2 : 0);
        class_1921 type = PASS_TYPES[index];
        if (type == null) {
            class_1921.class_4688 state = class_1921.class_4688.method_23598()
                .method_34578(new class_4668.class_5942(() -> batchedShader))
                .method_23615(blend ? class_4668.field_21370 : class_4668.field_21364)
                .method_23603(cull ? class_4668.field_21344 : class_4668.field_21345)
                .method_23616(class_4668.field_21349)
                .method_23617(false);
            type = class_1921.method_24049("deltaclient_pokemon_batched_" + index, class_290.field_1580,
                class_293.class_5596.field_27382, 256, true, blend, state);
            PASS_TYPES[index] = type;
        }
        return type;
    }

    /**
     * Draws a plan the batcher did not take, at once: the model is skinned on the CPU and each
     * slot is written into the game's entity buffers through its own render type.
     */
    static void drawPlan(BonePalette palette, class_4587.class_4665 pose, LayerPlan plan, int light, int overlay) {
        class_4597 source = class_310.method_1551().method_22940().method_23000();
        SKINNER.skin(palette, pose);
        for (int slot = 0; slot < plan.slotCount; slot++) {
            SKINNER.write(source.getBuffer(slotType(plan, slot)), plan.tints[slot], light, overlay);
        }
        PokemonRenderStats.flushes++;
    }

    /** The slot's render type, or the entity type its mode and blend flag ask for. */
    private static class_1921 slotType(LayerPlan plan, int slot) {
        if (plan.types[slot] != null) {
            return plan.types[slot];
        }
        class_2960 texture = plan.textures[slot];
        int flags = plan.flags[slot];
        if ((flags & 3) == LayerPlan.MODE_EMISSIVE) {
            return class_1921.method_23026(texture);
        }
        return (flags & LayerPlan.FLAG_BLEND) != 0
            ? class_1921.method_23580(texture)
            : class_1921.method_23576(texture);
    }
}
