/*
 * Keeps an immutable snapshot of cached chunk sections for a portal destination. It answers
 * per-block queries for block state, packed light and biome color, and hands out copies of whole
 * sections and light arrays. Chunks are keyed by class_1923.method_8331 of their chunk
 * coordinates, and each chunk holds its sections keyed by section Y. Block queries go through
 * section(), which also accepts a horizontal halo beyond the bounds, while the copy methods go
 * through coreChunk(), which accepts only chunks inside the bounds. Misses return fixed fallbacks
 * rather than throwing.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_6539;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable copy of the block-state, light and biome data of the chunk sections cached for a portal
 * destination. It holds no Minecraft {@code Level} or chunk objects, only per-section containers.
 */
public final class CachedPortalRegion {
  public final int minX;
  public final int minY;
  public final int minZ;
  public final int maxX;
  public final int maxY;
  public final int maxZ;
  public final long revision;
  private final Map<Long, Map<Integer, Section>> chunks;
  private final class_1959 fallbackBiome;
  /** Extra blocks around the horizontal bounds that block lookups still accept. */
  private final int halo;
  /**
   * Per-chunk freshness tokens under the same keys as chunks; this map is empty unless the longest
   * constructor is given one.
   */
  private final Map<Long, Long> chunkRevisions;

  /**
   * Uses halo 0 and no per-chunk revisions, so every chunkRevision call returns revision.
   */
  CachedPortalRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long revision,
    Map<Long, Map<Integer, Section>> chunks, class_1959 fallbackBiome) { this(minX, minY, minZ, maxX,
    maxY, maxZ, revision, chunks, fallbackBiome, 0); }

  CachedPortalRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long revision,
    Map<Long, Map<Integer, Section>> chunks, class_1959 fallbackBiome, int halo) { this(minX, minY,
    minZ, maxX, maxY, maxZ, revision, chunks, fallbackBiome, halo, Map.of()); }

  CachedPortalRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long revision,
    Map<Long, Map<Integer, Section>> chunks, class_1959 fallbackBiome, int halo,
    Map<Long, Long> chunkRevisions) {
    this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY;
    // Map.copyOf makes the outer maps unmodifiable and throws on null keys or values, but the
    // inner section maps are still the ones the caller passed.
    this.maxZ = maxZ; this.revision = revision; this.chunks = Map.copyOf(chunks);
    this.fallbackBiome = fallbackBiome; this.halo = halo; this.chunkRevisions = Map.copyOf(chunkRevisions);
  }

  public long revision() { return revision; }
  public boolean hasData() { return !chunks.isEmpty(); }
  public boolean hasChunk(int chunkX, int chunkZ) {
    return chunks.containsKey(class_1923.method_8331(chunkX, chunkZ));
  }

  /** Freshness token for a destination chunk; absent entries fall back to the region revision. */
  public long chunkRevision(int chunkX, int chunkZ) {
    return chunkRevisions.getOrDefault(class_1923.method_8331(chunkX, chunkZ), revision);
  }

  public long[] chunkPositions() {
    return chunks.keySet().stream().mapToLong(Long::longValue).filter(key -> {
      int cx = class_1923.method_8325(key), cz = class_1923.method_8332(key);
      // >> 4 floors, so block -1 maps to chunk -1. This filter drops halo chunks, and sorting is
      // by packed key value, not by x or z.
      return cx >= minX >> 4 && cx <= maxX >> 4 && cz >= minZ >> 4 && cz <= maxZ >> 4;
    }).sorted().toArray();
  }

  /** Sorted section indices within the vertical bounds that contain any non-air block. */
  public int[] sectionYs(int chunkX, int chunkZ) {
    Map<Integer, Section> chunk = chunks.get(class_1923.method_8331(chunkX, chunkZ));
    if (chunk == null) return new int[0];
    // Unlike allSectionYs, this looks up any cached chunk, halo ones included, then drops sections
    // without renderable blocks and those outside minY..maxY.
    return chunk.entrySet().stream()
      .filter(entry -> entry.getValue().hasRenderableBlocks)
      .mapToInt(Map.Entry::getKey)
      .filter(section -> section >= minY >> 4 && section <= maxY >> 4)
      .sorted()
      .toArray();
  }

  /** Cached sections of a core chunk, including all-air sections. */
  public int[] allSectionYs(int chunkX, int chunkZ) {
    Map<Integer, Section> chunk = coreChunk(chunkX, chunkZ);
    return chunk == null ? new int[0] : chunk.keySet().stream().mapToInt(Integer::intValue).sorted()
      .toArray();
  }

  @Nullable public class_2826 copySection(int chunkX, int sy, int chunkZ) {
    Map<Integer, Section> chunk = coreChunk(chunkX, chunkZ);
    Section section = chunk == null ? null : chunk.get(sy);
    if (section == null) return null;
    // One scratch buffer serves both copies and is released in finally even if a copy throws.
    class_2540 scratch = new class_2540(Unpooled.buffer());
    try {
      return new class_2826(mutableCopy(section.blocks, scratch), mutableCopy(section.biomes, scratch));
    } finally {
      scratch.release();
    }
  }

  private static <T> class_2841<T> mutableCopy(class_2841<T> source, class_2540 scratch) {
    class_2841<T> destination = source.method_44350();
    // Runs before each write because the same buffer carries the block container and then the
    // biome container.
    scratch.method_52931();
    // Holds the source's monitor while it writes into scratch.
    synchronized (source) {
      source.method_12325(scratch);
    }
    destination.method_12326(scratch);
    return destination;
  }

  @Nullable public class_2804 copyLight(class_1944 type, int chunkX, int sy, int chunkZ) {
    Map<Integer, Section> chunk = coreChunk(chunkX, chunkZ);
    Section section = chunk == null ? null : chunk.get(sy);
    if (section == null) return null;
    byte[] values = type == class_1944.field_9284 ? section.skyLight : section.blockLight;
    // A 2048-byte array holds 4096 four-bit values, one per block of a 16x16x16 section, and is
    // cloned so callers cannot change the cache. Any other length yields a uniform array: 15 for
    // class_1944.field_9284 and 0 otherwise.
    return values.length == 2048 ? new class_2804(values.clone()) : new class_2804(type == class_1944.field_9284 ? 15 : 0);
  }

  @Nullable private Map<Integer, Section> coreChunk(int chunkX, int chunkZ) {
    return chunkX < minX >> 4 || chunkX > maxX >> 4 || chunkZ < minZ >> 4
      || chunkZ > maxZ >> 4 ? null : chunks.get(class_1923.method_8331(chunkX, chunkZ));
  }

  public long estimatedBytes() {
    long total = 256;
    // Example: one chunk with sections estimated at 5000 and 3000 bytes gives 256 + 128 + 8000 =
    // 8384.
    for (var section : chunks.values()) { total += 128; for (Section chunk : section.values()) total += chunk.estimatedBytes; }
    return total;
  }

  public class_2680 blockState(int x, int y, int z) {
    Section section = section(x, y, z);
    // & 15 gives the local coordinate for negative values too; for example, x = -1 becomes 15.
    return section == null ? class_2246.field_10124.method_9564() : section.blocks.method_12321(x & 15, y & 15, z & 15);
  }

  public int packedLight(int x, int y, int z) {
    Section section = section(x, y, z);
    // Missing data reads as sky 15 and block 0.
    if (section == null) return 15 << 20;
    int index = (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    int block = nibble(section.blockLight, index, 0);
    int sky = nibble(section.skyLight, index, 15);
    // Example: block 7 and sky 15 give 7 << 4 | 15 << 20 = 112 + 15728640 = 15728752.
    return block << 4 | sky << 20;
  }

  public int biomeColor(int x, int y, int z, class_6539 accessor) {
    Section section = section(x, y, z);
    // Biomes are stored per 4x4x4 cell, so local x 13 maps to cell 3.
    class_1959 biome = section == null ? fallbackBiome : section.biomes.method_12321((x & 15) >> 2, (y & 15) >> 2, (z & 15) >> 2).comp_349();
    return accessor.getColor(biome, x, z);
  }

  private Section section(int x, int y, int z) {
    // The halo widens only X and Z, and Y stays strict. A halo lookup can therefore hit a
    // neighbouring cached chunk that coreChunk would reject.
    if (x < minX - halo || y < minY || z < minZ - halo || x > maxX + halo || y > maxY || z > maxZ + halo) return null;
    var chunk = chunks.get(class_1923.method_8331(x >> 4, z >> 4));
    return chunk == null ? null : chunk.get(y >> 4);
  }

  private static int nibble(byte[] data, int index, int fallback) {
    // Index 291 (x 3, z 2, y 1) reads byte 145; odd indices take the high four bits and even ones
    // the low four.
    return data.length != 2048 ? fallback : (data[index >> 1] & 255) >> ((index & 1) * 4) & 15;
  }

  /**
   * One cached section: the light arrays are cloned on entry, while the block and biome containers
   * are kept as passed.
   */
  static final class Section {
    private final class_2841<class_2680> blocks;
    private final class_2841<class_6880<class_1959>> biomes;
    private final byte[] blockLight, skyLight;
    final boolean hasRenderableBlocks;
    final long estimatedBytes;
    Section(class_2841<class_2680> blocks, class_2841<class_6880<class_1959>> biomes,
      byte[] blockLight, byte[] skyLight) {
      this.blocks = blocks; this.biomes = biomes; this.blockLight = blockLight.clone();
      this.skyLight = skyLight.clone();
      // Computed once, so sectionYs does not rescan the block container.
      hasRenderableBlocks = blocks.method_19526(state -> !state.method_26215());
      // A fixed 384-byte overhead plus the container sizes and light lengths; two full light
      // arrays add 4096.
      estimatedBytes = 384L + blocks.method_12327() + biomes.method_12327() + this.blockLight.length + this.skyLight.length;
    }
  }
}
