/*
 * Pools GL textures, looked up by resource id, as layers of shared 2D texture arrays so that draws
 * with different textures can bind one array. get resolves an id through a one-entry cache, then
 * ENTRIES, then UNSUPPORTED, and only after those calls add. add reads the source's size, picks or
 * creates a Chunk and copies the pixels into a layer. sourceChanged, textureReplaced and clear
 * keep the pool consistent when sources are redrawn, replaced or everything is reset. Layers that
 * are dropped go onto their chunk's free list and are reused before new ones; an exact-size array
 * is deleted with its only layer.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.opengl.ARBCopyImage;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies textures into layers of pooled texture arrays, so draws using different
 * textures can share one binding.
 *
 * <p>Textures that fit a size class share an array of that class; larger ones get an
 * array of exactly their size holding their mip levels. Textures that cannot be
 * pooled resolve to {@code null} and the caller falls back to the per-texture path.
 */
public final class TextureArrays {

    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/TextureArrays");

    /** Side lengths of the pooled size classes. */
    private static final int[] CLASSES = {64, 128, 256, 512, 1024};
    /** Layers per array in each class, capped by {@link DeltaGpuCaps#maxArrayLayers()}. */
    private static final int[] CAPACITY = {256, 128, 64, 16, 4};
    /** Largest side a texture outside the size classes may have to get an array of its own. */
    private static final int MAX_EXACT_SIZE = 8192;

    /** A pooled texture: its array, its layer and the part of the layer it covers. */
    public static final class Entry {
        final Chunk chunk;
        /**
         * Index into the chunk's array; it returns to chunk.free when the entry is dropped, or its
         * exact-size array is deleted.
         */
        final int layer;
        /** Fraction of the layer's width and height the source covers. */
        final float uScale;
        final float vScale;
        /**
         * These record the source GL texture and its level-0 size at the time of the copy.
         * sourceChanged compares against them to decide whether the layer can be refreshed in
         * place.
         */
        final int sourceId;
        final int width;
        final int height;
        Entry(Chunk chunk, int layer, float uScale, float vScale,
                      int sourceId, int width, int height) {
            this.chunk = chunk;
            this.layer = layer;
            this.uScale = uScale;
            this.vScale = vScale;
            this.sourceId = sourceId;
            this.width = width;
            this.height = height;
        }
    }

    /** A pooled {@code TEXTURE_2D_ARRAY}; each layer holds one texture. */
    static final class Chunk {
        /**
         * Equals the chunk's index in CHUNKS, which chunkTexture relies on to map an id back to
         * its GL texture.
         */
        final int id;
        final int glTexture;
        final int width;
        final int height;
        final int capacity;
        /**
         * Size-class chunks have one level; exact-size chunks have the source's mip count, at most
         * eight.
         */
        final int levels;
        /**
         * Counts layers handed out from the top and shrinks only when a copy fails. Returned
         * layers go to free instead, and add takes from free first, most recently freed first.
         */
        int used;
        final IntArrayList free = new IntArrayList();
        /** Bytes counted for this array when it was allocated. */
        long allocated;
        /** Set once an exact-size array has been deleted on release of its only layer. */
        boolean deleted;
        Chunk(int id, int glTexture, int width, int height, int capacity, int levels) {
            this.id = id;
            this.glTexture = glTexture;
            this.width = width;
            this.height = height;
            this.capacity = capacity;
            this.levels = levels;
        }
    }

    private static final Map<class_2960, Entry> ENTRIES = new HashMap<>();
    /** Sources that will never pool, so {@link #add} runs once per id. */
    private static final Map<class_2960, Boolean> UNSUPPORTED = new HashMap<>();
    private static final List<Chunk> CHUNKS = new ArrayList<>();

    /** The array currently being filled for each size class. */
    private static final Chunk[] OPEN = new Chunk[CLASSES.length];

    private static long bytes;
    /**
     * A one-entry cache compared by reference. Every path that drops an entry resets lastLocation
     * so the cache cannot return a stale entry.
     */
    private static class_2960 lastLocation;
    private static Entry lastEntry;

    private TextureArrays() {
    }

    public static Entry get(class_2960 location) {
        return get(location, false);
    }

    /**
     * @param allowDynamic also pool dynamic textures; one that cannot be read back
     *                     yet is tried again on a later call.
     */
    public static Entry get(class_2960 location, boolean allowDynamic) {
        // The null check stops the initial null lastLocation from matching a null argument.
        if (location == lastLocation && location != null) {
            return lastEntry;
        }
        Entry entry = ENTRIES.get(location);
        if (entry != null) {
            lastLocation = location;
            lastEntry = entry;
            return entry;
        }
        if (UNSUPPORTED.containsKey(location)) {
            return null;
        }
        // The flag is static and reset here because add reports a retryable failure through it,
        // not through its return value.
        retryLater = false;
        entry = add(location, allowDynamic);
        if (entry == null) {
            // Only settled failures are cached against the id.
            if (!retryLater) {
                // A dynamic texture looked up without allowDynamic also ends up here. A later call
                // with allowDynamic set then gets null until textureReplaced or clear removes the
                // mark.
                UNSUPPORTED.put(location, Boolean.TRUE);
            }
        } else {
            ENTRIES.put(location, entry);
        }
        return entry;
    }

    /** Set by {@link #add} when a rejection should not be remembered. */
    private static boolean retryLater;

    /**
     * Re-copies pooled textures whose source GL texture changed. Entries whose size
     * changed or whose copy fails are dropped.
     */
    public static void sourceChanged(int glTexture) {
        if (ENTRIES.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<class_2960, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Entry e = it.next().getValue();
            if (e.sourceId != glTexture) {
                continue;
            }
            // The size queries read whatever texture is bound to GL_TEXTURE_2D, so the source is
            // bound first and stays bound afterward.
            GlStateManager._bindTexture(glTexture);
            int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            // Because of the short circuit, copy runs only when the size still matches the
            // recorded one, so a resized source never writes past its layer.
            if (w != e.width || h != e.height || !copy(glTexture, w, h, e.chunk, e.layer)) {
                // Drop it so it is pooled again on its next lookup.
                it.remove();
                // The layer is released, and the one-entry cache is reset so it cannot return the
                // dropped entry.
                lastLocation = null;
                release(e);
            }
        }
    }

    /**
     * Forgets everything known about a replaced texture, on the render thread.
     */
    public static void textureReplaced(class_2960 id) {
        // Deferring keeps invalidation on the render thread, where the GL work of this class runs.
        if (RenderSystem.isOnRenderThread()) {
            invalidate(id);
        } else {
            RenderSystem.recordRenderCall(() -> invalidate(id));
        }
    }

    private static void invalidate(class_2960 id) {
        // Clearing the unsupported mark too lets the replacement be tried afresh on its next
        // lookup.
        UNSUPPORTED.remove(id);
        Entry e = ENTRIES.remove(id);
        lastLocation = null;
        if (e != null) {
            // A pooled slot keeps the stale content; it is overwritten when reused, and the
            // entry no longer points at it.
            release(e);
        }
    }

    /** Returns a dropped entry's layer; an exact-size array, holding only that layer, is deleted. */
    private static void release(Entry e) {
        Chunk c = e.chunk;
        if (Math.max(c.width, c.height) <= CLASSES[CLASSES.length - 1]) {
            c.free.add(e.layer);
            return;
        }
        GlStateManager._deleteTexture(c.glTexture);
        c.deleted = true;
        bytes -= c.allocated;
    }

    private static Entry add(class_2960 location, boolean allowDynamic) {
        // Dynamic textures are only pooled when the caller allows it.
        class_1044 texture = class_310.method_1551().method_1531().method_4619(location);
        // This rejection does not set retryLater, so get remembers it as unsupported.
        if (texture instanceof class_1043 && !allowDynamic) {
            return null;
        }
        // Binding the source's GL id makes the size queries below, and the level count further
        // down, read this texture.
        int source = texture.method_4624();
        GlStateManager._bindTexture(source);
        int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // A zero or negative size means nothing could be read. Only when dynamic textures are
        // allowed is the failure left unmarked for a retry.
        if (w <= 0 || h <= 0) {
            // Its size could not be read; a dynamic texture is tried again later.
            retryLater = allowDynamic;
            return null;
        }
        Chunk chunk = null;
        // Use the smallest size class that fits, starting a new array when the open
        // one is full.
        int largest = Math.max(w, h);
        // The first class whose side covers the larger dimension is taken. For example, a 100x60
        // texture has largest side 100, skips the 64 class and lands in the 128 class.
        for (int c = 0; c < CLASSES.length; c++) {
            if (largest <= CLASSES[c]) {
                chunk = OPEN[c];
                // A new array starts only when the open one has neither untouched nor freed
                // layers. The old array stays in CHUNKS with its entries but is no longer offered
                // to add.
                if (chunk == null || chunk.used == chunk.capacity && chunk.free.isEmpty()) {
                    // The layer count is the class capacity or the GPU's layer limit, whichever is
                    // lower.
                    chunk = createChunk(CLASSES[c], CLASSES[c],
                        Math.min(CAPACITY[c], DeltaGpuCaps.maxArrayLayers()), 1);
                    // OPEN keeps its previous value, and get marks the texture unsupported because
                    // retryLater is false.
                    if (chunk == null) {
                        return null;
                    }
                    OPEN[c] = chunk;
                }
                break;
            }
        }
        if (chunk == null) {
            // Too large for an array of its own: either beyond MAX_EXACT_SIZE or beyond the GPU's
            // texture size limit.
            if (largest > MAX_EXACT_SIZE || w > DeltaGpuCaps.maxTextureSize()
                    || h > DeltaGpuCaps.maxTextureSize()) {
                return null;
            }
            // Outside the size classes: an array of exactly this size, with as many
            // mip levels as the source has (at most eight).
            int levels = 1;
            // Counts consecutive levels with a positive width on the still-bound source, capped at
            // eight. A 2048x1024 texture with a full mip chain therefore gets 8 levels, not 12.
            while (levels < 8 && GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, levels,
                    GL11.GL_TEXTURE_WIDTH) > 0) {
                levels++;
            }
            // An exact-size array holds a single layer, so each large texture gets its own array.
            chunk = createChunk(w, h, 1, levels);
            if (chunk == null) {
                return null;
            }
        }
        boolean recycled = !chunk.free.isEmpty();
        int layer = recycled ? chunk.free.removeInt(chunk.free.size() - 1) : chunk.used++;
        // On a failed copy, the layer is given back the same way it was taken, so no slot is lost.
        if (!copy(source, w, h, chunk, layer)) {
            if (recycled) {
                chunk.free.add(layer);
            } else {
                chunk.used--;
            }
            return null;
        }
        // The scales are the fraction of the layer covered: 100x60 in a 128 array gives 0.78125
        // and 0.46875, and an exact-size array gives 1 and 1.
        return new Entry(chunk, layer, (float) w / chunk.width, (float) h / chunk.height, source, w, h);
    }

    private static Chunk createChunk(int width, int height, int capacity, int levels) {
        int id = GlStateManager._genTexture();
        GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, id);
        // Filtering is nearest within a level; with mips, it blends linearly between levels.
        GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MIN_FILTER,
            levels > 1 ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST);
        GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // MAX_LEVEL limits sampling to the allocated levels, so a single-level array is complete
        // without mipmaps.
        GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL12.GL_TEXTURE_MAX_LEVEL, levels - 1);
        long allocated = 0;
        int w = width;
        int h = height;
        for (int level = 0; level < levels; level++) {
            // Null data only reserves storage for every layer of this level; the contents arrive
            // later through copy.
            GL12.glTexImage3D(GL30.GL_TEXTURE_2D_ARRAY, level, GL11.GL_RGBA8,
                w, h, capacity, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
            // Estimated at 4 bytes per RGBA8 texel. For example, a 256-class array of 64 layers
            // adds 256*256*4*64 bytes, which is 16 MiB.
            allocated += (long) w * h * 4 * capacity;
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
        }
        GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, 0);
        // A single error check covers every level. Any error, including one left pending by
        // earlier GL calls, discards the whole array.
        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            GlStateManager._deleteTexture(id);
            LOGGER.warn("Could not allocate a {}x{}x{} texture array; those textures draw unbatched",
                width, height, capacity);
            return null;
        }
        bytes += allocated;
        Chunk chunk = new Chunk(CHUNKS.size(), id, width, height, capacity, levels);
        chunk.allocated = allocated;
        CHUNKS.add(chunk);
        return chunk;
    }

    /** Copies each of the chunk's mip levels of the source into one layer. */
    private static boolean copy(int source, int width, int height, Chunk chunk, int layer) {
        int w = width;
        int h = height;
        // Sizes halve the way GL sizes mip levels. A 300x200 source with three levels copies
        // 300x200, then 150x100, then 75x50.
        for (int level = 0; level < chunk.levels; level++) {
            if (!copyLevel(source, level, w, h, chunk, layer)) {
                return false;
            }
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
        }
        return true;
    }

    private static boolean copyLevel(int source, int level, int width, int height,
                                     Chunk chunk, int layer) {
        if (DeltaGpuCaps.copyImage()) {
            // A copy entirely on the GPU from the 2D texture's level into the array's level at
            // this layer; a depth of 1 limits it to that one layer.
            ARBCopyImage.glCopyImageSubData(
                source, GL11.GL_TEXTURE_2D, level, 0, 0, 0,
                chunk.glTexture, GL30.GL_TEXTURE_2D_ARRAY, level, 0, 0, layer,
                width, height, 1);
            return GL11.glGetError() == GL11.GL_NO_ERROR;
        }
        // Without ARB_copy_image, read the level back and upload it into the layer.
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        try {
            GlStateManager._bindTexture(source);
            // glGetTexImage writes the whole level, so the buffer must match that level's exact
            // size, which the halving in copy provides.
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, chunk.glTexture);
            GL12.glTexSubImage3D(GL30.GL_TEXTURE_2D_ARRAY, level, 0, 0, layer,
                width, height, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, 0);
            return GL11.glGetError() == GL11.GL_NO_ERROR;
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    static int chunkTexture(int chunkId) {
        // Valid only for ids handed out since the last clear, because clear empties CHUNKS and ids
        // restart at 0.
        return CHUNKS.get(chunkId).glTexture;
    }

    public static String describe() {
        // Integer division rounds down to whole MiB. Only pooled textures are counted, not
        // unsupported ones.
        return ENTRIES.size() + " textures in " + CHUNKS.size() + " arrays, "
            + (bytes / (1024 * 1024)) + " MiB";
    }

    public static void clear() {
        for (Chunk chunk : CHUNKS) {
            // Deleting the arrays invalidates every Entry handed out earlier, so none may be used
            // after clear.
            if (!chunk.deleted) {
                GlStateManager._deleteTexture(chunk.glTexture);
            }
        }
        CHUNKS.clear();
        ENTRIES.clear();
        lastLocation = null;
        UNSUPPORTED.clear();
        // With OPEN emptied, the next add creates fresh arrays.
        Arrays.fill(OPEN, null);
        bytes = 0;
    }
}
