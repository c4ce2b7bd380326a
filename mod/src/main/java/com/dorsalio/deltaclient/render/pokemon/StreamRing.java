/*
 * Hands out per-frame texel ranges in one GL buffer of 16-byte RGBA32F texels, and wraps that
 * buffer in a buffer texture when the target is GL_TEXTURE_BUFFER. The caller brackets each frame
 * with beginFrame and endFrame. Between them, alloc and reserve carve space from the current
 * region, and the caller writes through bytes() or data() at the returned offsets. On the staging
 * path, upload must run before the GPU reads those texels. The buffer is created lazily on the
 * first beginFrame and is sized from that call's wanted size only.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lwjgl.opengl.ARBBufferStorage;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryUtil;

/**
 * A streaming buffer, optionally exposed as a buffer texture.
 *
 * <p>With {@code ARB_buffer_storage} the buffer is persistently mapped and split into
 * three regions that rotate per frame, each guarded by a fence, so the CPU writes one
 * while the GPU may still read another. Without it the data is staged in client
 * memory, the buffer is orphaned every frame with {@code GL_STREAM_DRAW}, and only the
 * newly written texels are uploaded.
 */
final class StreamRing {

    /**
     * Three regions let the CPU fill one region while up to two earlier frames may still be read
     * by the GPU.
     */
    static final int REGIONS = 3;

    private final int target;
    /**
     * Region sizes are trimmed to a multiple of this value, so it must be positive; zero would
     * throw in the modulo inside create.
     */
    private final int texelAlign;

    private boolean created;
    private boolean persistent;
    int buffer;
    /**
     * Stays 0 unless the target is GL_TEXTURE_BUFFER.
     */
    int texture;
    private int regionTexels;
    /**
     * This is -1 until the first beginFrame. Allocating before then would give a negative offset,
     * so active() checks it.
     */
    private int region = -1;
    /** One fence per region; 0 means no fence is pending for the region. */
    private final long[] fences = new long[REGIONS];

    private FloatBuffer data;
    /** The client-heap mirror used when {@code ARB_buffer_storage} is unavailable. */
    private ByteBuffer staging;
    /** The one byte view of the whole buffer, mapped or mirrored. */
    private ByteBuffer bytes;

    /** Index of the next free texel in the current region. */
    private int cursor;
    /** Texels already copied to the GPU buffer in the staging fallback. */
    private int uploaded;
    /** Texels held back by {@link #reserve(int)} and not yet released. */
    private int reserved;

    StreamRing(int target, int texelAlign) {
        this.target = target;
        this.texelAlign = texelAlign;
    }

    private void create(int wantedRegionTexels) {
        created = true;
        persistent = DeltaGpuCaps.bufferStorage();
        int regions = persistent ? REGIONS : 1;
        // A region may not outgrow the maximum texture buffer size.
        regionTexels = Math.max(4096, Math.min(wantedRegionTexels, DeltaGpuCaps.maxTextureBufferTexels() / regions));
        // Snap to the requested texel alignment.
        regionTexels -= regionTexels % texelAlign;

        // Each RGBA32F texel is 16 bytes. For example, a wanted size of 100000 texels aligned to
        // 64 leaves 99968 texels per region, so the persistent buffer is 99968 * 16 * 3 =
        // 4,798,464 bytes and the staging buffer a third of that.
        long size = (long) regionTexels * 16L * regions;
        buffer = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(target, buffer);
        if (persistent) {
            // With a coherent persistent mapping, CPU writes reach the GPU without flushing or
            // unmapping. Only the fences in beginFrame keep those writes from overlapping GPU
            // reads of the same region.
            int flags = GL30.GL_MAP_WRITE_BIT | ARBBufferStorage.GL_MAP_PERSISTENT_BIT
                    | ARBBufferStorage.GL_MAP_COHERENT_BIT;
            ARBBufferStorage.glBufferStorage(target, size, flags);
            ByteBuffer mapped = GL30.glMapBufferRange(target, 0L, size, flags);
            if (mapped == null) {
                // The mapping refused; fall back to the staging path for this ring.
                GlStateManager._glBindBuffer(target, 0);
                GlStateManager._glDeleteBuffers(buffer);
                // create is entered again after the capability is disabled, and it reads
                // DeltaGpuCaps.bufferStorage() again to choose its path.
                DeltaGpuCaps.disableBufferStorage();
                created = false;
                create(wantedRegionTexels);
                return;
            }
            bytes = mapped.order(ByteOrder.nativeOrder());
            data = bytes.asFloatBuffer();
        } else {
            GL15.glBufferData(target, size, GL15.GL_STREAM_DRAW);
            // memAlloc memory lives outside the Java heap. Its byte offsets match those of the
            // single-region GPU buffer, which upload relies on.
            staging = MemoryUtil.memAlloc((int) size);
            bytes = staging.order(ByteOrder.nativeOrder());
            data = bytes.asFloatBuffer();
        }
        GlStateManager._glBindBuffer(target, 0);

        if (target == GL31.GL_TEXTURE_BUFFER) {
            texture = GlStateManager._genTexture();
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, texture);
            // GL_RGBA32F makes each texel four floats, which matches the 16-byte stride used
            // throughout.
            GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, buffer);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
        }
        region = -1;
    }

    boolean persistent() {
        return persistent;
    }

    /**
     * Starts a frame: rotates to the next region, waiting only if the GPU has not yet
     * finished reading that region from an earlier frame.
     */
    void beginFrame(int wantedRegionTexels) {
        if (!created) {
            create(wantedRegionTexels);
        }
        if (persistent) {
            region = (region + 1) % REGIONS;
            long fence = fences[region];
            if (fence != 0L) {
                // The first wait has a zero timeout and only polls. If the fence is still pending,
                // the loop waits in one-millisecond steps and flushes commands so the fence can
                // signal. Any status other than a timeout, failure included, ends the wait.
                int status = GL32.glClientWaitSync(fence, GL32.GL_SYNC_FLUSH_COMMANDS_BIT, 0L);
                while (status == GL32.GL_TIMEOUT_EXPIRED) {
                    status = GL32.glClientWaitSync(fence, GL32.GL_SYNC_FLUSH_COMMANDS_BIT, 1_000_000L);
                }
                // The fence is deleted and its slot zeroed, so the next visit to this region does
                // not wait on it again.
                GL32.glDeleteSync(fence);
                fences[region] = 0L;
            }
        } else {
            region = 0;
            // Orphan immediately so a previous frame's GPU read never stalls the write.
            GlStateManager._glBindBuffer(target, buffer);
            // Here region is always 0 and the buffer was created with one region, so this
            // respecifies the whole buffer at its created size.
            GL15.glBufferData(target, (long) regionTexels * 16L, GL15.GL_STREAM_DRAW);
            GlStateManager._glBindBuffer(target, 0);
        }
        // Resetting the counters discards every allocation and reservation from the previous
        // frame. Offsets handed out earlier must not be written after this point.
        cursor = 0;
        uploaded = 0;
        reserved = 0;
    }

    /** Fences the current region if the frame wrote to it. */
    void endFrame() {
        // When nothing was written, no fence is issued and the slot stays 0, so beginFrame will
        // not wait on this region. The fence covers only GL commands submitted before it, so
        // endFrame must follow the draws that read the region.
        if (persistent && region >= 0 && cursor > 0) {
            fences[region] = GL32.glFenceSync(GL32.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        }
    }

    // ===== allocation ======================================================

    /** True once a frame has begun. */
    boolean active() {
        return created && region >= 0;
    }

    /**
     * Allocates {@code texels} entries and returns the allocation's base texel offset
     * within the buffer, or {@code -1} when the region is full this frame.
     */
    int alloc(int texels) {
        // Reserved texels count as used. For example, with 4096-texel regions, the cursor at 4000
        // and 50 texels reserved, alloc(50) needs 4100 and returns -1.
        if (cursor + texels + reserved > regionTexels) {
            return -1;
        }
        // The offset is absolute within the whole buffer: region 2 with 4096-texel regions and the
        // cursor at 10 gives 8202.
        int at = region * regionTexels + cursor;
        cursor += texels;
        return at;
    }

    /**
     * Holds back {@code texels} so later allocations cannot take them, without
     * advancing the cursor. Returns false when the region lacks the room.
     */
    boolean reserve(int texels) {
        // This is the same room check as alloc, so reserved texels and allocated texels together
        // never exceed the region.
        if (cursor + texels + reserved > regionTexels) {
            return false;
        }
        reserved += texels;
        return true;
    }

    /** Returns a reservation. */
    void release(int texels) {
        // The clamp at zero means releasing more than was reserved can never create extra room for
        // later allocations.
        reserved = Math.max(0, reserved - texels);
    }

    // ===== data ============================================================

    /** The byte view of the whole ring — real mapped memory or the staging mirror. */
    ByteBuffer bytes() {
        return bytes;
    }

    /** The float view, for code writing typed vector data. */
    FloatBuffer data() {
        return data;
    }

    /**
     * Uploads the texels staged since the last upload to the GPU buffer (staging
     * fallback only — persistent mapping needs no upload).
     */
    void upload() {
        if (persistent || cursor == uploaded) {
            return;
        }
        GlStateManager._glBindBuffer(target, buffer);
        // Byte offsets match between the staging mirror and the buffer because the staging path
        // has one region. With uploaded at 100 and the cursor at 150, this sends 800 bytes
        // starting at byte 1600.
        long offset = (long) uploaded * 16L;
        long length = (long) (cursor - uploaded) * 16L;
        GL15.nglBufferSubData(target, offset, length, MemoryUtil.memAddress(staging) + offset);
        GlStateManager._glBindBuffer(target, 0);
        // Later calls in the same frame send only texels allocated after this point, so writes
        // into texels already uploaded are not sent again.
        uploaded = cursor;
    }

    /**
     * Counts the texels allocated in the current frame; reservations are not included.
     */
    int usedTexels() {
        return cursor;
    }
}
