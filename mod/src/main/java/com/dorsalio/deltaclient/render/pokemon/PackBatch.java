/*
 * Skins queued models on the GPU while a shader pack is active, captures the results by transform
 * feedback into shared vertex buffers, and draws them later with whichever shader is current when
 * each render type's state is cleared. beginPass resets the pass. submit writes pose records into
 * the shared stream, queues jobs per render type and writes one marker quad per type. When a type
 * is cleared, onClearState calls draw, which runs resolve to skin every waiting job in one
 * feedback pass and then issues merged indexed draws. All state is static, and calls belong on the
 * render thread between beginPass and endPass.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.mixin.LevelRendererBuffersAccessor;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_293;
import net.minecraft.class_296;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_761;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shader-pack path. Models are skinned by transform feedback into shared vertex buffers, one
 * pass per frame, and each render type's queued draws are issued when that type's state is
 * cleared.
 */
public final class PackBatch {
    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/PackBatch");

    /** Texels per skin record in the stream. */
    static final int RECORD_TEXELS = 9;

    /** Bytes per feedback vertex. */
    private static final int STRIDE = 56;
    /**
     * Smallest chunk resolve() creates, so a pass of small models does not get a buffer per
     * resolve; a larger batch gets a chunk of exactly its total.
     */
    private static final int MIN_CHUNK_VERTICES = 65536;
    /** Vertices one pass may skin; past it {@link #submit} returns false. */
    private static final int MAX_PASS_VERTICES = 4 << 20;
    /**
     * Edge length of the marker quad in pose units, small enough to vanish at the model's origin.
     */
    private static final float MARKER_SIZE = 0.0001F;

    /** Transform feedback outputs, in the order of the feedback vertex layout. */
    private static final String[] VARYINGS = {
        "outPosition", "outColor", "outUV0", "outOverlay", "outLight",
        "outNormal", "outEntity", "outMidUV", "outTangent",
    };

    /**
     * Linked feedback program, 0 until ensureProgram succeeds; once set it is reused for every
     * pass.
     */
    private static int program;
    /**
     * Sticky: after one failed build the program is not attempted again, and available() stays
     * false.
     */
    private static boolean programFailed;
    /**
     * Location of the ListBase uniform, set per mesh run in resolve() to the run's first list
     * texel.
     */
    private static int listBaseLocation;

    /**
     * Needs texture buffer support and a built program; the first render-thread call builds it.
     */
    public static boolean available() {
        return DeltaGpuCaps.textureBuffers() && ensureProgram();
    }

    /**
     * Off the render thread it returns false without building or marking failure, so a later
     * render-thread call can still succeed.
     */
    private static boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        if (programFailed || !RenderSystem.isOnRenderThread()) {
            return false;
        }
        int vs = 0;
        int fs = 0;
        int prog = 0;
        try {
            vs = compile(GL20.GL_VERTEX_SHADER, VERTEX_SOURCE);
            fs = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SOURCE);
            prog = GL20.glCreateProgram();
            GL20.glAttachShader(prog, vs);
            GL20.glAttachShader(prog, fs);
            // The vertex declaration is the feedback format itself: explicit input locations.
            for (int i = 0; i < GpuSkinning.FEEDBACK_ATTRIBUTES.length; i++) {
                // Input i takes the i-th feedback attribute name, so the meshes' feedback VAOs can
                // rely on fixed locations 0, 1, 2 and so on.
                GL20.glBindAttribLocation(prog, i, GpuSkinning.FEEDBACK_ATTRIBUTES[i]);
            }
            // Must be declared before linking; interleaved capture writes the varyings back to
            // back, 56 bytes per vertex, in the order vertexArray() reads them.
            GL30.glTransformFeedbackVaryings(prog, VARYINGS, GL30.GL_INTERLEAVED_ATTRIBS);
            GL20.glLinkProgram(prog);
            if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0) {
                throw new IllegalStateException("link: " + GL20.glGetProgramInfoLog(prog));
            }
            GlStateManager._glUseProgram(prog);
            // Sets the Stream sampler to 11, the texture unit resolve() binds the stream texture
            // buffer to.
            class_284.method_22095(GL20.glGetUniformLocation(prog, "Stream"), 11);
            GlStateManager._glUseProgram(0);
            listBaseLocation = GL20.glGetUniformLocation(prog, "ListBase");
            program = prog;
            // Zeroed so the finally block keeps the linked program; on any failure prog is still
            // non-zero and gets deleted there.
            prog = 0;
            LOGGER.info("Shader pack skinning path ready");
        } catch (Throwable t) {
            programFailed = true;
            LOGGER.error("Could not build the shader pack skinning program; models use the CPU path under shader packs", t);
            return false;
        } finally {
            // Shaders are deleted whether linking worked or not; a linked program no longer needs
            // them.
            if (vs != 0) {
                GL20.glDeleteShader(vs);
            }
            if (fs != 0) {
                GL20.glDeleteShader(fs);
            }
            if (prog != 0) {
                GL20.glDeleteProgram(prog);
            }
        }
        return true;
    }

    /**
     * Returns a compiled shader name, or deletes the shader and throws with its info log.
     */
    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("compile: " + log);
        }
        return shader;
    }

    // Per-job state for the current pass: the mesh, its vertex count, its record, and where the
    // feedback pass wrote it (chunk and first vertex, -1 until resolved).
    private static int passVertices;
    /**
     * Jobs added this pass; indices 0 to jobCount - 1 are valid in the parallel arrays below.
     */
    private static int jobCount;
    /**
     * Jobs below this index have been through resolve(); those from here to jobCount still wait
     * for feedback.
     */
    private static int resolved;
    /**
     * Parallel arrays indexed by job, grown together in addJob so they always share one length.
     */
    private static GpuSkinning.Mesh[] jobMesh = new GpuSkinning.Mesh[256];
    private static int[] jobVertices = new int[256];
    private static int[] jobRecord = new int[256];
    private static int[] jobChunk = new int[256];
    private static int[] jobFirst = new int[256];
    /**
     * Scratch permutation of job indices that resolve() sorts by mesh.
     */
    private static int[] order = new int[256];

    // The current pass's pending draws, grouped by render type.
    private static final Map<class_1921, Group> GROUPS = new IdentityHashMap<>();
    /**
     * Sum of all groups' counts; zero lets onClearState return at once.
     */
    private static int pending;
    /**
     * Set while draw runs, so a state clear caused by the draw itself does not re-enter and draw
     * again.
     */
    private static boolean drawing;
    /**
     * Scratch for the three entity ids written into each record, refilled on every submit.
     */
    private static final int[] IDS = new int[3];
    /**
     * Per layer: first the earlier layer with the same tint, or -1, then overwritten with that
     * layer's job index.
     */
    private static int[] slotJob = new int[16];

    /** The jobs queued for one render type, and whether its marker was written this pass. */
    private static final class Group {
        /**
         * Job indices in submission order; draw() sorts them in place by placement.
         */
        int[] jobs = new int[16];
        int count;
        /**
         * Set once this type's marker quad has been written this pass; cleared when the group is
         * drawn or dropped.
         */
        boolean marked;
    }

    private PackBatch() {
    }

    /** Whether the current pass was opened as active. */
    public static boolean passActive() {
        return passActive;
    }

    /**
     * False outside a pass and when the pass was opened unused; submit refuses work while false.
     */
    private static boolean passActive;

    /** Open a pass: drop pending draws, reset the jobs, and recycle the feedback buffers. */
    static void beginPass(boolean used) {
        // Pending draws refer to jobs about to be reset, so they are dropped first.
        dropPending();
        // Every group is empty at this point, so clearing the map loses no queued draw.
        if (GROUPS.size() > 2048) {
            // keep the map from growing without bound
            GROUPS.clear();
        }
        passActive = used;
        jobCount = 0;
        resolved = 0;
        passVertices = 0;
        // An unused pass leaves the buffers as they are; with no chunk yet, resolve() creates the
        // first one.
        if (used && !CHUNKS.isEmpty()) {
            if (CHUNKS.size() > 1) {
                // Collapse to one buffer as large as all chunks together, capped.
                int need = 0;
                // Example: chunks of 65536 and 100000 vertices are released and replaced by one of
                // 165536, so the next pass usually fits one buffer.
                for (Chunk chunk : CHUNKS) {
                    need += chunk.capacity;
                    release(chunk);
                }
                CHUNKS.clear();
                // Capped at MAX_PASS_VERTICES, 4 << 20 = 4194304 vertices, the most submit lets
                // one pass skin.
                CHUNKS.add(newChunk(Math.min(need, MAX_PASS_VERTICES)));
                return;
            }
            // One buffer: orphan its storage and start over.
            Chunk chunk = CHUNKS.get(0);
            // Reallocating the store at the same size orphans the old contents, so the driver need
            // not wait for earlier draws still reading them.
            chunk.used = 0;
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, chunk.buffer);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (long) chunk.capacity * STRIDE, GL15.GL_STREAM_COPY);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
    }

    /** Close the pass, dropping any draws still pending. */
    static void endPass() {
        dropPending();
        passActive = false;
    }

    /**
     * Empties every group's job list and marker flag; keys stay, so groups are reused next pass.
     */
    private static void dropPending() {
        if (pending == 0) {
            return;
        }
        for (Group group : GROUPS.values()) {
            group.count = 0;
            group.marked = false;
        }
        pending = 0;
    }

    /**
     * Allocates capacity * STRIDE bytes of stream-copy storage with used at 0; VAOs are added
     * later per vertex format.
     */
    private static Chunk newChunk(int capacity) {
        Chunk chunk = new Chunk();
        chunk.capacity = capacity;
        chunk.buffer = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, chunk.buffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (long) capacity * STRIDE, GL15.GL_STREAM_COPY);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        return chunk;
    }

    /**
     * Deletes the chunk's cached VAOs along with the buffer they point at.
     */
    private static void release(Chunk chunk) {
        for (int i = 0; i < chunk.vaoCount; i++) {
            GlStateManager._glDeleteVertexArrays(chunk.vaos[i]);
        }
        GlStateManager._glDeleteBuffers(chunk.buffer);
    }

    /**
     * Reaches the level renderer's buffer source through the accessor mixin, or returns null when
     * there is no level renderer.
     */
    private static class_4597 levelSource() {
        class_761 levelRenderer = class_310.method_1551().field_1769;
        if (levelRenderer == null) {
            return null;
        }
        return ((LevelRendererBuffersAccessor) levelRenderer).deltaclient$renderBuffers().method_23000();
    }

    /**
     * Queue one model for the pass's feedback skinning and its layers for deferred drawing.
     * Returns false when it cannot be queued.
     */
    static boolean submit(BonePalette bones, class_4587.class_4665 pose, LayerPlan plan,
                          int light, int overlay) {
        StreamRing stream = PokemonBatcher.STREAM;
        // Fails with no side effects when no pass is active or the stream is inactive.
        if (!passActive || !stream.active()) {
            return false;
        }

        SkinnedModel model = bones.model;
        int vertices = model.vertexCount;
        int layers = plan.slotCount;
        // Check every type before touching any shared state.
        for (int i = 0; i < layers; i++) {
            if (plan.types[i] == null) {
                return false;
            }
        }
        // An empty model counts as handled: no job, no marker, no stream space.
        if (vertices == 0) {
            return true;
        }
        class_4597 source = levelSource();
        if (source == null) {
            return false;
        }

        // Grown only; entries past the current layer count are stale.
        if (slotJob.length < layers) {
            slotJob = new int[layers];
        }
        // Layers that share a tint share one job.
        int jobs = 0;
        for (int i = 0; i < layers; i++) {
            int found = -1;
            // Example: tints A, B, A give slotJob -1, -1, 0 and jobs = 2, so the third layer
            // reuses the first layer's skinned vertices.
            for (int prior = 0; prior < i && found < 0; prior++) {
                if (plan.tints[prior] == plan.tints[i]) {
                    found = prior;
                }
            }
            slotJob[i] = found;
            if (found < 0) {
                jobs++;
            }
        }
        // Refused before any stream space is taken, so a full pass leaves the stream untouched.
        if (passVertices + jobs * vertices > MAX_PASS_VERTICES) {
            return false;
        }

        GpuSkinning.Mesh mesh = GpuSkinning.feedbackMesh(model);

        // A palette already written this pass is reused by its base texel; otherwise boneCount * 3
        // texels are needed, three rows per bone as the shader reads them.
        int shared = PokemonBatcher.sharedPalette(bones);
        int paletteTexels = shared >= 0 ? 0 : bones.boneCount * 3;
        // One extra texel per job stays reserved for the job's list entry in resolve().
        if (!stream.reserve(paletteTexels + jobs * (1 + RECORD_TEXELS))) {
            return false;
        }
        // Only palette and records are allocated now; the jobs texels held back by the reserve are
        // released and allocated later by resolve() for the job list.
        stream.release(paletteTexels + jobs * RECORD_TEXELS);
        int base = stream.alloc(paletteTexels + jobs * RECORD_TEXELS);
        if (base < 0) {
            // Hands back the list texels held for these jobs, since none was queued.
            stream.release(jobs);
            return false;
        }

        FloatBuffer data = stream.data();
        // The palette is written at base and registered through sharePalette so later models using
        // it this pass can skip writing it.
        int boneBase = shared;
        if (shared < 0) {
            PokemonBatcher.writePalette(data, base, bones);
            PokemonBatcher.sharePalette(bones, base);
            boneBase = base;
        }
        PokemonRenderStats.paletteBytes += (long) paletteTexels * 16L;

        // Each record: pose rows, normal matrix rows, light and overlay, bone base and entity ids,
        // then the tint.
        PackIris.entityIds(IDS);
        Matrix4f pm = pose.method_23761();
        Matrix3f nm = pose.method_23762();
        // Records follow the palette; e.g. base 100 with a 20-bone palette puts records at 160,
        // 169 and so on.
        int record = base + paletteTexels;
        for (int i = 0; i < layers; i++) {
            int job;
            // slotJob[i] names an earlier layer whose slot already holds a job index, because each
            // slot is rewritten at the end of its iteration.
            if (slotJob[i] >= 0) {
                // Same tint as an earlier layer: reuse its job.
                job = slotJob[slotJob[i]];
            } else {
                // Texel to float index: texel 160 starts at float 640. Pose rows are stored as
                // matrix rows so the shader can take dot products.
                int f = record * 4;
                data.put(f, pm.m00()).put(f + 1, pm.m10()).put(f + 2, pm.m20()).put(f + 3, pm.m30());
                data.put(f + 4, pm.m01()).put(f + 5, pm.m11()).put(f + 6, pm.m21()).put(f + 7, pm.m31());
                data.put(f + 8, pm.m02()).put(f + 9, pm.m12()).put(f + 10, pm.m22()).put(f + 11, pm.m32());
                data.put(f + 12, nm.m00()).put(f + 13, nm.m10()).put(f + 14, nm.m20()).put(f + 15, 0F);
                data.put(f + 16, nm.m01()).put(f + 17, nm.m11()).put(f + 18, nm.m21()).put(f + 19, 0F);
                data.put(f + 20, nm.m02()).put(f + 21, nm.m12()).put(f + 22, nm.m22()).put(f + 23, 0F);
                // Split into 16-bit halves so each float holds an exact integer; the shader joins
                // them back, e.g. 0x00F000F0 becomes 240 and 240.
                data.put(f + 24, light & 0xFFFF).put(f + 25, (light >>> 16) & 0xFFFF)
                    .put(f + 26, overlay & 0xFFFF).put(f + 27, (overlay >>> 16) & 0xFFFF);
                // boneBase is the palette's first texel, read by the shader as ids.x; the three
                // entity ids follow, each cut to 16 bits.
                data.put(f + 28, boneBase).put(f + 29, IDS[0] & 0xFFFF)
                    .put(f + 30, IDS[1] & 0xFFFF).put(f + 31, IDS[2] & 0xFFFF);
                // Tint as RGBA in 0..1.
                int color = plan.tints[i];
                // Channels come out of ARGB order: 0x80FF0000 gives red 1, green 0, blue 0 and
                // alpha 128/255, about 0.502.
                data.put(f + 32, ((color >>> 16) & 0xFF) / 255F).put(f + 33, ((color >>> 8) & 0xFF) / 255F)
                    .put(f + 34, (color & 0xFF) / 255F).put(f + 35, ((color >>> 24) & 0xFF) / 255F);
                // The record position is the job's key into the stream; its placement in a chunk
                // is filled in later by resolve().
                job = addJob(mesh, vertices, record);
                record += RECORD_TEXELS;
            }
            slotJob[i] = job;
        }
        for (int i = 0; i < layers; i++) {
            class_1921 type = plan.types[i];
            Group group = GROUPS.get(type);
            if (group == null) {
                group = new Group();
                GROUPS.put(type, group);
            }
            if (group.count == group.jobs.length) {
                group.jobs = Arrays.copyOf(group.jobs, group.count * 2);
            }
            // Each layer adds one entry even when its job is shared, so one job can be drawn under
            // several render types.
            group.jobs[group.count++] = slotJob[i];
            pending++;
            if (!group.marked) {
                group.marked = true;
                // One marker per type per pass puts the type into the level's buffers.
                marker(source, type, pm);
            }
        }
        // Counts skinned vertices, not draws: layers sharing a tint add nothing beyond their job.
        passVertices += jobs * vertices;
        return true;
    }

    /**
     * Appends a job with placement -1, doubling all five arrays together when full.
     */
    private static int addJob(GpuSkinning.Mesh mesh, int vertices, int recordBase) {
        if (jobCount == jobRecord.length) {
            int grown = jobCount * 2;
            jobMesh = Arrays.copyOf(jobMesh, grown);
            jobVertices = Arrays.copyOf(jobVertices, grown);
            jobRecord = Arrays.copyOf(jobRecord, grown);
            jobChunk = Arrays.copyOf(jobChunk, grown);
            jobFirst = Arrays.copyOf(jobFirst, grown);
        }
        int job = jobCount++;
        jobMesh[job] = mesh;
        jobVertices[job] = vertices;
        jobRecord[job] = recordBase;
        jobChunk[job] = -1;
        jobFirst[job] = -1;
        return job;
    }

    /**
     * Write a tiny quad at the pose's origin into the type's buffer, so the type is set up and
     * cleared like any other entity layer.
     */
    private static void marker(class_4597 source, class_1921 type, Matrix4f pose) {
        // The wrapped type is what the level buffers key on; onClearState unwraps it to find the
        // group.
        class_4588 consumer = source.getBuffer(PackIris.wrapEntity(type));
        // Translation column of the pose, so the quad sits at the model's origin.
        float x = pose.m30();
        float y = pose.m31();
        float z = pose.m32();
        float e = MARKER_SIZE;
        int c = 0xFFFFFF;
        int o = class_4608.field_21444;
        int l = 15728880;
        // Four corners of an e-by-e square in the XY plane starting at the pose origin.
        consumer.method_23919(x, y, z, c, 0F, 0F, o, l, 0F, 0F, 1F);
        consumer.method_23919(x + e, y, z, c, 1F, 0F, o, l, 0F, 0F, 1F);
        consumer.method_23919(x + e, y + e, z, c, 1F, 1F, o, l, 0F, 0F, 1F);
        consumer.method_23919(x, y + e, z, c, 0F, 1F, o, l, 0F, 0F, 1F);
    }

    /** CPU path under a pack: skin and write into the level's entity buffers. */
    static void drawCpu(BonePalette bones, class_4587.class_4665 pose, LayerPlan plan,
                        int light, int overlay) {
        class_4597 source = levelSource();
        if (source == null) {
            return;
        }
        // Skins once into SKINNER, then writes that result once per non-null layer with the
        // layer's tint.
        SKINNER.skin(bones, pose);
        for (int slot = 0; slot < plan.slotCount; slot++) {
            class_1921 type = plan.types[slot];
            if (type == null) {
                continue;
            }
            SKINNER.write(source.getBuffer(PackIris.wrapEntity(type)), plan.tints[slot], light, overlay);
        }
    }

    private static final CpuSkinner SKINNER = new CpuSkinner();

    /**
     * Run the feedback for every job not yet resolved, in one transform feedback pass. Jobs are
     * ordered by mesh so each mesh takes one instanced draw.
     */
    private static void resolve() {
        // Only jobs added since the last resolve are skinned, so each job goes through feedback at
        // most once per pass.
        int first = resolved;
        int n = jobCount - first;
        if (n == 0) {
            return;
        }
        // Marked resolved before the allocation check, so jobs left unplaced by a failure are not
        // retried.
        resolved = jobCount;

        StreamRing stream = PokemonBatcher.STREAM;
        // Frees the list texels held by submit so alloc can return n consecutive texels.
        stream.release(n);
        int listBase = stream.alloc(n);
        if (listBase < 0) {
            // No room for the job list: the jobs stay unplaced and draw() skips them.
            return;
        }
        if (order.length < n) {
            order = new int[Math.max(n, order.length * 2)];
        }
        for (int i = 0; i < n; i++) {
            order[i] = first + i;
        }
        GpuSkinning.Mesh[] meshes = jobMesh;
        // Mesh id first, then job index, so each mesh's jobs are adjacent and keep submission
        // order.
        IntArrays.quickSort(order, 0, n, (a, b) -> {
            int byMesh = Integer.compare(meshes[a].id, meshes[b].id);
            return byMesh != 0 ? byMesh : Integer.compare(a, b);
        });
        int total = 0;
        FloatBuffer floats = stream.data();
        for (int i = 0; i < n; i++) {
            // List texel listBase + i holds the record position of the i-th sorted job; the shader
            // reads it at ListBase + gl_InstanceID.
            floats.put((listBase + i) * 4, jobRecord[order[i]]);
            total += jobVertices[order[i]];
        }
        // Uploads the stream, including palettes and records written by submit, before the
        // feedback draws read it.
        stream.upload();

        int ci = CHUNKS.size() - 1;
        Chunk chunk = ci < 0 ? null : CHUNKS.get(ci);
        // The last chunk is reused when the batch fits after its used vertices; e.g. 1000 vertices
        // with 65000 of 65536 used opens a new 65536 chunk.
        if (chunk == null || chunk.used + total > chunk.capacity) {
            chunk = newChunk(Math.max(total, MIN_CHUNK_VERTICES));
            CHUNKS.add(chunk);
            ci = CHUNKS.size() - 1;
        }

        GlStateManager._glUseProgram(program);
        // The prior active unit is restored at the end.
        int priorUnit = GlStateManager._getActiveTexture();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + 11);
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, stream.texture);
        // Only captured vertices matter, so rasterization is off and the fragment stage never
        // runs.
        GL11.glEnable(GL30.GL_RASTERIZER_DISCARD);
        // Captures exactly total vertices, starting right after the chunk's used part.
        GL30.glBindBufferRange(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, chunk.buffer,
            (long) chunk.used * STRIDE, (long) total * STRIDE);
        // Points, so each input vertex yields one captured vertex, in draw order.
        GL30.glBeginTransformFeedback(GL11.GL_POINTS);

        // Capture follows draw order, instance by instance within an instanced draw, so each job's
        // first vertex is the running cursor.
        int cursor = chunk.used;
        for (int i = 0; i < n; ) {
            GpuSkinning.Mesh mesh = jobMesh[order[i]];
            int vertices = jobVertices[order[i]];
            int j = i;
            // A run of consecutive sorted jobs with the same mesh becomes one instanced draw,
            // using the run's first job's vertex count.
            while (j < n && jobMesh[order[j]] == mesh) {
                jobChunk[order[j]] = ci;
                jobFirst[order[j]] = cursor;
                cursor += vertices;
                j++;
            }
            GlStateManager._glBindVertexArray(mesh.feedbackVao);
            // The run starts at sorted position i, so its list entries begin at listBase + i.
            class_284.method_22095(listBaseLocation, listBase + i);
            GL31.glDrawArraysInstanced(GL11.GL_POINTS, 0, vertices, j - i);
            i = j;
        }

        GL30.glEndTransformFeedback();
        GL30.glBindBufferBase(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 0);
        GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
        GlStateManager._activeTexture(priorUnit);
        GlStateManager._glUseProgram(0);
        // Advancing used lets a later resolve in the same pass append after these vertices.
        chunk.used = cursor;
    }

    /**
     * Hook for a render state being cleared: if it is a render type with pending draws, draw
     * them now.
     */
    public static void onClearState(class_4668 shard) {
        // Only render types with queued draws are handled; the drawing flag blocks re-entry.
        if (pending == 0 || drawing || !(shard instanceof class_1921 type)) {
            return;
        }
        // Looked up by the unwrapped type, matching the keys submit used.
        Group group = GROUPS.get(PackIris.unwrap(type));
        if (group == null || group.count == 0) {
            return;
        }
        drawing = true;
        try {
            draw(group);
        } catch (RuntimeException e) {
            LOGGER.error("Shader pack batch draw failed", e);
        } finally {
            // The group is emptied even when drawing threw, keeping pending equal to the sum of
            // group counts.
            pending -= group.count;
            group.count = 0;
            group.marked = false;
            drawing = false;
        }
    }

    /**
     * Draw a group's jobs with the current shader, merging jobs that lie back to back in one
     * chunk into a single draw.
     */
    private static void draw(Group group) {
        // Feeds back any jobs added since the last resolve before their vertices are read.
        resolve();
        class_5944 shader = RenderSystem.getShader();
        if (shader == null) {
            return;
        }
        // Sort by (chunk, first vertex) so neighbours merge; unplaced jobs go last and are cut.
        int[] jobs = group.jobs;
        // Sorting by place puts back-to-back jobs next to each other so the merge loop below can
        // join them.
        IntArrays.quickSort(jobs, 0, group.count, (a, b) ->
            Long.compare(place(a), place(b)));
        int live = group.count;
        // Unplaced jobs sort last and are cut from the live count, so they are never drawn.
        while (live > 0 && jobFirst[jobs[live - 1]] < 0) {
            live--;
        }
        if (live == 0) {
            return;
        }

        shader.method_60897(class_293.class_5596.field_27382,
            RenderSystem.getModelViewMatrix(),
            RenderSystem.getProjectionMatrix(),
            class_310.method_1551().method_22683());
        shader.method_34586();
        class_293 format = shader.method_35786();
        int currentChunk = -1;
        for (int i = 0; i < live;) {
            int job = group.jobs[i];
            int chunkIndex = jobChunk[job];
            int first = jobFirst[job];
            int end = first + jobVertices[job];
            int j = i + 1;
            // Extends the run while the next job is in the same chunk and starts where the run
            // ends; e.g. jobs at 0 and 400 with 400 vertices each draw as one run of 800.
            while (j < live && jobChunk[group.jobs[j]] == chunkIndex && jobFirst[group.jobs[j]] == end) {
                end += jobVertices[group.jobs[j]];
                j++;
            }
            Chunk chunk = CHUNKS.get(chunkIndex);
            // The VAO is rebound only when the chunk changes, which the sort limits to once per
            // chunk.
            if (chunkIndex != currentChunk) {
                GlStateManager._glBindVertexArray(vertexArray(chunk, format));
                currentChunk = chunkIndex;
            }
            // Index data must cover quads up to the run's end, end / 4 of them.
            GpuSkinning.bindIndices(end / 4);
            // Each 4-vertex quad takes 6 indices; the byte offset skips the quads before first,
            // e.g. first 400 with 16-bit indices skips 100 quads, 600 indices, 1200 bytes.
            int quads = (end - first) / 4;
            int type = GpuSkinning.indexType();
            long step = type == GL11.GL_UNSIGNED_SHORT ? 2L : 4L;
            GlStateManager._drawElements(GL11.GL_TRIANGLES,
                quads * 6, type, (long) (first / 4) * 6 * step);
            PokemonRenderStats.gpuDraws++;
            PokemonRenderStats.deferredGroups++;
            PokemonRenderStats.verticesDrawn += end - first;
            i = j;
        }
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
        shader.method_34585();
    }

    /** Ascending (chunk, first) order; jobs the feedback pass never placed sort after everything. */
    private static long place(int job) {
        // Unplaced jobs map to the largest value and sort last.
        if (jobFirst[job] < 0) {
            return Long.MAX_VALUE;
        }
        // Chunk in the high 32 bits, first vertex in the low, so chunk 1 at vertex 512 gives (1 <<
        // 32) | 512 and sorts after every vertex of chunk 0.
        return ((long) jobChunk[job] << 32) | (jobFirst[job] & 0xFFFFFFFFL);
    }

    /**
     * Returns a VAO over the chunk's buffer laid out for format, cached by format identity so each
     * chunk and format pair is set up once.
     */
    private static int vertexArray(Chunk chunk, class_293 format) {
        for (int i = 0; i < chunk.vaoCount; i++) {
            if (chunk.formats[i] == format) {
                return chunk.vaos[i];
            }
        }
        int vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(vao);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, chunk.buffer);
        List<String> names = format.method_34445();
        List<class_296> elements = format.method_1357();
        // Locations follow the format's element order; known names map to fixed offsets in the
        // 56-byte feedback vertex, and unknown names get no array.
        for (int i = 0; i < names.size() && i < elements.size(); i++) {
            class_296.class_298 use = elements.get(i).comp_2845();
            switch (names.get(i)) {
                case "Position" -> attribute(i, 3, GL11.GL_FLOAT, 0, use);
                case "Color" -> attribute(i, 4, GL11.GL_UNSIGNED_BYTE, 12, use);
                case "UV0" -> attribute(i, 2, GL11.GL_FLOAT, 16, use);
                case "UV1" -> attribute(i, 2, GL11.GL_SHORT, 24, use);
                case "UV2" -> attribute(i, 2, GL11.GL_SHORT, 28, use);
                case "Normal" -> attribute(i, 3, GL11.GL_BYTE, 32, use);
                // The shader writes ids as an ivec2 of packed halves, so bytes 36 to 41 read back
                // as the three 16-bit ids in order.
                case "iris_Entity" -> attribute(i, 3, GL11.GL_UNSIGNED_SHORT, 36, use);
                case "mc_midTexCoord" -> attribute(i, 2, GL11.GL_FLOAT, 44, use);
                case "at_tangent" -> attribute(i, 4, GL11.GL_BYTE, 52, use);
                default -> {
                }
            }
        }
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        if (chunk.vaoCount == chunk.vaos.length) {
            chunk.formats = Arrays.copyOf(chunk.formats, chunk.vaoCount * 2);
            chunk.vaos = Arrays.copyOf(chunk.vaos, chunk.vaoCount * 2);
        }
        chunk.formats[chunk.vaoCount] = format;
        chunk.vaos[chunk.vaoCount++] = vao;
        return vao;
    }

    /**
     * Enables loc and points it at offset within the 56-byte stride.
     */
    private static void attribute(int loc, int count, int type, long offset, class_296.class_298 use) {
        GlStateManager._enableVertexAttribArray(loc);
        // With the first usage, float data keeps a float pointer and other types an integer
        // pointer; the next two usages normalize; any other passes values unnormalized.
        switch (use) {
            case field_1636 -> {
                if (type == GL11.GL_FLOAT) {
                    GlStateManager._vertexAttribPointer(loc, count, type, false, STRIDE, offset);
                } else {
                    GlStateManager._vertexAttribIPointer(loc, count, type, STRIDE, offset);
                }
            }
            case field_1635, field_1632 -> GlStateManager._vertexAttribPointer(loc, count, type, true, STRIDE, offset);
            default -> GlStateManager._vertexAttribPointer(loc, count, type, false, STRIDE, offset);
        }
    }

    /**
     * One transform feedback target: capacity and used count vertices, and used grows as resolve()
     * appends.
     */
    private static final class Chunk {
        int buffer;
        int capacity;
        int used;
        class_293[] formats = new class_293[2];
        int[] vaos = new int[2];
        int vaoCount;
    }

    /**
     * Chunks in creation order; jobChunk indexes this list, which is only cleared at pass start.
     */
    private static final List<Chunk> CHUNKS = new ArrayList<>();

    /**
     * Each instance reads its record position from the list, then the record's rows, light and
     * overlay, ids and tint, and the bone's three rows at ids.x + BoneIndex * 3. Cross products of
     * the bone's columns form its cofactor matrix, so normals stay correct under non-uniform
     * scale; they flip when the pose mirrors and fall back to +Y when zero. packBytes stores
     * components as signed bytes, e.g. -1 becomes -127 & 255 = 129.
     */
    private static final String VERTEX_SOURCE = """
        #version 150

        in vec3 Position;
        in vec2 UV0;
        in int BoneIndex;
        in vec3 FaceNormal;
        in vec4 Tangent;
        in vec2 MidUV;

        uniform samplerBuffer Stream;
        uniform int ListBase;

        out vec3 outPosition;
        flat out uint outColor;
        out vec2 outUV0;
        flat out int outOverlay;
        flat out int outLight;
        flat out int outNormal;
        flat out ivec2 outEntity;
        out vec2 outMidUV;
        flat out int outTangent;

        int packBytes(vec4 v) {
            ivec4 b = ivec4(round(clamp(v, -1.0, 1.0) * 127.0)) & 255;
            return b.x | (b.y << 8) | (b.z << 16) | (b.w << 24);
        }

        void main() {
            int record = int(texelFetch(Stream, ListBase + gl_InstanceID).x);
            vec4 p0 = texelFetch(Stream, record);
            vec4 p1 = texelFetch(Stream, record + 1);
            vec4 p2 = texelFetch(Stream, record + 2);
            vec3 q0 = texelFetch(Stream, record + 3).xyz;
            vec3 q1 = texelFetch(Stream, record + 4).xyz;
            vec3 q2 = texelFetch(Stream, record + 5).xyz;
            vec4 lightOverlay = texelFetch(Stream, record + 6);
            vec4 ids = texelFetch(Stream, record + 7);
            vec4 tint = texelFetch(Stream, record + 8);

            int row = int(ids.x) + BoneIndex * 3;
            vec4 r0 = texelFetch(Stream, row);
            vec4 r1 = texelFetch(Stream, row + 1);
            vec4 r2 = texelFetch(Stream, row + 2);

            vec4 local = vec4(Position, 1.0);
            vec4 modelPos = vec4(dot(r0, local), dot(r1, local), dot(r2, local), 1.0);
            outPosition = vec3(dot(p0, modelPos), dot(p1, modelPos), dot(p2, modelPos));

            vec3 c0 = vec3(r0.x, r1.x, r2.x);
            vec3 c1 = vec3(r0.y, r1.y, r2.y);
            vec3 c2 = vec3(r0.z, r1.z, r2.z);
            vec3 b = cross(c1, c2) * FaceNormal.x + cross(c2, c0) * FaceNormal.y + cross(c0, c1) * FaceNormal.z;
            vec3 n = vec3(dot(q0, b), dot(q1, b), dot(q2, b));
            if (dot(p0.xyz, cross(p1.xyz, p2.xyz)) < 0.0) n = -n;
            float len = length(n);
            n = len > 0.0 ? n / len : vec3(0.0, 1.0, 0.0);

            vec3 t = c0 * Tangent.x + c1 * Tangent.y + c2 * Tangent.z;
            t = vec3(dot(p0.xyz, t), dot(p1.xyz, t), dot(p2.xyz, t));
            len = length(t);
            t = len > 0.0 ? t / len : vec3(1.0, 0.0, 0.0);

            vec4 c = clamp(tint, 0.0, 1.0) * 255.0 + 0.5;
            outColor = uint(c.r) | (uint(c.g) << 8) | (uint(c.b) << 16) | (uint(c.a) << 24);
            outUV0 = UV0;
            outOverlay = (int(lightOverlay.z) & 65535) | (int(lightOverlay.w) << 16);
            outLight = (int(lightOverlay.x) & 65535) | (int(lightOverlay.y) << 16);
            outNormal = packBytes(vec4(n, 0.0));
            outEntity = ivec2((int(ids.y) & 65535) | ((int(ids.z) & 65535) << 16), int(ids.w) & 65535);
            outMidUV = MidUV;
            outTangent = packBytes(vec4(t, Tangent.w));
            gl_Position = vec4(0.0, 0.0, 0.0, 1.0);
        }
        """;

    /**
     * Never rasterized, since resolve() enables rasterizer discard; the stage only lets the
     * program link.
     */
    private static final String FRAGMENT_SOURCE = """
        #version 150

        out vec4 fragColor;

        void main() {
            fragColor = vec4(0.0);
        }
        """;
}
