/*
 * Builds Bobby chunk storages on disk under a temporary game directory and checks two things: how
 * BobbyPortalCache assembles a portal tile from them, and where it puts each server's partition.
 * The first test sets up the world before reading anything. It registers a plains biome in the
 * client's registry access, then sets a server identity before recordPath and requestTile.
 * requestTile returns a future, which the test awaits for at most ten seconds. The second test
 * checks partitionPath placement and how setServerIdentity normalises or rejects names.
 */
package com.dorsalio.deltaclient.ultraportal

import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache
import de.johni0702.minecraft.bobby.FakeChunkStorage
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1923
import net.minecraft.class_1959
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_7924
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class PortalCacheTest {
    // The cache reads only with this exact Bobby build loaded, checked once when it is first used.
    init {
        FabricLoaderImpl.INSTANCE.addMod("bobby", "5.2.4+mc1.21")
    }

    /** A cached chunk whose one section (section y 4, blocks 64..79) is all the block. */
    private fun chunk(block: class_2248, age: Long) = class_2487().apply {
        // The age tag decides between copies of one chunk held in several storages, as the test
        // below shows.
        method_10544("age", age)
        method_10566("sections", class_2499().apply {
            add(class_2487().apply {
                method_10567("Y", 4.toByte())
                method_10566("block_states", class_2487().apply {
                    // A single palette entry with no data array makes the whole section read as
                    // that block, named by its registry id.
                    method_10566("palette", class_2499().apply { add(class_2487().apply { method_10582("Name", class_7923.field_41175.method_10221(block).toString()) }) })
                })
            })
        })
    }

    @Test
    fun `a portal tile is read from the Bobby cache, only from storages holding the region file, the newest copy winning`(@TempDir game: Path) {
        val client = StandInHost.start().client()
        client.field_1697 = game.toFile()
        // Adds a biome registry with one plains entry to the client's registry access before any
        // tile is read.
        val biomes = class_2370<class_1959>(null, class_2960.method_60656("worldgen/biome"))
        class_2378.method_10230(biomes, class_2960.method_60656("plains"), class_1959())
        client.field_1687.method_30349().add(class_7924.field_41236, biomes)
        BobbyPortalCache.setServerIdentity("alpha")

        val root = game.resolve(".bobby/play.example/minecraft/overworld")
        val older = root.resolve("1")
        Files.createDirectories(older)
        // Only region 0,0 gets a file, in both storages, so chunks that fall in region -1 are
        // skipped.
        listOf(root, older).forEach { Files.write(it.resolve("r.0.0.mca"), ByteArray(8192)) }
        // Only the root is recorded, yet the storage in its subdirectory 1 is read as well, since
        // the dirt copy from it wins below.
        BobbyPortalCache.recordPath("alpha", "minecraft:overworld", root)
        FakeChunkStorage.getFor(root, true).save(class_1923(0, 0), chunk(class_2246.field_10340, 1))
        // Chunk 1 is in both storages; the copy with the higher age wins.
        FakeChunkStorage.getFor(root, true).save(class_1923(1, 0), chunk(class_2246.field_10340, 1))
        FakeChunkStorage.getFor(older, true).save(class_1923(1, 0), chunk(class_2246.field_10566, 5))
        // Chunk -1 lies in region -1, which has no region file, so it is never read.
        FakeChunkStorage.getFor(root, true).save(class_1923(-1, 0), chunk(class_2246.field_10340, 1))

        val region = BobbyPortalCache.requestTile("alpha", "minecraft:overworld", 0, 0).get(10, TimeUnit.SECONDS)
        // Tile 0,0 covers x and z 0..63, and its y range 64..79 is exactly the one stored section
        // at Y 4.
        assertEquals(listOf(0, 64, 0, 63, 79, 63), with(region) { listOf(minX, minY, minZ, maxX, maxY, maxZ) })
        assertEquals(listOf(true, true, false), listOf(region.hasChunk(0, 0), region.hasChunk(1, 0), region.hasChunk(-1, 0)))
        assertEquals(class_2246.field_10340.method_9564(), region.blockState(3, 70, 5))
        // x 20 falls in chunk 1, so it reads the dirt from the age-5 copy rather than the age-1
        // stone.
        assertEquals(class_2246.field_10566.method_9564(), region.blockState(20, 64, 0))
        // y 80 lies above the only stored section and reads as the default state of field_10124.
        assertEquals(class_2246.field_10124.method_9564(), region.blockState(3, 80, 5))
        // No light was stored: sky 15, block 0.
        assertEquals(15 shl 20, region.packedLight(3, 70, 5))
        // A tile with no cached chunk under it reads as nothing.
        assertNull(BobbyPortalCache.requestTile("alpha", "minecraft:overworld", 5, 5).get(10, TimeUnit.SECONDS))
    }

    @Test
    fun `each server gets its own cache partition, and only plain server names are taken`(@TempDir game: Path) {
        val client = StandInHost.start().client()
        client.field_1697 = game.toFile()
        // An absolute, normalised root, so the path comparisons below do not depend on how the
        // temporary directory was spelled.
        val root = game.resolve(".bobby").toAbsolutePath().normalize()
        val alpha = BobbyPortalCache.partitionPath(root.resolve("play.example/minecraft/overworld"), "alpha")
        val beta = BobbyPortalCache.partitionPath(root.resolve("play.example/minecraft/overworld"), "beta")
        // Three parents up from the partition is the .bobby root again, so the partition stays one
        // server folder deep and is not nested inside the original one.
        assertEquals(root, alpha.parent.parent.parent)
        // The server folder keeps its original name followed by __delta_, and different identities
        // give different paths.
        assertEquals(listOf(true, false), listOf(alpha.parent.parent.fileName.toString().startsWith("play.example__delta_"), alpha == beta))
        assertEquals("minecraft/overworld", alpha.parent.parent.relativize(alpha).toString())
        // A storage path outside the .bobby root is refused.
        assertThrows(IllegalArgumentException::class.java) { BobbyPortalCache.partitionPath(game.resolve("elsewhere/x"), "alpha") }
        BobbyPortalCache.setServerIdentity("Alpha_1")
        BobbyPortalCache.setServerIdentity("bad name!")
        // "Alpha_1" is stored lower-cased, while "bad name!" is ignored and leaves the earlier
        // identity in place.
        assertEquals("alpha_1", BobbyPortalCache.serverIdentity())
        // Passing null clears the identity.
        BobbyPortalCache.setServerIdentity(null)
        assertNull(BobbyPortalCache.serverIdentity())
    }
}
