/*
 * Collects GPU-skinned Pokemon draws into a shared texture-buffer ring and issues them as
 * instanced draws, grouped by a packed 64-bit state key. beginFrame() resets the queues, advances
 * passId and opens the ring. submit() writes bone palettes plus one instance record per layer
 * pass, then either draws that pass at once or queues it. flush() writes one list record per
 * queued command, pointing at that command's instance record, then draws opaque runs in key order
 * followed by translucent and ordered runs in submission order. endFrame() closes the ring. The
 * shader locates each instance as ListBase plus its instance index, so the list records of a run
 * must be contiguous.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.class_1921;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5944;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

/**
 * Batched GPU-skinned Pokemon draws. While a {@link PackBatch} pass is active,
 * submissions go to it instead.
 *
 * <p>Each {@code submit} writes the model's bone palette (or reuses the rest
 * palette already written this pass) and one instance record per render-type
 * pass into the shared {@link StreamRing}. The layers sharing a pass are packed
 * into the record, up to five per draw, each sampling its own array chunk.
 *
 * <p>Opaque commands are sorted by packed key; translucent and ordered
 * commands keep submission order. {@link #flush()} writes the list records
 * and draws consecutive same-key runs with one instanced call each.
 */
public final class PokemonBatcher {
    /** Float4 texels per instance record. */
    static final int RECORD_TEXELS = 18;
    /** Texture units 3-7 hold the layer array chunks bound per command. */
    private static final int[] ARRAY_UNITS = {3, 4, 5, 6, 7};
    /**
     * Sampler uniform names, matched by index to ARRAY_UNITS.
     */
    private static final String[] ARRAY_UNIFORMS = {
        "SlotArray0", "SlotArray1", "SlotArray2", "SlotArray3", "SlotArray4"
    };
    /**
     * One frame's palettes and records, float4 texels: boneCount*3 texels of
     * 3x4 bone matrices, then RECORD_TEXELS of instance data per pass.
     */
    static final StreamRing STREAM = new StreamRing(GL31.GL_TEXTURE_BUFFER, 1);

    /**
     * Commands live in parallel arrays indexed by command number. count is reset only in
     * beginFrame, never in flush, so command numbers stay valid until the frame restarts.
     */
    private static int count;
    private static GpuSkinning.Mesh[] meshes = new GpuSkinning.Mesh[256];
    private static long[] keys = new long[256];
    private static int[] records = new int[256];
    private static int[] quads = new int[256];
    /** Exact chunk per array unit for each command (-1 = unused unit); runs bind these. */
    private static int[] chunkSets = new int[256 * 5];
    /**
     * Queued command numbers for flush: opaque is sorted in place, while translucent keeps
     * insertion order.
     */
    private static int[] opaque = new int[256];
    private static int opaqueCount;
    private static int[] translucent = new int[256];
    private static int translucentCount;
    /** List records reserved this frame for queued commands; released again in {@link #flush()}. */
    private static int reservedLists;
    /**
     * Scratch for the pass currently being written in submit; addCommand copies its chunk ids into
     * chunkSets.
     */
    private static final TextureArrays.Entry[] ENTRIES = new TextureArrays.Entry[5];
    /**
     * Per-slot entries looked up once per submit; grown to twice the plan's slot count when too
     * small, and never shrunk.
     */
    private static TextureArrays.Entry[] SLOT_ENTRIES = new TextureArrays.Entry[16];
    /** Bumped each beginFrame; a model's shared rest palette base is valid only for the pass it was written in. */
    private static int passId;

    private PokemonBatcher() {
    }

    public static boolean available() {
        return DeltaGpuCaps.textureBuffers() && GpuSkinning.batchedShader != null;
    }

    public static void beginFrame() {
        count = 0;
        opaqueCount = 0;
        translucentCount = 0;
        reservedLists = 0;
        // Advancing passId invalidates every model's shared rest palette base from earlier frames.
        passId++;
        if (available()) {
            // The ring opens only when the batched path is available; otherwise STREAM stays
            // inactive and submit() returns false.
            STREAM.beginFrame(262144);
        }
    }

    public static void endFrame() {
        if (STREAM.active()) {
            STREAM.endFrame();
        }
    }

    /** The texture has an array entry, or a pack batch pass takes the draw. */
    public static boolean textureReady(class_2960 texture) {
        return PackBatch.passActive() || TextureArrays.get(texture) != null;
    }

    /** Draws the plan immediately: through {@link PackBatch} on the CPU under a pack pass, otherwise on the GPU. */
    public static void drawNow(
        BonePalette palette,
        class_4587.class_4665 pose,
        LayerPlan plan,
        int light,
        int overlay
    ) {
        if (PackBatch.passActive()) {
            PackBatch.drawCpu(palette, pose, plan, light, overlay);
        } else {
            GpuSkinning.drawPlan(palette, pose, plan, light, overlay);
        }
    }

    /**
     * Streams one draw per render-type pass of the layer plan, each sampling
     * its layers' chunk textures in place. False when a pass has more than five
     * layers, a texture has no usable array entry, or the ring is full.
     */
    public static boolean submit(
        BonePalette palette,
        class_4587.class_4665 pose,
        LayerPlan plan,
        int light,
        int overlay,
        boolean inline
    ) {
        return submit(palette, pose, plan, light, overlay, inline, false);
    }

    /**
     * @param ordered queue every pass with the translucent commands, in
     *                submission order, instead of the sorted opaque span.
     */
    public static boolean submit(
        BonePalette palette,
        class_4587.class_4665 pose,
        LayerPlan plan,
        int light,
        int overlay,
        boolean inline,
        boolean ordered
    ) {
        // Under a pack pass neither the ring nor the key limits apply; PackBatch alone decides the
        // result.
        if (PackBatch.passActive()) {
            return PackBatch.submit(palette, pose, plan, light, overlay);
        }
        if (!STREAM.active()) {
            return false;
        }
        for (int pass = 0; pass < plan.passCount; pass++) {
            // Checked before any allocation, so a rejected plan leaves the ring and the queues
            // untouched; each record holds exactly five layer slots.
            if (plan.passLength[pass] > 5) {
                return false;
            }
        }
        SkinnedModel model = palette.model;
        GpuSkinning.Mesh mesh = GpuSkinning.mesh(model);
        // The mesh id occupies the low 19 bits of the command key.
        if (mesh.id >= 1 << 19) {
            return false;
        }
        if (SLOT_ENTRIES.length < plan.slotCount) {
            SLOT_ENTRIES = new TextureArrays.Entry[plan.slotCount * 2];
        }
        // Every slot of the plan must resolve, not just those of one pass. Chunk ids are stored
        // plus one in the key, so ids of 255 or more cannot fit.
        for (int slot = 0; slot < plan.slotCount; slot++) {
            TextureArrays.Entry entry = TextureArrays.get(plan.textures[slot]);
            SLOT_ENTRIES[slot] = entry;
            // Chunk indices are packed 8 bits apiece in the command key.
            if (entry == null || entry.chunk.id >= 255) {
                return false;
            }
        }
        // One allocation for the palette texels (unless a rest palette is
        // shared this pass) and one record per pass.
        int passes = plan.passCount;
        int paletteTexels = palette.boneCount * 3;
        // A rest palette already written this pass is referenced by its base and costs no texels.
        // For example, 20 bones and 2 passes allocate 60 + 36 = 96 texels, or only 36 when the
        // palette is shared.
        int shared = sharedPalette(palette);
        int ownTexels = shared >= 0 ? 0 : paletteTexels;
        int base = STREAM.alloc(ownTexels + passes * RECORD_TEXELS);
        if (base < 0) {
            return false;
        }
        // Queued commands need a list record each at flush time.
        if (!inline && !STREAM.reserve(passes)) {
            return false;
        }
        FloatBuffer data = STREAM.data();
        int boneBase = shared;
        // The first rest palette written for a model this pass is recorded for reuse; posed
        // palettes are written on every submit.
        if (shared < 0) {
            writePalette(data, base, palette);
            sharePalette(palette, base);
            boneBase = base;
        }
        // Instance records start right after the palette texels, or at base when the palette is
        // shared.
        int record = base + ownTexels;

        Matrix4f m = pose.method_23761();
        Matrix3f n = pose.method_23762();
        for (int pass = 0; pass < passes; pass++) {
            // Ring offsets count texels; multiplying by four converts to a float index, since each
            // texel holds four floats.
            int at = record * 4;
            // Texels 0-2 hold the pose matrix as three rows, with translation in the fourth
            // component; texels 3-5 hold the normal matrix rows, each padded with 0.
            data.put(at, m.m00()).put(at + 1, m.m10()).put(at + 2, m.m20()).put(at + 3, m.m30());
            data.put(at + 4, m.m01()).put(at + 5, m.m11()).put(at + 6, m.m21()).put(at + 7, m.m31());
            data.put(at + 8, m.m02()).put(at + 9, m.m12()).put(at + 10, m.m22()).put(at + 11, m.m32());
            data.put(at + 12, n.m00()).put(at + 13, n.m10()).put(at + 14, n.m20()).put(at + 15, 0f);
            data.put(at + 16, n.m01()).put(at + 17, n.m11()).put(at + 18, n.m21()).put(at + 19, 0f);
            data.put(at + 20, n.m02()).put(at + 21, n.m12()).put(at + 22, n.m22()).put(at + 23, 0f);
            // Light and overlay, split into 16-bit halves.
            data.put(at + 24, light & 0xFFFF).put(at + 25, (light >>> 16) & 0xFFFF)
                .put(at + 26, overlay & 0xFFFF).put(at + 27, (overlay >>> 16) & 0xFFFF);

            int first = plan.passStart[pass];
            int slots = plan.passLength[pass];
            // Texel 7 holds the palette base and the layer count; texels 8-12 hold layer slices
            // and texels 13-17 hold tints, which makes up the 18 texels of RECORD_TEXELS.
            data.put(at + 28, boneBase).put(at + 29, slots)
                .put(at + 30, 0f).put(at + 31, 0f);
            // Each layer's slice is a vec4 (layer, flags, uScale, vScale) plus a
            // parallel tint vec4; unused slots are left unwritten.
            long chunkKey = 0L;
            for (int i = 0; i < 5; i++) {
                int s = at + 32 + i * 4;
                int t = at + 52 + i * 4;
                if (i < slots) {
                    TextureArrays.Entry entry = SLOT_ENTRIES[first + i];
                    ENTRIES[i] = entry;
                    data.put(s, entry.layer).put(s + 1, plan.flags[first + i])
                        .put(s + 2, entry.uScale).put(s + 3, entry.vScale);
                    int c = plan.tints[first + i];
                    // The tint is packed ARGB and stored as RGBA floats; for example, 0x80FF0000
                    // becomes (1, 0, 0, 0.502).
                    data.put(t, ((c >>> 16) & 0xFF) / 255f).put(t + 1, ((c >>> 8) & 0xFF) / 255f)
                        .put(t + 2, (c & 0xFF) / 255f).put(t + 3, ((c >>> 24) & 0xFF) / 255f);
                    // The chunk id plus one is stored, so an empty slot byte reads 0; for example,
                    // chunks 2 and 0 in slots 0 and 1 give 0x0103.
                    chunkKey |= (long) (entry.chunk.id + 1) << (i * 8);
                } else {
                    ENTRIES[i] = null;
                }
            }

            boolean cull = plan.passCull[pass];
            boolean blend = plan.passBlend[pass];
            // Bit layout from high to low: blend in bit 63, cull in bit 62, layer count in bits
            // 59-61, five 8-bit chunk fields in bits 19-58, and the mesh id in bits 0-18. Equal
            // keys therefore share render state, layer count, chunks and mesh, which is what lets
            // a run draw them as one instanced call.
            long key = (blend ? 1L << 63 : 0L)
                | (cull ? 1L << 62 : 0L)
                | ((long) slots << 59)
                | ((chunkKey & 0xFFFFFFFFFFL) << 19)
                | mesh.id;
            int command = addCommand(mesh, key, record, model.quadCount);
            if (inline) {
                // Drawn at once as its own run.
                drawSingle(command);
            } else if (ordered) {
                translucent = grow(translucent, translucentCount);
                translucent[translucentCount++] = command;
            } else if (blend) {
                translucent = grow(translucent, translucentCount);
                translucent[translucentCount++] = command;
            } else {
                opaque = grow(opaque, opaqueCount);
                opaque[opaqueCount++] = command;
            }
            record += RECORD_TEXELS;
        }
        if (!inline) {
            // Counted so flush() can release exactly the reservations it is about to replace with
            // real list records.
            reservedLists += passes;
        }
        // Each texel is four floats, or 16 bytes; shared palettes add nothing.
        PokemonRenderStats.paletteBytes += ownTexels * 16L;
        return true;
    }

    /**
     * Returns the ring base of the model's rest palette if it was written in
     * this pass, or -1. Only rest palettes are shared.
     */
    static int sharedPalette(BonePalette palette) {
        SkinnedModel model = palette.model;
        return palette.rest && model.restPass == passId ? model.restBase : -1;
    }

    static void sharePalette(BonePalette palette, int base) {
        if (!palette.rest) {
            return;
        }
        palette.model.restBase = base;
        palette.model.restPass = passId;
    }

    static void writePalette(FloatBuffer data, int base, BonePalette palette) {
        float[] matrices = palette.matrices;
        boolean[] drawn = palette.drawn;
        // Each bone takes 12 floats, or three texels. Undrawn bones are zeroed rather than
        // skipped, so bone b always starts at base + b*3.
        int at = base * 4;
        for (int b = 0; b < palette.boneCount; b++) {
            if (drawn[b]) {
                data.put(at, matrices, b * 12, 12);
            } else {
                for (int i = 0; i < 12; i++) {
                    data.put(at + i, 0f);
                }
            }
            at += 12;
        }
    }

    private static int addCommand(GpuSkinning.Mesh mesh, long key, int record, int quadCount) {
        // All parallel arrays double together when full, keeping them index-aligned.
        if (count == keys.length) {
            int size = count * 2;
            meshes = Arrays.copyOf(meshes, size);
            keys = Arrays.copyOf(keys, size);
            records = Arrays.copyOf(records, size);
            quads = Arrays.copyOf(quads, size);
            chunkSets = Arrays.copyOf(chunkSets, size * 5);
        }
        int c = count++;
        meshes[c] = mesh;
        keys[c] = key;
        records[c] = record;
        quads[c] = quadCount;
        for (int i = 0; i < 5; i++) {
            // -1 marks an unused unit, and drawRuns binds texture 0 to it.
            chunkSets[c * 5 + i] = ENTRIES[i] == null ? -1 : ENTRIES[i].chunk.id;
        }
        return c;
    }

    private static int[] grow(int[] array, int size) {
        // Doubles only when full; callers must keep the returned array.
        return size < array.length ? array : Arrays.copyOf(array, array.length * 2);
    }

    /** Sorts the opaque commands by key, writes the list records, and draws opaque then translucent commands. */
    public static void flush() {
        // An empty frame has no reservations to give back, since reservedLists grows only
        // alongside the queues.
        if (opaqueCount + translucentCount == 0) {
            return;
        }
        // Reservations made in submit are released just before the single list allocation they
        // were held for.
        STREAM.release(reservedLists);
        reservedLists = 0;
        int[] order = opaque;
        long[] k = keys;
        // Sort by state key, command index as tiebreak.
        IntArrays.quickSort(order, 0, opaqueCount, (a, b) -> {
            int byKey = Long.compare(k[a], k[b]);
            return byKey != 0 ? byKey : Integer.compare(a, b);
        });
        // One contiguous block of list records: opaque in sorted order, then translucent. Instance
        // k of a run starting at position i reads list record lists + i + k.
        int lists = STREAM.alloc(opaqueCount + translucentCount);
        if (lists < 0) {
            // No room for the list records: drop this frame's queued commands.
            opaqueCount = 0;
            translucentCount = 0;
            return;
        }
        FloatBuffer data = STREAM.data();
        for (int i = 0; i < opaqueCount; i++) {
            // A list record stores only the instance record's texel offset, in its first
            // component.
            data.put((lists + i) * 4, records[order[i]]);
        }
        for (int i = 0; i < translucentCount; i++) {
            data.put((lists + opaqueCount + i) * 4, records[translucent[i]]);
        }
        // Uploaded before drawing, so the shader sees both the records and the lists.
        STREAM.upload();

        drawRuns(order, opaqueCount, lists, true);
        drawRuns(translucent, translucentCount, lists + opaqueCount, false);
        // count is left alone here; command numbers are reset only in beginFrame.
        opaqueCount = 0;
        translucentCount = 0;
    }

    /**
     * Draws commands as runs of consecutive equal keys, one instanced call per
     * run. The render type changes only when the key's top two bits (blend,
     * cull) change; chunk textures are rebound only where they differ.
     */
    private static void drawRuns(int[] order, int n, int listBase, boolean sorted) {
        int i = 0;
        class_1921 type = null;
        long typeKey = -1L;
        class_5944 shader = null;
        // -2 forces the first run to bind every unit.
        int[] boundChunks = {-2, -2, -2, -2, -2};
        while (i < n) {
            int first = order[i];
            long key = keys[first];
            int j = i + 1;
            // Finds the end of the run of equal keys; in the unsorted translucent queue, only
            // adjacent equal commands merge.
            for (; j < n && keys[order[j]] == key; j++) {
            }
            // The top two bits, blend and cull, give one of four render types.
            long stateKey = key >>> 62;
            if (type == null || stateKey != typeKey) {
                if (type != null) {
                    endState(type, shader);
                }
                type = GpuSkinning.batchedPassType(
                    (key & (1L << 62)) != 0L, (key & (1L << 63)) != 0L
                );
                typeKey = stateKey;
                shader = beginState(type);
                Arrays.fill(boundChunks, -2);
                // If state setup fails, the run is skipped without drawing; clearing type makes
                // the next run retry setup.
                if (shader == null) {
                    type = null;
                    i = j;
                    continue;
                }
            }
            // Bind this run's chunks; only changed units cost a bind.
            for (int s = 0; s < 5; s++) {
                // Every command in a run has the same key and therefore the same chunks, so the
                // first command's set applies to the whole run.
                int chunk = chunkSets[first * 5 + s];
                if (chunk != boundChunks[s]) {
                    boundChunks[s] = chunk;
                    GlStateManager._activeTexture(GL13.GL_TEXTURE0 + ARRAY_UNITS[s]);
                    GL11.glBindTexture(
                        GL30.GL_TEXTURE_2D_ARRAY,
                        chunk < 0 ? 0 : TextureArrays.chunkTexture(chunk)
                    );
                }
            }
            // Unit 0 is restored before uniforms are uploaded and the mesh is drawn.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            class_284 list = shader.method_34582("ListBase");
            if (list != null) {
                // Offset of this run within the list block; the shader adds the instance index to
                // it.
                list.method_35649(listBase + i);
                list.method_1300();
            }
            GpuSkinning.Mesh mesh = meshes[first];
            GlStateManager._glBindVertexArray(mesh.vao);
            // Six indices per quad, two triangles each, drawn once per command in the run.
            GpuSkinning.bindIndices(quads[first]);
            GL31.glDrawElementsInstanced(
                GL11.GL_TRIANGLES, quads[first] * 6, GpuSkinning.indexType(),
                0L, j - i
            );
            PokemonRenderStats.gpuDraws++;
            PokemonRenderStats.deferredGroups++;
            // Four vertices per quad for every instance in the run.
            PokemonRenderStats.verticesDrawn += quads[first] * 4L * (j - i);
            i = j;
        }
        if (type != null) {
            endState(type, shader);
        }
    }

    /** Draws one command immediately with its own list record. */
    private static void drawSingle(int command) {
        // If the ring is full, the command returns without drawing.
        int list = STREAM.alloc(1);
        if (list < 0) {
            return;
        }
        STREAM.data().put(list * 4, records[command]);
        STREAM.upload();
        int[] one = {command};
        drawRuns(one, 1, list, false);
        // drawRuns counted this draw as a deferred group; the count is undone because it was drawn
        // inline.
        PokemonRenderStats.deferredGroups--;
    }

    private static class_5944 beginState(class_1921 type) {
        // After type.method_23516(), the current shader must be GpuSkinning.batchedShader.
        // Otherwise type.method_23518() is called, and null tells drawRuns to skip the run.
        type.method_23516();
        class_5944 shader = RenderSystem.getShader();
        if (shader == null || shader != GpuSkinning.batchedShader) {
            type.method_23518();
            return null;
        }
        shader.method_60897(
            class_293.class_5596.field_27382,
            RenderSystem.getModelViewMatrix(),
            RenderSystem.getProjectionMatrix(),
            class_310.method_1551().method_22683()
        );
        shader.method_34586();
        int program = shader.method_1270();
        // The stream buffer texture lives on unit 11.
        GlStateManager._activeTexture(GL13.GL_TEXTURE11);
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, STREAM.texture);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        // The Stream sampler reads unit 11, and each SlotArray sampler reads its matching unit
        // from 3 to 7.
        class_284.method_22095(class_284.method_22096(program, "Stream"), 11);
        for (int s = 0; s < 5; s++) {
            class_284.method_22095(class_284.method_22096(program, ARRAY_UNIFORMS[s]), ARRAY_UNITS[s]);
        }
        return shader;
    }

    private static void endState(class_1921 type, class_5944 shader) {
        // Unbinds the VAO and every texture unit that beginState and drawRuns bound, then ends the
        // shader and the type, in that order.
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
        for (int s = 0; s < 5; s++) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + ARRAY_UNITS[s]);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, 0);
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE11);
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        if (shader != null) {
            shader.method_34585();
        }
        type.method_23518();
    }
}
